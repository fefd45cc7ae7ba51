package result;

import parser.VastAd;

/**
 * The outcome of loading a VAST ad: the ad as first loaded and the InLine ad the wrappers led to
 * (the same one without wrappers), or the error.
 */
public class ParseResult {
    private final VastAd[] ads;
    private final Error error;

    public static class Error {
        private final String type;
        private final String message;

        public Error(String type, String message) {
            this.type = type;
            this.message = message;
        }

        public String getType() {
            return type;
        }

        public String getMessage() {
            return message;
        }
    }

    public ParseResult(VastAd first, VastAd last) {
        this.ads = new VastAd[]{first, last};
        this.error = null;
    }

    public ParseResult(String type, String message) {
        this.ads = new VastAd[2];
        this.error = new Error(type, message);
    }

    public boolean hasError() {
        return error != null;
    }

    public Error getError() {
        return error;
    }

    public VastAd[] getAds() {
        return ads;
    }
}
