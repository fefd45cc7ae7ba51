/*
 * Wraps a VastParser so a caller gets one media URL back through VastParseCallback and can then
 * read ad fields from the getters. The constructor installs a parser listener, and requestAd
 * starts a load. When the result arrives, the listener stores ad 0 as firstAd and ad 1 as lastAd,
 * plus lastAd's first creative and its config. Call the getters only after onAdParsed. While its
 * source is null, each getter returns an empty string, an empty list or -1.
 */
package ads.render;

import java.util.ArrayList;

import parser.VastAd;
import parser.VastParser;
import result.ParseResult;
import sdkutil.TimeUtils;
import vast.AdzConfig2;
import vast.ClickTracking;
import vast.CreativeElement;
import vast.ImpressionTracker;
import vast.MediaFile;
import vast.TrackingEvent;

public class VastAdParser {
	private AdzConfig2 linear;
	private VastAd lastAd;
	private CreativeElement creativeElement;
	private VastAd firstAd;
	private VastParser parser;

	public interface VastParseCallback {
		public void onAdParsed(String result);
		public void onParseError(String type, String message);
	}

	public VastAdParser(final VastParseCallback callback) {
		parser = new VastParser(new VastParser.Listener() {

			@Override
			public void onResult(ParseResult result) {
				if (result.hasError()) {
					callback.onParseError(result.getError().getType(), result.getError().getMessage());
				} else {
					// Element 1 feeds the media URL, the duration and the creative-based getters.
					// Element 0 feeds the tracking lists, title, description and the URLs below.
					lastAd = result.getAds()[1];
					firstAd = result.getAds()[0];
					if (lastAd != null) {
						// Any exception while reading the first creative is swallowed, so the
						// parse is still reported as a success. The creative-based getters then
						// fall back to empty strings where these fields are null.
						try {
							creativeElement = lastAd.getCreatives().getItems().get(0).getElement();
							linear = VastAd.getConfig(creativeElement);
						} catch (Exception e) {
						}

						try {
							// A failure to get the media URL is reported as VAST_PARSER_ERROR with
							// the exception's message instead of escaping the listener.
							callback.onAdParsed(lastAd.getMediaUrl(lastAd, 0));
						} catch (Exception e) {
							callback.onParseError("VAST_PARSER_ERROR", e.getMessage());
						}
					} else {
						// A result with no error but a null element 1 is reported as a generic
						// parser error.
						callback.onParseError("VAST_PARSER_ERROR", "parser error");
					}
				}
			}
		});
	}

	public void cancel() {
		if (parser != null) parser.cancel();
	}

	public String getCreativeViewTracking() {
		if (linear == null || linear.getTrackingItems() == null) return "";
		// Returns the URL of the first tracking item whose event is exactly "creativeView"; any
		// later matches are ignored.
		for (TrackingEvent tracking : linear.getTrackingItems()) {
			if (tracking.getEvent().equals("creativeView")) {
				return tracking.getUrl();
			}
		}
		return "";
	}

	public String getLinearIdentifier() {
		return linear == null || linear.getIdentifier() == null ? "" : linear.getIdentifier().getValue();
	}

	/**
	 * Returns the same impression tracker list as getImpressions.
	 */
	public ArrayList<ImpressionTracker> getAdExtensions() {
		return firstAd != null ? firstAd.getImpressionTrackers(firstAd, 0) : new ArrayList<>();
	}

	public String getAdSystem() {
		return creativeElement == null || creativeElement.getAdSystem() == null ? "" : creativeElement.getAdSystem().getValue();
	}

	public String getAdTitle() {
		return firstAd != null ? firstAd.getAdTitle(firstAd, 0) : "";
	}

	public void requestAd(String url) {
		if (parser != null) parser.load(url);
	}

	public String getClickThrough() {
		return creativeElement == null || creativeElement.getClickThrough() == null ? "" : creativeElement.getClickThrough().getValue();
	}

	public String getDescription() {
		return firstAd != null ? firstAd.getDescription(firstAd, 0) : "";
	}

	public ArrayList<TrackingEvent> getTrackingEvents() {
		return firstAd != null ? firstAd.getTrackingEvents(firstAd, 0) : new ArrayList<>();
	}

	public ArrayList<MediaFile> getMediaFiles() {
		return firstAd != null ? firstAd.getMediaFiles(firstAd, 0) : new ArrayList<>();
	}

	public ArrayList<ImpressionTracker> getImpressions() {
		return firstAd != null ? firstAd.getImpressionTrackers(firstAd, 0) : new ArrayList<>();
	}

	public ArrayList<ClickTracking> getClickTrackings() {
		return firstAd != null ? firstAd.getClickTrackings(firstAd, 0) : new ArrayList<>();
	}

	public String getErrorUrl() {
		return firstAd != null ? firstAd.getErrorUrl(firstAd, 0) : "";
	}

	/** The picture shown when the video ends (the companion's static resource). */
	public String getEndImageUrl() {
		return firstAd != null ? firstAd.getEndImageUrl(firstAd, 0) : "";
	}

	public String getEndImageTrackingUrl() {
		return firstAd != null ? firstAd.getEndImageTrackingUrl(firstAd, 0) : "";
	}

	public int getDurationSeconds() {
		// The millisecond duration is cut by integer division, so 30500 ms yields 30. The result
		// is -1 when no second ad has been stored.
		return lastAd != null ? (int) (TimeUtils.parseDurationMillis(lastAd.getDuration(lastAd, 0)) / 1000) : -1;
	}

}
