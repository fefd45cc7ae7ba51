/*
 * Parses VAST through VastParser against the stub ad server, then feeds the resulting InLine to
 * VideoResourceLoader and AdTrackingReporter. parse() waits until the listener delivers an InLine
 * or an error, and each test reads those fields afterwards. wrapper(hops) builds an outer wrapper
 * whose tag URI asks the server for that many further wrapper hops. A download is checked by its
 * directory and by a file name that starts with the MD5 of the media URL. A second load of the
 * same InLine is expected to come back through onLocalFile with the same file.
 */
package com.alsatro.sdk.vast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alsatro.sdk.SdkTestSupport;
import com.alsatro.sdk.adlistener.VastLoadListener;
import com.alsatro.sdk.ads.ShowSupport;
import com.alsatro.sdk.ads.bean.VAST;
import com.alsatro.sdk.common.error.InnerError;
import com.alsatro.sdk.device.AdFileCache;
import com.alsatro.sdk.device.Md5Utils;
import com.alsatro.sdk.tracking.AdTrackingReporter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;

import stub.server.StubRunner;

/** VAST wrappers are followed over HTTP (five hops at most), and the video is downloaded once, then served from the cache. */
@RunWith(StubRunner.class)
@Config(application = Application.class)
public class VastLoadTest {
    private VAST.Ad.InLine inLine;
    private InnerError error;
    private File downloaded;
    private File cached;

    /**
     * The hop count and an id go in the tag URI's query. The outer wrapper also carries its own
     * impression, which the resolved InLine has to keep.
     */
    private static String wrapper(int hops) {
        return "<VAST version=\"3.0\"><Ad id=\"w\"><Wrapper><AdSystem>test</AdSystem>"
                + "<VASTAdTagURI><![CDATA[https://sdk-oversea.adserver.example/vast?hops=" + hops + "&id=v" + hops + "]]></VASTAdTagURI>"
                + "<Impression><![CDATA[https://sdk-oversea.adserver.example/imp?id=outer]]></Impression></Wrapper></Ad></VAST>";
    }

    private void parse(String xml) throws InterruptedException {
        VastParser.getInstance().parseVastAsync(xml, new VastLoadListener() {
            @Override public void onLoadStart() { }
            @Override public void onAdReceived(VAST.Ad.InLine vast) { inLine = vast; }
            @Override public void onError(InnerError e) { error = e; }
            @Override public void onAdsReceived(List<VAST.Ad.InLine> vast) { }
        });
        // Returns once either callback fires; the caller decides which outcome it expects.
        assertTrue(SdkTestSupport.await(() -> inLine != null || error != null));
    }

    @Test
    public void wrapperHopsResolveToTheInLineAndItsVideoIsCached() throws Exception {
        Application app = SdkTestSupport.initSdk(true);
        // The outer wrapper plus two served wrappers resolve to an InLine without error.
        parse(wrapper(2));
        assertEquals(null, error);
        // the outer wrapper's impression, the two served wrappers' and the InLine's own
        assertEquals(4, inLine.getImpList().size());

        VideoResourceLoader.VideoLoadCallback callback = new VideoResourceLoader.VideoLoadCallback() {
            @Override public void onDownloaded(File file, boolean needDownload) { downloaded = file; }
            @Override public void onLocalFile(File file) { cached = file; }
            @Override public void onPlayOnline(String url) { }
            @Override public void onError(String errorMsg) { error = InnerError.fromCodeWithMessage(-1, errorMsg); }
        };
        // The constructor starts the download itself; the result arrives only through the
        // callback.
        new VideoResourceLoader(app, inLine, "test", callback, null);
        assertTrue(SdkTestSupport.await(() -> downloaded != null || error != null));
        String url = inLine.getCreatives().getCreativeList().get(0).getLinear().getMediaFiles().getMediaFileList().get(0).getVideoUrl();
        assertEquals(AdFileCache.getVideoDir(app), downloaded.getParentFile());
        // The cache name is prefixed with the MD5 of the first media file's URL.
        assertTrue(downloaded.getName().startsWith(Md5Utils.md5(url)));

        // The same InLine again is answered from the cache through onLocalFile, returning the same
        // file.
        new VideoResourceLoader(app, inLine, "test", callback, null);
        assertTrue(SdkTestSupport.await(() -> cached != null || error != null));
        assertEquals(downloaded, cached);
    }

