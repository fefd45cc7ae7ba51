/*
 * Immutable value for one media file. The URL is trimmed and null becomes "". The type becomes ""
 * when null but is not trimmed.
 */
package vast;

/**
 * A VAST MediaFile: the video's URL, its MIME type and size.
 */
public class MediaFile {
    private final String url;
    private final String type;
    private final int width;
    private final int height;

    public MediaFile(String url, String type, int width, int height) {
        this.url = url == null ? "" : url.trim();
        this.type = type == null ? "" : type;
        // Width and height are kept as given; the VAST parser passes 0 when the attribute is
        // missing or is not a number.
        this.width = width;
        this.height = height;
    }

    public String getUrl() {
        return url;
    }

    public String getType() {
        return type;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
