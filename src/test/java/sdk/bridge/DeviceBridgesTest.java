/*
 * Checks the bridges the game calls for device features. Each test drives one bridge against
 * Robolectric shadows or stub services and reads back what the device or the game would see. Work
 * a bridge posts to the main looper runs only when a test idles it, so idle comes between each
 * action and its assertion. Work on other threads is waited for by polling with short sleeps,
 * bounded at 100 rounds. Stub services are switched on by system properties such as
 * stub.watch.node and stub.oaid, which a finally block clears. The last two tests show how
 * MaxAdFetcherBridge fills an ads report with creative info, taken from SafeDK's record of an ad
 * when one exists.
 */
package sdk.bridge;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.pm.PackageManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.common.route.other.GoogleAssetDownloadCallBack;
import com.common.route.watch.callback.ReceiveDataFromWatchCallBack;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.safedk.android.analytics.StatsCollector;
import com.safedk.android.analytics.events.BrandSafetyEvent;
import com.wordpuzzle.chengyu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import com.common.game.FreshUserApp;
import com.common.game.GameRun;

import app.ads.bridge.PhotoPickFacade;
import app.fileselect.FileSelector;
import app.widget.GameWidgetReceiver;
import bridge.ActivityResultBridge;
import stub.server.StubRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Bridges the game calls that work on the device, the photo pick among them, and the MAX ads. */
@RunWith(StubRunner.class)
@Config(application = FreshUserApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceBridgesTest {
    /**
     * This is the Robolectric application of the running test; system services and the files and
     * cache dirs come from it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private static void idle() {
        // Robolectric's main looper is paused, so posted tasks run only when this is called.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void delayNotificationIsScheduledFromLastActivityAndPostedWhenDue() throws Exception {
        // initActiveTime must run before showDelayNotify, because the delay is measured from the
        // activity time it records.
        NotificationBridge.initActiveTime();
        long start = System.currentTimeMillis();
        NotificationBridge.showDelayNotify("level3");
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // One day is 24 * 3600 * 1000 = 86,400,000 ms. The 1000 ms of slack covers the time
        // between initActiveTime and reading start.
        assertTrue(alarm.triggerAtTime >= start + 24 * 3600 * 1000L - 1000);

        // Sending the alarm's PendingIntent by hand stands in for the due time; the notification
        // is posted once the looper idles.
        alarm.operation.send();
        idle();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        assertEquals(1, shadowOf(manager).getActiveNotifications().length);

        // Clearing removes both the posted notification and any alarm that is still scheduled.
        NotificationBridge.clearLocalNotifications();
        assertEquals(0, shadowOf(manager).getActiveNotifications().length);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void widgetShowsTheGamesInfo() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Until a GameWidgetReceiver widget exists, the bridge reports no widget shown.
        assertFalse(AppWidgetHelper.isShowExternWidget(app));
        int id = widgets.createWidget(GameWidgetReceiver.class, R.layout.game_widget);

        // The text is checked in the info TextView of the view the shadow built for this widget
        // id.
        AppWidgetHelper.setExternWidgetInfo(app, "Level 3");

        assertTrue(AppWidgetHelper.isShowExternWidget(app));
        assertEquals("Level 3", ((TextView) widgets.getViewFor(id).findViewById(R.id.game_widget_info)).getText().toString());
    }

    @Test
    public void qrCodeReadsBackAsTheUrl() throws Exception {
        // getQrCodePath writes an image file and returns its path; empty text gives an empty path
        // instead, as the last assertion checks.
        String path = QrCodeBridge.getQrCodePath("https://x.example/invite?id=7", 240, 240);
        assertTrue(new File(path).length() > 0);
        Bitmap bitmap = QrCodeBridge.create2DCode("https://x.example/invite?id=7", 240);
        // Real pixel data needs the class's NATIVE graphics mode. The array holds 240 * 240 =
        // 57,600 ARGB ints.
        int[] pixels = new int[240 * 240];
        bitmap.getPixels(pixels, 0, 240, 0, 0, 240, 240);
        // ZXing decodes the pixels back to text, which shows the bitmap is a readable QR code and
        // not just a non-empty one.
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(240, 240, pixels)))).getText();
        assertEquals("https://x.example/invite?id=7", text);
        assertEquals("", QrCodeBridge.getQrCodePath("", 240, 240));
    }

    @Test
    public void lowStorageShowsAWindowAndAnswersWhenItCloses() {
        // Only the side effect of starting an activity matters here; the controller is not kept.
        Robolectric.buildActivity(Activity.class).setup();
        List<String> closed = new ArrayList<>();
        // The arguments are path, total blocks, free blocks and available blocks: 10 of 1000 is
        // the low case below, and 100000 of 1000000 the enough case.
        ShadowStatFs.registerStats(app.getFilesDir(), 1000, 10, 10);
        StorageSpaceHelper.checkStorage(() -> closed.add("low"));
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The callback waits for the window, so it runs only after dismiss and an idle.
        assertTrue(closed.isEmpty());
        dialog.dismiss();
        idle();
        assertEquals(Collections.singletonList("low"), closed);

        ShadowStatFs.registerStats(app.getFilesDir(), 1000000, 100000, 100000);
        // With enough space the callback runs at once, with no window and no idle, so
        // closed.get(1) is already there.
        StorageSpaceHelper.checkStorage(() -> closed.add("enough"));
        assertEquals("enough", closed.get(1));
    }

    @Test
    public void voiceControlNeedsTheMicrophoneAndItsPermission() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_MICROPHONE, true);
        // 1 is the status returned while the microphone feature is present.
        assertEquals(1, VoiceControlHelper.getMicSupportStatus());
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        // Start fails while RECORD_AUDIO is denied. Stop returns true only while a capture is
        // running, so the second stop gives false.
        assertFalse(VoiceControlHelper.startAudioDecibel());
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertTrue(VoiceControlHelper.startAudioDecibel());
        assertTrue(VoiceControlHelper.stopAudioDecibel());
        assertFalse(VoiceControlHelper.stopAudioDecibel());
    }

    @Test
    public void bluetoothListsBondedDevicesAndConnectsByIndex() {
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice pad = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(pad).setName("GamePad");
        shadowOf(adapter).setBondedDevices(Collections.singleton(pad));

        // Bonded devices are read from the adapter, so the set given above is what
        // getConnectedDevices lists as JSON.
        BluetoothBridge.startScan();
        String devices = BluetoothBridge.getConnectedDevices();
        assertTrue(devices, devices.contains("\"name\":\"GamePad\"") && devices.contains("00:11:22:33:44:55"));
        // connectDevice takes an index into that list: 1 is past the single bonded device and
        // fails, while 0 connects to GamePad.
        assertFalse(BluetoothBridge.connectDevice(1));
        assertTrue(BluetoothBridge.connectDevice(0));
        assertTrue(BluetoothBridge.sendMessage(new byte[]{1, 2}));
        // The connected stub has nothing to read, so an 8-byte read returns an empty array.
        assertArrayEquals(new byte[0], BluetoothBridge.readMessage(8));
        BluetoothBridge.disconnect();
        assertFalse(BluetoothBridge.sendMessage(new byte[]{1}));
    }

    @Test
    public void watchConnectsExchangesMessagesAndReceivesFiles() throws Exception {
        // This makes the stub report a connected watch node; finally clears it so later tests see
        // no watch.
        System.setProperty("stub.watch.node", "Watch 5");
        try {
            List<String> seen = new ArrayList<>();
            WatchHelper watch = WatchHelper.getInstance();
            watch.setInitConnectCallback(state -> seen.add("connected " + state));
            // Idling delivers the connect result before receiving is set up, which fixes the order
            // "connected 1", "receiving 1".
            idle();
            watch.receiveDataFromWatchCallBack(new ReceiveDataFromWatchCallBack() {
                @Override
                public void onConnect(int state) {
                    seen.add("receiving " + state);
                }

                @Override
                public void onReceive(String msg) {
                    seen.add("got " + msg);
                }
            });
            // The stub echoes the sent message back, so one send gives both "sent 1" and "got
            // hello", in an order the test leaves open.
            watch.sendWatchDataCallback("hello", code -> seen.add("sent " + code));
            idle();
            assertEquals(List.of("connected 1", "receiving 1"), seen.subList(0, 2));
            assertTrue(seen.toString(), seen.containsAll(List.of("sent 1", "got hello")));

            File save = new File(app.getFilesDir(), "save.dat");
            // The file is 40000 zero bytes. It is sent off the main thread, so the loop idles and
            // sleeps up to 100 times 20 ms until the result arrives.
            Files.write(save.toPath(), new byte[40000]);
            List<Integer> result = new ArrayList<>();
            watch.sendWatchDataFileCallback(save.getPath(), result::add);
            for (int i = 0; i < 100 && result.isEmpty(); i++) {
                idle();
                Thread.sleep(20);
            }
            assertEquals(List.of(1), result);
            // The stub stores a received file under the cache dir at stub-watch/game/file with the
            // same name, so a matching length shows the whole file arrived.
            assertEquals(40000, new File(app.getCacheDir(), "stub-watch/game/file/save.dat").length());
            // Once the send is complete, the progress query for that path gives 0.
            assertEquals(0, watch.querySendWatchFileProgress(save.getPath()));
        } finally {
            System.clearProperty("stub.watch.node");
        }
    }

    @Test
    public void watchMessageReachesTheGameOnceAfterReceivingIsSetUpAgain() {
        System.setProperty("stub.watch.node", "Watch 5");
        try {
            List<String> got = new ArrayList<>();
            WatchHelper watch = WatchHelper.getInstance();
            watch.setInitConnectCallback(state -> { });
            idle();
            ReceiveDataFromWatchCallBack receiver = new ReceiveDataFromWatchCallBack() {
                @Override
                public void onConnect(int state) {
                }

                @Override
                public void onReceive(String msg) {
                    got.add(msg);
                }
            };
            watch.receiveDataFromWatchCallBack(receiver);
            // Setting the same receiver twice must not register it twice: the one message is
            // delivered once.
            watch.receiveDataFromWatchCallBack(receiver);
            watch.sendWatchDataCallback("again", code -> { });
            idle();
            assertEquals(List.of("again"), got);
        } finally {
            System.clearProperty("stub.watch.node");
        }
    }

    @Test
    public void fileSelectOpensThePickerThoughStorageReadIsNotGranted() throws Exception {
        GameRun run = GameRun.start();
        FileSelector.selectFile("dat");
        ShadowActivity.PermissionsRequest asked = shadowOf(run.host).getLastRequestedPermission();
        if (asked != null) { // Android 13 and later deny the storage read permission
            shadowOf(run.host).getNextStartedActivity(); // the permission request
            // The denied array needs one PERMISSION_DENIED entry per requested permission,
            // matching the length of the request.
            int[] denied = new int[asked.requestedPermissions.length];
            Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
            run.host.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        }
        Intent picker = shadowOf(run.host).getNextStartedActivity();
        assertTrue("no picker opened", picker != null && Intent.ACTION_GET_CONTENT.equals(picker.getAction()));
    }

    @Test
    public void photoFromTheCameraIsSavedScaledForARegisteredPage() throws Exception {
        // Before registerPickLauncher is called for this page, the pick answers at once with type
        // 1 and result 0.
        Activity page = ScreenBridgesTest.gamePage();
        List<String> results = new ArrayList<>();
        PhotoPickFacade.pickFromCamera(page, (type, result, path) -> results.add(type + " " + result));
        assertEquals(List.of("1 0"), results);

        PhotoPickFacade.registerPickLauncher(page);
        PhotoPickFacade.pickFromCamera(page, (type, result, path) -> results.add(type + " " + result + " " + path));
        ShadowActivity.IntentForResult request = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
        // handleResult stands in for the page's result, with a 2160 x 1080 bitmap in the data
        // extra as the camera's picture.
        ActivityResultBridge.handleResult(request.requestCode, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(2160, 1080, Bitmap.Config.ARGB_8888)));
        // The callback string is type, result and path; result 1 comes with the saved file's path.
        String[] answer = results.get(1).split(" ");
        assertEquals("1", answer[1]);
        Bitmap saved = BitmapFactory.decodeStream(new java.io.FileInputStream(answer[2]));
        // Each side is halved, so 2160 x 1080 becomes 1080 x 540 and keeps the 2:1 ratio.
        assertEquals(1080, saved.getWidth());
        assertEquals(540, saved.getHeight());
    }

    @Test
    public void oaidComesFromTheIdentifierSdk() throws Exception {
        System.setProperty("stub.oaid", "0f1e2d3c");
        try {
            OaidBridge.initOaid(app);
            // The id arrives off the calling thread; getOaid stays empty until then, so the loop
            // polls up to 100 times 10 ms.
            for (int i = 0; i < 100 && OaidBridge.getOaid().isEmpty(); i++) {
                Thread.sleep(10);
            }
            assertEquals("0f1e2d3c", OaidBridge.getOaid());
        } finally {
            System.clearProperty("stub.oaid");
        }
    }

    @Test
    public void assetPackDownloadsWithProgressOrFails() throws Exception {
        List<String> seen = new ArrayList<>();
        GoogleAssetDownloadCallBack callback = new GoogleAssetDownloadCallBack() {
            @Override
            public void downloadScheduleCallBack(String name, long total, long done) {
                seen.add(name + " " + done + "/" + total);
            }

            @Override
            public void downloadSuccessCallBack(String name, String path) {
                seen.add(name + " at " + path);
            }

            @Override
            public void downloadFailCallBack(String name, int code) {
                seen.add(name + " failed " + code);
            }
        };
        // The stub knows the size of "levels" before any download, and the download size equals
        // that total at the end.
        long total = AssetDeliveryBridge.getAssetTotalSize("levels");
        assertTrue(total > 0);
        AssetDeliveryBridge.downloadAsset("levels", callback);
        // "missing" has no pack and fails with code -2. The loop waits for at least four callbacks
        // across both downloads.
        AssetDeliveryBridge.downloadAsset("missing", callback);
        for (int i = 0; i < 100 && seen.size() < 4; i++) {
            Thread.sleep(20);
            idle();
        }
        String path = AssetDeliveryBridge.getAssetPath("levels");
        assertTrue(seen.toString(), seen.contains("levels 0/" + total) && seen.contains("levels at " + path));
        assertTrue(seen.contains("missing failed -2"));
        // The pack's files are unpacked under getAssetPath, and readme.txt is one of them.
        assertTrue(new File(path, "readme.txt").isFile());
        assertEquals(total, AssetDeliveryBridge.getAssetDownloadSize("levels"));
    }

    @Test
    public void maxCreativeInfoJoinsTheAdsReportOnTheReportThread() throws Exception {
        MaxAdFetcherBridge bridge = MaxAdFetcherBridge.getInstance();
        // registerAd gives the bridge the ad for max-inter-unit, the unit that putCreativeInfo is
        // asked about below.
        bridge.registerAd(new MaxAd("max-inter-unit", MaxAdFormat.INTERSTITIAL, "AppLovin", "pl-1", 0.001, null));
        HashMap<String, Object> report = new HashMap<>();
        List<String> threads = new CopyOnWriteArrayList<>();
        // runOnReportThread(task, 100, 13) does not run the task now. It waits 100 ms of
        // main-looper time and then runs it on a thread named creative-report.
        bridge.runOnReportThread(() -> {
            bridge.putCreativeInfo(report, "max-inter-unit", 13);
            threads.add(Thread.currentThread().getName());
        }, 100, 13);
        // Nothing has run yet, because the looper time has not moved.
        assertTrue(threads.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        // After the delay the task runs on its own thread, so the test polls with sleeps instead
        // of idling.
        for (int i = 0; i < 100 && threads.isEmpty(); i++) {
            Thread.sleep(10);
        }
        assertEquals(List.of("creative-report"), threads);
        // with no SafeDK record of the ad the report carries its creative fields blank
        assertEquals(Set.of("click_url", "creative_url", "creative_type", "redirect_appid", "dsp", "redirect_type",
                "ads_click_cnt", "backend_count"), report.keySet());
        assertEquals("", report.get("click_url"));
    }

    @Test
    public void maxCreativeInfoOfAShownAdIsSafeDksRecordOfIt() {
        MaxAd shown = new MaxAd("max-reward-unit", MaxAdFormat.REWARDED, "AppLovin", "pl-2", 0.001, null);
        MaxAdFetcherBridge.getInstance().registerAd(shown);
        Bundle creative = new Bundle();
        creative.putString("downstream_struct", "video");
        // The event is put into StatsCollector.e.f under the ad's creative id, which is how
        // putCreativeInfo finds it for the shown ad.
        StatsCollector.e.f.put(shown.getCreativeId(), new BrandSafetyEvent("max-reward-unit", "pl-2", 5L, creative,
                "https://play.google.com/store/apps/details?id=com.example.advertiser", "dsp-1", "5|imp|x||6|mck|x"));
        HashMap<String, Object> report = new HashMap<>();
        MaxAdFetcherBridge.getInstance().putCreativeInfo(report, "max-reward-unit", 13);
        assertEquals("dsp-1", report.get("dsp"));
        // redirect_appid is the id parameter of the event's store url. dsp is copied from the
        // event, and creative_type comes from the bundle's downstream_struct.
        assertEquals("com.example.advertiser", report.get("redirect_appid"));
        assertEquals("1", report.get("redirect_type"));
        assertEquals("video", report.get("creative_type"));
        assertEquals(1, report.get("ads_click_cnt"));
    }
}
