/*
 * Checks services the app start leaves in place and the rules they follow. UserAppHelper tracks
 * startup tasks and AppConfig2's loading flag. ChannelUtil picks a channel from weighted manifest
 * meta-data. LaunchDayTracker counts launches and launch days. CMStore opens namespaced key-value
 * stores over one MMKV file, carrying values over from SharedPreferences. Tests that depend on
 * state set it first, by resetting a singleton through reflection or writing preferences directly.
 * The counting test compares against values read first, so counts from earlier launches don't
 * matter.
 */
package com.common.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import com.common.common.store.CMStore;
import com.common.common.store.KeyValueStore;
import com.common.common.store.MmkvHelper;
import com.common.common.store.StoreEnv;
import com.common.common.utils.ChannelUtil;
import com.common.common.utils.LaunchDayTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import com.common.game.FreshUserApp;

import stub.server.StubRunner;

/** The app services the start sets up, and the rules they rest on. */
@RunWith(StubRunner.class)
@Config(application = FreshUserApp.class)
public class AppServicesTest {

    @Test
    public void startupTasksAreDoneOnceEachIsRegistered() {
        UserAppHelper helper = UserAppHelper.getInstance();
        // Loading the task as pending leaves the set incomplete, and the app's loading flag stays
        // false with it.
        helper.loadTaskState("services-test-task", true);
        assertFalse(helper.isAllTasksDone());
        assertFalse(AppConfig2.getAppLoadingComplate());

        // Registering that same name completes it, so both checks turn true.
        helper.registerTask("services-test-task", true);
        assertTrue(helper.isAllTasksDone());
        assertTrue(AppConfig2.getAppLoadingComplate());
    }

    @Test
    public void weightedChannelMetaPicksTheChannelWithWeight() throws Exception {
        Application app = UserAppHelper.getApplication();
        // Robolectric's package info for the app can be edited, so the manifest meta-data is set
        // here; metaData may be null and is then created.
        ApplicationInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        info.metaData = info.metaData == null ? new Bundle() : info.metaData;
        // Weighted entries: the first has weight 0 and the second weight 5, so the second is the
        // only one that can be picked.
        info.metaData.putString("UMENG_CHANNEL", "never:0|google:5");
        // The default preferences are emptied and the singleton reset so that init works from the
        // meta-data just written.
        app.getSharedPreferences(app.getPackageName() + "_preferences", Context.MODE_PRIVATE).edit().clear().commit();
        Field instance = ChannelUtil.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        ChannelUtil.getInstance().init(app);

        // The channel is the picked name, a dash and the region; the full channel name keeps the
        // raw value, which starts with the weight-0 entry.
        assertEquals("google-" + ChannelUtil.getInstance().fetchRegion(), ChannelUtil.getInstance().getChannel());
        assertTrue(ChannelUtil.getInstance().getFullChannelName().startsWith("never"));
    }

    @Test
    public void eachLaunchAndEachLaunchDayIsCounted() {
        Context app = RuntimeEnvironment.getApplication();
        LaunchDayTracker tracker = LaunchDayTracker.getInstance();
        // Each recordLaunch adds one to the launch count, so the check is relative to the first
        // read.
        tracker.recordLaunch(app);
        int first = tracker.getLauncherCount();
        tracker.recordLaunch(app);
        assertEquals(first + 1, tracker.getLauncherCount());
        // All launches so far fall on one day.
        assertEquals(1, tracker.getLaunchDays(app));
        int days = tracker.getDayCount(app);

        // the engine's first play was two days ago: this is the third day, the second one played
        int twoDaysAgo = (int) (System.currentTimeMillis() / 1000 - 2 * 86400);
        app.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).edit().putInt("user_firstPlayTime", twoDaysAgo).commit();
        assertEquals(3, tracker.getLaunchDays(app));
        // Calling getDayCount again gives the same value, so the new day adds only 1 however often
        // it is read.
        assertEquals(days + 1, tracker.getDayCount(app));
        assertEquals(days + 1, tracker.getDayCount(app));
    }

    @Test
    public void storesShareOneFileUnderTheirOwnNamespace() {
        // Two namespaces over one file: a value put in one is not seen in the other.
        KeyValueStore a = CMStore.openDefaultStore("ns-a");
        KeyValueStore b = CMStore.openDefaultStore("ns-b");
        a.putString("k", "1");

        assertEquals("1", a.getString("k", null));
        assertNull(b.getString("k", null));
        // On disk the value sits in MMKV under the key namespacedKey builds from the namespace and
        // the key.
        assertEquals("1", MmkvHelper.getString(MmkvHelper.namespacedKey("ns-a", "k"), null));
    }

    @Test
    public void storeMigrationKeepsAValueWrittenSinceTheUpgrade() throws Exception {
        Field env = Class.forName("com.common.common.store.MmkvStore").getDeclaredField("env");
        env.setAccessible(true);
        Context app = ((StoreEnv) env.get(null)).getContext(); // the app the stores were first set up with
        // The old SharedPreferences file named after the namespace holds both keys; after opening
        // the store, "other" comes over, while "k", written after the move, keeps "new".
        app.getSharedPreferences("ns-upgraded", Context.MODE_PRIVATE).edit()
                .putString("k", "old").putString("other", "kept").commit();
        KeyValueStore store = CMStore.openDefaultStore("ns-upgraded");
        store.putString("k", "new");

        assertEquals("kept", store.getString("other", null));
        assertEquals("new", store.getString("k", null));
    }
}
