/*
 * Tests the consent checks against the ConfigImpl singleton, whose static flags and stored strings
 * are reset before each test so earlier tests don't carry over. gdprAllows sets the
 * purpose-consent and legitimate-interest bit strings and asks GdprComplianceHandler for a
 * decision. CcpaComplianceHandler reads the US privacy string from shared preferences.
 * PrivacyManager.buildUser turns the same state into the bid request's User. The BXConfig setters
 * act on later checks made through fresh handler and PrivacyManager instances, so the child test
 * restores isAdult in finally.
 */
package com.alsatro.sdk.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.alsatro.sdk.common.config.BXConfig;
import com.alsatro.sdk.common.proto.AdData;
import com.alsatro.sdk.compliance.CcpaComplianceHandler;
import com.alsatro.sdk.compliance.GdprComplianceHandler;
import com.alsatro.sdk.config4.ConfigImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The consent decisions behind data collection: GDPR purposes 1 and 2, the US privacy string, the adapter's override, and the bid's User. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConsentRulesTest {
    private final ConfigImpl config = ConfigImpl.getInstance();
    private Application app;

    @Before
    public void resetConsent() {
        // Starts each test from the static flags set below, with gdprApplies at -1, every consent
        // string empty, and initContext called after the reset.
        app = RuntimeEnvironment.getApplication();
        ConfigImpl.customized = false;
        ConfigImpl.enabled = true;
        ConfigImpl.gppConsentReady = false;
        ConfigImpl.usPrivacyEnabled = true;
        config.setGdprApplies(-1);
        config.setPurposeConsents("");
        config.setPurposeLegitimateInterests("");
        config.setTcfString("");
        config.setGppString("");
        config.initContext(app);
    }

    /**
     * Each string holds one character per purpose, starting at purpose 1. "1100000000" grants
     * purposes 1 and 2.
     */
    private boolean gdprAllows(String consents, String legitimateInterests) {
        config.setPurposeConsents(consents);
        config.setPurposeLegitimateInterests(legitimateInterests);
        return new GdprComplianceHandler().isCollectionAllowed(config, app);
    }

    @Test
    public void gdprNeedsPurposesOneAndTwoByConsentOrLegitimateInterest() {
        config.setGdprApplies(1);
        assertTrue(new GdprComplianceHandler().isApplicable(config, app));
        // Purpose 1 by consent and purpose 2 by legitimate interest is enough. "0100000000" with
        // no interests lacks purpose 1 and is refused. Two empty strings are allowed.
        assertTrue(gdprAllows("1100000000", ""));
        assertTrue(gdprAllows("1000000000", "0100000000"));
        assertFalse(gdprAllows("0100000000", "0000000000"));
        assertTrue(gdprAllows("", ""));

        // The override set to false refuses collection even with full consent for both purposes.
        new BXConfig().setGDPRConsent(false);
        assertFalse(gdprAllows("1100000000", ""));
    }

    @Test
    public void gdprApplicabilityComesFromTheFlagOrAWellFormedTcString() {
        // With no flag and no TC string, applicability is undecided (null). A well-formed TC
        // string makes it apply, and an explicit 0 wins over the string.
        assertNull(new GdprComplianceHandler().isApplicable(config, app));
        config.setTcfString("CPXxRfAPXxRfAAfKABENB-CgAAAAAAAAAAYgAAAAAAAA");
        assertTrue(new GdprComplianceHandler().isApplicable(config, app));
        config.setGdprApplies(0);
        assertFalse(new GdprComplianceHandler().isApplicable(config, app));
    }

    @Test
    public void usPrivacyOptOutBlocksCollectionUnlessTheAdapterDecides() {
        // Under the IAB US privacy format, the third character is the opt-out of sale. "1YYN" opts
        // out and blocks collection, while "1YNN" allows it.
        app.getSharedPreferences("IABUSPrivacy_String", Context.MODE_PRIVATE).edit().putString("IABUSPrivacy_String", "1YYN").commit();
        CcpaComplianceHandler ccpa = new CcpaComplianceHandler();
        assertTrue(ccpa.isApplicable(config, app));
        assertFalse(ccpa.isCollectionAllowed(config, app));

        app.getSharedPreferences("IABUSPrivacy_String", Context.MODE_PRIVATE).edit().putString("IABUSPrivacy_String", "1YNN").commit();
        assertTrue(new CcpaComplianceHandler().isCollectionAllowed(config, app));
        // The CCPA override set to false blocks collection even without an opt-out.
        new BXConfig().setCCPAConsent(false);
        assertFalse(new CcpaComplianceHandler().isCollectionAllowed(config, app));
    }

    @Test
    public void bidUserCarriesTheConsentStringsCutToTheirLimits() {
        StringBuilder tcf = new StringBuilder();
        while (tcf.length() < 1200) tcf.append("CPXxRfAPXxRfA");
        config.setTcfString(tcf.toString());
        config.setGppString("DBABMA~CPXxRfAPXxRfAAfKABENB-CgAAAAAAAAAAYgAAAAAAAA");
        AdData.BidRequest.User user = new PrivacyManager().buildUser();
        assertEquals(1000, user.getConsent().length());
        assertEquals("DBABMA~CPXxRfAPXxRfAAfKABENB-CgAAAAAAAAAAYgAAAAAAAA", user.getGpp());
        // With GDPR undecided the status is 1. Once GDPR applies and purpose 1 is refused, it
        // becomes 2.
        assertEquals(1, user.getPrivacyStatus());

        config.setGdprApplies(1);
        config.setPurposeConsents("0000000000");
        assertEquals(2, new PrivacyManager().buildUser().getPrivacyStatus());
    }

    @Test
    public void bidUserMarksOnlyAChildAsChildDirected() {
        try {
            // A user marked as not adult gets coppa 1. After the flag is set back to adult, coppa
            // is 2 even with a GPP string present.
            new BXConfig().setIsAdult(false);
            assertEquals(1, new PrivacyManager().buildUser().getCoppa());
            new BXConfig().setIsAdult(true);
            config.setGppString("DBABMA~CPXxRfAPXxRfAAfKABENB-CgAAAAAAAAAAYgAAAAAAAA");
            assertEquals(2, new PrivacyManager().buildUser().getCoppa());
        } finally {
            new BXConfig().setIsAdult(true);
        }
    }
}
