/*
 * Checks when InAppUpgradeHelper.checkUpgradeInfo answers 1, a prompt, or 0. Each launch is
 * simulated by newProcess, which resets the helper's static fields by reflection as a restarted
 * process would, while what it stored in SharedPreferences stays. nextDay rewinds the stored
 * last-seen day so the next launch counts as a new day. Online.set supplies the remote config
 * values, and stub.update.versionCode the version Play reports. setUp fixes the two stage rules
 * and tearDown clears them.
 */
package sdk.bridge;

import com.common.common.utils.SharedPreferencesUtil;
import com.common.game.FreshUserApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import stub.server.StubRunner;

import static org.junit.Assert.assertEquals;

/**
 * Rules: the in-app upgrade prompt passes when online ForceUpgrade is 1 and the "days_launches"
 * rule of its stage holds (upgradeFirstShow before the first prompt, then upgradeNextShow counted
 * from the day of the last prompt), and Play has an update.
 */
@RunWith(StubRunner.class)
@Config(application = FreshUserApp.class)
public class InAppUpgradeRulesTest {

    /** A new launch: the helper's per-process state is gone, what it stored stays. */
    static void newProcess() {
        // Flags go back to false and cached counts to -1, the values a fresh process would start
        // with.
        for (String name : new String[]{"versionChecked", "dialogShown", "sdkInitialized"}) {
            set(name, false);
        }
        for (String name : new String[]{"cachedCycleLaunchDay", "cachedStageLaunchCount", "cachedShowResult"}) {
            set(name, -1);
        }
    }

    private static void set(String field, Object value) {
        try {
            // getDeclaredField with a null target sets static fields; a field that is not found
            // throws IllegalStateException, so the test fails instead of passing.
            java.lang.reflect.Field f = InAppUpgradeHelper.class.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A launch on a later day than the last one. */
    private static void nextDay() {
        // Setting the stored day to a past value makes the next check see a later day.
        SharedPreferencesUtil.getInstance().setString("upgrade_last_seen_d", "20000101");
    }

    private static int launchAndCheck() throws InterruptedException {
        newProcess();
        List<Integer> result = new ArrayList<>();
        InAppUpgradeHelper.checkUpgradeInfo((r, flag) -> result.add(r));
        // The answer comes off the calling thread; Online.until blocks until it arrives, and the
        // first answer is returned.
        Online.until(() -> !result.isEmpty());
        return result.get(0);
    }

    @Before
    public void setUp() throws Exception {
        ScreenBridgesTest.gamePage();
        // A versionCode of 999 stands for an available update; noPromptWithoutAnUpdateOnPlay sets
        // 0 to take it away.
        System.setProperty("stub.update.versionCode", "999");
        Online.set("upgradeFirstShow", "2_1");
        Online.set("upgradeNextShow", "1_2");
    }

    @After
    public void tearDown() throws Exception {
        Online.set("ForceUpgrade", "0");
        Online.set("upgradeFirstShow", "");
        Online.set("upgradeNextShow", "");
        System.clearProperty("stub.update.versionCode");
    }

    @Test
    public void noPromptUnlessForceUpgradeIsOne() throws Exception {
        Online.set("ForceUpgrade", "0");
        nextDay();
        assertEquals(0, launchAndCheck());
        assertEquals(0, launchAndCheck());
    }

    @Test
    public void firstPromptWaitsForItsLaunchDayThenNextOnesCountFromTheLastPrompt() throws Exception {
        Online.set("ForceUpgrade", "1");
        assertEquals("first launch day of this version, upgradeFirstShow 2_1", 0, launchAndCheck());
        nextDay();
        assertEquals("second launch day", 1, launchAndCheck());
        // The prompt came on the second launch day, which getCycleLaunchDay reports as 2.
        assertEquals(2, InAppUpgradeHelper.getCycleLaunchDay());
        assertEquals("same day as the prompt, upgradeNextShow 1_2", 0, launchAndCheck());
        nextDay();
        assertEquals("a day later, second launch since the prompt", 1, launchAndCheck());
    }

    @Test
    public void noPromptWithoutAnUpdateOnPlay() throws Exception {
        Online.set("ForceUpgrade", "1");
        Online.set("upgradeFirstShow", "0_1");
        System.setProperty("stub.update.versionCode", "0");
        assertEquals(0, launchAndCheck());
    }
}
