/*
 * Unit checks of two rules the OpenWrap bridges use: how Rewarded picks the reward it passes to
 * MAX, and how OpenwrapAdapterError turns a POBError into a MaxAdapterError. The reward test needs
 * no MAX runtime: a JDK dynamic proxy implements the MAX listener, records only onUserRewarded as
 * "amount label", and returns null for every other call. The error test checks the code and the
 * message of each mapped error together.
 */
package com.applovin.mediation.openwrap;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.applovin.mediation.MaxReward;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.common.game.FreshUserApp;
import com.pubmatic.sdk.common.POBError;
import com.pubmatic.sdk.openwrap.core.POBReward;
import com.pubmatic.sdk.rewardedad.POBRewardedAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import stub.server.StubRunner;

/** The rules the OpenWrap bridges rest on: which reward MAX gets, and how OpenWrap errors map to MAX's. */
@RunWith(StubRunner.class)
@Config(application = FreshUserApp.class)
public class OpenwrapRulesTest {

    @Test
    public void anOpenWrapRewardReplacesTheDefaultOnlyWithCurrencyAndAmount() {
        List<String> rewards = new ArrayList<>();
        // A dynamic proxy lets the test answer only the reward call, without implementing each
        // listener method.
        MaxRewardedAdapterListener listener = (MaxRewardedAdapterListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{MaxRewardedAdapterListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onUserRewarded")) {
                        MaxReward reward = (MaxReward) args[0];
                        rewards.add(reward.getAmount() + " " + reward.getLabel());
                    }
                    return null;
                });
        // The server parameters: currency "coins" and amount 10, used whenever OpenWrap's reward
        // is incomplete.
        Bundle defaults = new Bundle();
        defaults.putString("currency", "coins");
        defaults.putInt("amount", 10);
        POBRewardedAd ad = POBRewardedAd.getRewardedAd(RuntimeEnvironment.getApplication(), "unit");
        Rewarded rewarded = new Rewarded(ad, defaults, listener, "zone", "union");

        // Traced: ("", 5) lacks a currency and ("gems", 0) lacks an amount, so both give the
        // default "10 coins"; only ("gems", 3) has both and gives "3 gems".
        rewarded.onReceiveReward(ad, new POBReward("", 5));
        rewarded.onReceiveReward(ad, new POBReward("gems", 0));
        rewarded.onReceiveReward(ad, new POBReward("gems", 3));
        assertEquals(List.of("10 coins", "10 coins", "3 gems"), rewards);

        // no server parameters: no currency and no amount until OpenWrap gives both
        rewards.clear();
        // With no parameters and a reward missing its currency, MAX gets amount 0 and an empty
        // label; joined, that is "0" plus a trailing space.
        new Rewarded(ad, null, listener, "zone", "union").onReceiveReward(ad, new POBReward("", 5));
        assertEquals(List.of("0 "), rewards);
    }

    @Test
    public void openWrapErrorsMapToMaxErrorsKeepingTheMessage() {
        // 1001 maps to NO_FILL, 2002 to AD_NOT_READY, and 1003, like any code not given its own
        // case, to UNSPECIFIED; each keeps the POBError message.
        MaxAdapterError noAds = OpenwrapAdapterError.toMaxAdapterError(new POBError(1001, "no ads"));
        MaxAdapterError notReady = OpenwrapAdapterError.toMaxAdapterError(new POBError(2002, "not ready"));
        MaxAdapterError other = OpenwrapAdapterError.toMaxAdapterError(new POBError(1003, "timeout"));
        // Joining code and message into one string checks both in a single assertion and shows
        // both on failure.
        assertEquals(MaxAdapterError.NO_FILL.getErrorCode() + " no ads", noAds.getErrorCode() + " " + noAds.getErrorMessage());
        assertEquals(MaxAdapterError.AD_NOT_READY.getErrorCode() + " not ready", notReady.getErrorCode() + " " + notReady.getErrorMessage());
        assertEquals(MaxAdapterError.UNSPECIFIED.getErrorCode() + " timeout", other.getErrorCode() + " " + other.getErrorMessage());
    }
}
