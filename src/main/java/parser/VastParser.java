/*
 * Turns a VAST XML string, or a URL to fetch it from, into a ParseResult on a worker thread and
 * posts that result to the main thread. resolve() repeats three steps: it fetches when the text
 * does not start with "<", parses with a pull parser, and, while the first Ad is a Wrapper,
 * collects that Wrapper's trackers and moves on to its VASTAdTagURI. When it reaches an InLine ad,
 * it builds a merged copy that carries the trackers of every wrapper. Any failure stops the chain
 * with an error type. A volatile token ties each delivered result to the latest load() call.
 */
package parser;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Xml;

import com.alsatro.sdk.device.UiUtils;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;

import result.ParseResult;
import vast.ClickTracking;
import vast.CreativeElement;
import vast.ImpressionTracker;
import vast.MediaFile;
import vast.TrackingEvent;
import vast.VastValue;

/**
 * Loads a VAST ad, given as its XML or as the URL of it, off the main thread: follows Wrappers (at
 * most five) to the InLine ad and answers on the main thread. The first ad of the result carries
 * the InLine ad with the wrappers' trackers added, the last one is the InLine ad itself.
 */
public class VastParser {
    /**
     * Counts wrappers followed, not documents. The loop runs for depths 0 through 5, so five
     * Wrappers ending in an InLine ad at depth 5 pass, while a sixth Wrapper ends the loop with
     * VAST_WRAPPER_LIMIT.
     */
    private static final int MAX_WRAPPERS = 5;

    private final Listener listener;
    /** The latest load; a result is delivered only for it, and cancel() clears it. */
    private volatile Object current;

    public interface Listener {
        void onResult(ParseResult result);
    }

    public VastParser(Listener listener) {
        this.listener = listener;
    }

