package network;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain GET of a notice url (win, loss, billing); the answer body is not read.
 */
public class HttpUtil {
    public static int requestUrl(String url, int timeoutMs) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(timeoutMs);
            connection.setReadTimeout(timeoutMs);
            return connection.getResponseCode();
        } catch (Exception e) {
            return -1;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
