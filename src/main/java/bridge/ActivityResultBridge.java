/*
 * Hands out request codes for activity launches and routes each result back to its callback once.
 * register stores the callback under a new code that counts up from FIRST_CODE. handleResult
 * removes and calls it, passing the data only for RESULT_OK, and ignores unknown or repeated
 * codes. Both methods are synchronized because they share the counter and the map.
 */
package bridge;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;

import com.common.game.actresult.ActivityResultHelper;

/**
 * 页面返回结果按请求码交给 ActivityResultHelper 登记的回调（成功时带数据，否则为 null）
 */
public class ActivityResultBridge {

    private static final int FIRST_CODE = 0x5100;
    private static final SparseArray<ActivityResultHelper.Callback> pending = new SparseArray<>();
    private static int nextCode = FIRST_CODE;

    public static synchronized int register(ActivityResultHelper.Callback callback) {
        int code = nextCode++;
        pending.put(code, callback);
        return code;
    }

    public static synchronized void handleResult(int requestCode, int resultCode, Intent data) {
        ActivityResultHelper.Callback callback = pending.get(requestCode);
        if (callback != null) {
            pending.remove(requestCode);
            callback.onResult(resultCode == Activity.RESULT_OK ? data : null);
        }
    }
}