    @Test
    public void everyMediaFileIsKeptAndTheVideoOneIsLoaded() throws Exception {
        Application app = SdkTestSupport.initSdk(true);
        String video = "https://sdk-oversea.adserver.example/video/files.mp4";
        // Three media files: a webm without a type, an mp4 with type video/mp4, and a VPAID
        // JavaScript file.
        parse("<VAST version=\"3.0\"><Ad id=\"files\"><InLine><AdSystem>test</AdSystem><AdTitle>files</AdTitle>"
                + "<Impression><![CDATA[https://sdk-oversea.adserver.example/imp?id=files]]></Impression>"
                + "<Creatives><Creative><Linear><Duration>00:00:15</Duration><MediaFiles>"
                + "<MediaFile delivery=\"progressive\"><![CDATA[https://sdk-oversea.adserver.example/video/files.webm]]></MediaFile>"
                + "<MediaFile delivery=\"progressive\" type=\"video/mp4\"><![CDATA[" + video + "]]></MediaFile>"
                + "<MediaFile apiFramework=\"VPAID\" type=\"application/javascript\"><![CDATA[https://sdk-oversea.adserver.example/vpaid.js]]></MediaFile>"
                + "</MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>");
        assertEquals(null, error);
        // All three entries are kept in the parsed list, including the JavaScript one.
        assertEquals(3, inLine.getCreatives().getCreativeList().get(0).getLinear().getMediaFiles().getMediaFileList().size());

        new VideoResourceLoader(app, inLine, "test", new VideoResourceLoader.VideoLoadCallback() {
            @Override public void onDownloaded(File file, boolean needDownload) { downloaded = file; }
            @Override public void onLocalFile(File file) { cached = file; }
            @Override public void onPlayOnline(String url) { }
            @Override public void onError(String errorMsg) { error = InnerError.fromCodeWithMessage(-1, errorMsg); }
        }, null);
        assertTrue(SdkTestSupport.await(() -> downloaded != null || error != null));
        assertEquals(null, error);
        // The downloaded file is the mp4, since its name starts with the MD5 of that URL.
        assertTrue(downloaded.getName().startsWith(Md5Utils.md5(video)));
    }

    @Test
    public void everyTrackerOfAnEventGetsItsBeacon() throws Exception {
        SdkTestSupport.initSdk(true);
        // The two start trackers differ only in the party parameter (a or b), so collapsing
        // duplicates would lose one.
        String track = "https://sdk-oversea.adserver.example/track?id=twice&e=start&party=";
        parse("<VAST version=\"3.0\"><Ad id=\"twice\"><InLine><AdSystem>test</AdSystem><AdTitle>twice</AdTitle>"
                + "<Creatives><Creative><Linear><Duration>00:00:15</Duration><TrackingEvents>"
                + "<Tracking event=\"start\"><![CDATA[" + track + "a]]></Tracking>"
                + "<Tracking event=\"start\"><![CDATA[" + track + "b]]></Tracking>"
                + "</TrackingEvents></Linear></Creative></Creatives></InLine></Ad></VAST>");
        assertEquals(null, error);

        // Sends the start beacons for the parsed tracking list, and both requests must reach the
        // server.
        AdTrackingReporter.reportStart(inLine.getCreatives().getCreativeList().get(0).getLinear().getTrackingEvents().getTrackingList(), 1.0, "test");
        // one measurement party's tracker per entry, both sent
        assertTrue(SdkTestSupport.await(() -> ShowSupport.received("/track").stream().filter(r -> r.query.startsWith("id=twice")).count() == 2));
    }

    @Test
    public void moreThanFiveWrapperHopsFail() throws Exception {
        SdkTestSupport.initSdk(true);
        // The outer wrapper plus five served wrappers exceed the hop limit. Parsing ends in an
        // error and no InLine is delivered.
        parse(wrapper(5));
        assertEquals(null, inLine);
        assertNotNull(error);
    }
}