    /**
     * Each call makes a fresh token and stores it before starting the thread. A result posted
     * later is handed over only if its token is still current, so an earlier load still in flight
     * is dropped once a newer one starts. The earlier thread itself is not stopped.
     */
    public void load(final String vast) {
        final Object token = new Object();
        current = token;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ParseResult result = resolve(vast);
                // Posting through a Handler on the main looper makes onResult run on the main
                // thread, whichever thread did the parse.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (token == current) {
                            listener.onResult(result);
                        }
                    }
                });
            }
        }, "vast-parser").start();
    }

    /**
     * Drops any pending result, because no token equals null and the posted check fails. The
     * background thread still runs to its end.
     */
    public void cancel() {
        current = null;
    }

    /**
     * merged collects the final answer. trackers gathers the error, impression, click and linear
     * tracking URLs of every Wrapper passed, in the order they were met.
     */
    private ParseResult resolve(String vast) {
        VastAd merged = new VastAd();
        VastAd.Entry trackers = new VastAd.Entry();
        String xml = vast;
        for (int depth = 0; depth <= MAX_WRAPPERS; depth++) {
            // Text that does not start with "<" after trimming is taken as a URL. On the first
            // pass this is the caller's input; on later passes it is the wrapper's tag URI. A null
            // input also lands here, and new URL(null) throws, which gives VAST_LOAD_ERROR.
            if (xml == null || !xml.trim().startsWith("<")) {
                try {
                    xml = fetch(xml);
                } catch (Exception e) {
                    // String.valueOf turns a null exception message into the text "null" instead
                    // of failing.
                    return new ParseResult("VAST_LOAD_ERROR", String.valueOf(e.getMessage()));
                }
            }
            VastAd ad;
            try {
                ad = parse(xml);
            } catch (Exception e) {
                return new ParseResult("VAST_PARSER_ERROR", String.valueOf(e.getMessage()));
            }
            // A document without any Ad element ends the chain here, even when it was reached
            // through wrappers.
            if (ad.entries.isEmpty()) {
                return new ParseResult("VAST_NO_AD", "no ad");
            }
            // Only the first Ad of each document is followed. Later Ads are parsed but are not
            // used by this loop.
            VastAd.Entry entry = ad.entries.get(0);
            // An empty VASTAdTagURI marks an InLine ad. The result pairs the merged copy with the
            // parsed document itself, so the second ad still holds that document's own Ads
            // unchanged.
            if (TextUtils.isEmpty(entry.wrapperUri)) {
                merged.entries.add(withTrackers(entry, trackers));
                return new ParseResult(merged, ad);
            }
            // Wrapper trackers are appended before moving on. A chain A, B, InLine therefore lists
            // A's URLs, then B's, then the InLine ad's.
            addTrackers(trackers, entry);
            xml = entry.wrapperUri;
        }
        return new ParseResult("VAST_WRAPPER_LIMIT", "more than " + MAX_WRAPPERS + " wrappers");
    }

    /**
     * Appends and never replaces. The linear() calls give either entry an empty first creative if
     * it had none, so entries without a Linear element still merge.
     */
    private static void addTrackers(VastAd.Entry to, VastAd.Entry from) {
        to.errorUrls.addAll(from.errorUrls);
        to.impressions.addAll(from.impressions);
        to.clickTrackings.addAll(from.clickTrackings);
        to.linear().getTrackingEvents().addAll(from.linear().getTrackingEvents());
    }

    /**
     * Builds a new Entry instead of changing the parsed one, so the InLine document returned
     * beside it keeps only its own trackers. Wrapper URLs go in first, then the InLine ad's own.
     * AdSystem, ClickThrough and identifier are copied onto the new linear element.
     */
    private static VastAd.Entry withTrackers(VastAd.Entry inline, VastAd.Entry wrappers) {
        VastAd.Entry copy = new VastAd.Entry();
        copy.adSystem = inline.adSystem;
        copy.adTitle = inline.adTitle;
        copy.description = inline.description;
        copy.duration = inline.duration;
        copy.endImageUrl = inline.endImageUrl;
        copy.endImageTrackingUrl = inline.endImageTrackingUrl;
        copy.mediaFiles.addAll(inline.mediaFiles);
        CreativeElement linear = copy.linear();
        linear.setAdSystem(inline.linear().getAdSystem());
        linear.setClickThrough(inline.linear().getClickThrough());
        linear.setIdentifier(inline.linear().getIdentifier());
        addTrackers(copy, wrappers);
        addTrackers(copy, inline);
        return copy;
    }

    /**
     * Plain GET with 10-second connect and read timeouts. HttpURLConnection throws from
     * getInputStream for status 400 and above, and resolve turns that into VAST_LOAD_ERROR. The
     * connection is disconnected both after the body is read and on failure.
     */
    private static String fetch(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try (InputStream in = connection.getInputStream()) {
            return UiUtils.readStreamToString(in);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Walks the XML once with a pull parser and keeps a little state between tags. Each Ad starts
     * a new Entry, and the attributes of Creative, Companion, Tracking and MediaFile are
     * remembered for text read later. The first switch runs for every start tag, even outside an
     * Ad. The second switch reads element text only once an Ad has opened, so elements before the
     * first Ad are skipped.
     */
    static VastAd parse(String xml) throws Exception {
        XmlPullParser p = Xml.newPullParser();
        p.setInput(new StringReader(xml.trim()));
        VastAd ad = new VastAd();
        VastAd.Entry entry = null;
        // True between a Companion start tag and its end tag. It sends StaticResource and Tracking
        // to the end-image fields instead of the video.
        boolean inCompanion = false;
        String trackingEvent = null;
        String mediaType = "";
        int mediaWidth = 0;
        int mediaHeight = 0;
        // Holds the last Creative id seen. Each Creative tag overwrites it, with "" when the id
        // attribute is missing, and the next Linear element takes it as its identifier.
        String creativeId = "";
        for (int type = p.getEventType(); type != XmlPullParser.END_DOCUMENT; type = p.next()) {
            // End tags matter only for leaving a Companion. Other end tags, as well as text and
            // comment events, go on to the next event.
            if (type == XmlPullParser.END_TAG) {
                if ("Companion".equals(p.getName())) {
                    inCompanion = false;
                }
                continue;
            }
            if (type != XmlPullParser.START_TAG) {
                continue;
            }
            String name = p.getName();
            // Attributes must be read here, while the parser is still on the start tag, because
            // text() in the second switch moves the parser on to the end tag.
            switch (name) {
                case "Ad":
                    entry = new VastAd.Entry();
                    ad.entries.add(entry);
                    break;
                case "Creative":
                    creativeId = attr(p, "id");
                    break;
                case "Companion":
                    inCompanion = true;
                    break;
                case "Tracking":
                    trackingEvent = attr(p, "event");
                    break;
                case "MediaFile":
                    mediaType = attr(p, "type");
                    mediaWidth = intAttr(p, "width");
                    mediaHeight = intAttr(p, "height");
                    break;
                default:
                    break;
            }
            if (entry == null) {
                continue;
            }
            switch (name) {
                case "AdSystem":
                    entry.adSystem = text(p);
                    // Stored both on the entry and on its linear element; this also creates that
                    // element if the Ad has none yet.
                    entry.linear().setAdSystem(new VastValue(entry.adSystem));
                    break;
                case "AdTitle":
                    entry.adTitle = text(p);
                    break;
                case "Description":
                    entry.description = text(p);
                    break;
                case "Error":
                    // Every Error element is kept, but getErrorUrl returns only the first.
                    entry.errorUrls.add(text(p));
                    break;
                case "Impression":
                    entry.impressions.add(new ImpressionTracker(text(p)));
                    break;
                case "VASTAdTagURI":
                    // A non-empty tag URI is what makes resolve treat this Ad as a Wrapper.
                    entry.wrapperUri = text(p);
                    break;
                case "Linear":
                    entry.linear().setIdentifier(new VastValue(creativeId));
                    break;
                case "Duration":
                    // Kept as text, for example "00:00:30". The merge copies only the InLine ad's
                    // Duration.
                    entry.duration = text(p);
                    break;
                case "ClickThrough":
                    entry.linear().setClickThrough(new VastValue(text(p)));
                    break;
                case "ClickTracking":
                    entry.clickTrackings.add(new ClickTracking(text(p)));
                    break;
                case "MediaFile":
                    // Uses the type and size recorded from this MediaFile's attributes in the
                    // first switch.
                    entry.mediaFiles.add(new MediaFile(text(p), mediaType, mediaWidth, mediaHeight));
                    break;
                case "StaticResource":
                    // A StaticResource outside a Companion is ignored. Inside one, the last
                    // StaticResource seen becomes the end image.
                    if (inCompanion) {
                        entry.endImageUrl = text(p);
                    }
                    break;
                // Linear trackers keep their event name, which can be "". Companion trackers other
                // than creativeView are dropped, and when there are several creativeView trackers
                // the last one wins.
                case "Tracking":
                    String url = text(p);
                    if (inCompanion) {
                        if ("creativeView".equals(trackingEvent)) {
                            entry.endImageTrackingUrl = url;
                        }
                    } else {
                        entry.linear().getTrackingEvents().add(new TrackingEvent(trackingEvent, url));
                    }
                    break;
                default:
                    break;
            }
        }
        return ad;
    }

    private static String attr(XmlPullParser p, String name) {
        String value = p.getAttributeValue(null, name);
        return value == null ? "" : value;
    }

    /**
     * Missing or non-numeric values give 0: width="640" gives 640, while width="" or width="640px"
     * gives 0.
     */
    private static int intAttr(XmlPullParser p, String name) {
        try {
            return Integer.parseInt(attr(p, name));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The element's text (CDATA included); the parser ends on the element's end tag. */
    private static String text(XmlPullParser p) throws Exception {
        String text = p.nextText();
        return text == null ? "" : text.trim();
    }
}
