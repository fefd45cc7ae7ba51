/*
 * Callback that CmWorkManager forwards report maps and tagged log lines to.
 */
package app.sampling;

import java.util.HashMap;

public interface WorkManagerCallback {
    void report(HashMap<String, Object> param);
    void log(String tag, String msg);
}
