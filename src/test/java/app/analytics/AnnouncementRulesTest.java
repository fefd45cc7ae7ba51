/*
 * Tests for the announcement provider. canShowAnnouncement decides from the response's frequency
 * type and from what saveAnnouncementInfo stored earlier. That record is kept as JSON in shared
 * preferences under "announcement_cache", keyed by id, and the daily test rewrites it to move a
 * showing into the past. A test that does not concern announcements, on the AppsFlyer report
 * delay, is kept here as well.
 */
package app.analytics;

import android.app.Activity;

import com.appsflyer.AppsFlyerLib;
import com.common.common.UserAppHelper;
import com.common.common.announcement.net.AnnouncementGetInfoResponse;
import com.common.common.utils.SharedPreferencesUtil;
import com.common.game.FreshUserApp;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Rules: announcement frequency 1 every time, 2 once, 3 once a day; other types never. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FreshUserApp.class)
public class AnnouncementRulesTest {
    /**
     * JUnit makes a new instance for each test, but the stored cache lives in shared preferences,
     * so each test uses its own announcement ids.
     */
    private final AnnouncementProviderImpl provider = new AnnouncementProviderImpl();

    /** The framework's clock set to the app's (Robolectric's starts at 1970, when time 0 is "today"). */
    @Before
    public void setUp() {
        // Advances the shadow clock by the gap between the two readings; if the real time is T and
        // the shadow clock reads S, advancing by T − S leaves it at T.
        ShadowSystemClock.advanceBy(Duration.ofMillis(System.currentTimeMillis() - ShadowSystem.currentTimeMillis()));
    }

    /**
     * Builds a text announcement (type 1) with the given id and frequency by parsing the same JSON
     * shape the server sends.
     */
    private static AnnouncementGetInfoResponse announcement(int id, int frequency) {
        return new Gson().fromJson("{\"code\":\"200\",\"data\":{\"announcementInfoDTO\":{\"id\":" + id
                + ",\"announcementType\":1,\"announcementFrequencyType\":" + frequency + "}}}", AnnouncementGetInfoResponse.class);
    }

    @Test
    public void everyTimeShowsAgainAfterBeingShown() {
        AnnouncementGetInfoResponse a = announcement(1, 1);
        assertTrue(provider.canShowAnnouncement(a));
        provider.saveAnnouncementInfo(a);
        assertTrue(provider.canShowAnnouncement(a));
    }

    @Test
    public void onceShowsUntilThatAnnouncementWasShown() {
        AnnouncementGetInfoResponse a = announcement(2, 2);
        assertTrue(provider.canShowAnnouncement(a));
        provider.saveAnnouncementInfo(a);
        assertFalse(provider.canShowAnnouncement(a));
        // The "once" rule is kept per id: a new id with the same frequency may still be shown.
        assertTrue(provider.canShowAnnouncement(announcement(3, 2)));
    }

    @Test
    public void dailyShowsAgainOnAnotherDay() {
        AnnouncementGetInfoResponse a = announcement(4, 3);
        assertTrue(provider.canShowAnnouncement(a));
        provider.saveAnnouncementInfo(a);
        assertFalse(provider.canShowAnnouncement(a));
        long twoDaysAgo = System.currentTimeMillis() - 2 * 86400000L;
        // Replaces the cache with one entry for id 4 (type 3) shown 172,800,000 ms ago, which
        // falls on an earlier day than today.
        SharedPreferencesUtil.getInstance().setString("announcement_cache",
                "{\"4\":{\"id\":4,\"type\":3,\"showTime\":" + twoDaysAgo + "}}");
        assertTrue(provider.canShowAnnouncement(a));
    }

    @Test
    public void anImageAnnouncementWhoseImageFailsIsNotCountedAsShown() {
        // The dialog needs a live activity as its context before it can be opened.
        UserAppHelper.getInstance().attachContext(Robolectric.buildActivity(Activity.class).setup().get());
        // An image announcement (type 2) whose image object is empty, so its image cannot be
        // loaded.
        AnnouncementGetInfoResponse a = new Gson().fromJson("{\"code\":\"200\",\"data\":{\"announcementInfoDTO\":{\"id\":6,"
                + "\"announcementType\":2,\"announcementFrequencyType\":2,\"announcementImgDTO\":{}}}}", AnnouncementGetInfoResponse.class);
        provider.showAnnouncementDialog(a);
        // Even with frequency "once", it can still be shown because the failed showing was never
        // saved.
        assertTrue(provider.canShowAnnouncement(a));
    }

    /** Not an announcement rule: the AppsFlyer report held back while the start's delay runs. */
    @Test
    public void delayedAppsFlyerSendsTheHeldNextDayReportWhenTheDelayEnds() {
        AppsFlyerManager appsFlyer = new AppsFlyerManager();
        // The second argument true selects the delayed start that this test is about.
        appsFlyer.init(RuntimeEnvironment.getApplication(), true);
        appsFlyer.reportNextDayStart(RuntimeEnvironment.getApplication());
        // While the delay runs, the next-day report is held back and AppsFlyer has recorded
        // nothing for it yet.
        assertFalse(AppsFlyerLib.getInstance().events.stream().anyMatch(e -> e.startsWith("day_1_start")));
        // Runs the main looper's tasks due within four minutes; that is long enough for the delay
        // to end here and the held report to be sent.
        ShadowLooper.idleMainLooper(4, TimeUnit.MINUTES);
        assertTrue(AppsFlyerLib.getInstance().events.stream().anyMatch(e -> e.startsWith("day_1_start")));
    }

    @Test
    public void unknownFrequencyOrNoAnnouncementNeverShows() {
        // Frequency 4 matches none of the three rules.
        assertFalse(provider.canShowAnnouncement(announcement(5, 4)));
        // The response has no data at all, so there is no announcement to check.
        assertFalse(provider.canShowAnnouncement(new Gson().fromJson("{\"code\":\"200\"}", AnnouncementGetInfoResponse.class)));
        assertFalse(provider.canShowAnnouncement(null));
    }
}
