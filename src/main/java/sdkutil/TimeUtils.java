package sdkutil;

/**
 * Time values of the ad formats.
 */
public class TimeUtils {
    /**
     * A VAST duration "HH:MM:SS" or "HH:MM:SS.mmm" in milliseconds; -1 when it does not parse.
     */
    public static long parseDurationMillis(String duration) {
        if (duration == null) {
            return -1;
        }
        String[] parts = duration.trim().split(":");
        if (parts.length != 3) {
            return -1;
        }
        try {
            double seconds = Double.parseDouble(parts[2]);
            return (Long.parseLong(parts[0]) * 3600 + Long.parseLong(parts[1]) * 60) * 1000 + Math.round(seconds * 1000);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
