/*
 * Sends the announcement query as a Volley POST and decodes the JSON reply with Gson. It also
 * downloads an announcement image into app storage, reusing a copy already there. Both report
 * through RequestCallback: success with the decoded response or the local file path, failure with
 * a code string and a message.
 */
package request;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.BizRequest;
import com.android.volley.BizStringRequest;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.HttpHeaderParser;
import com.common.common.AppType;
import com.common.common.UserAppHelper;
import com.common.common.announcement.net.AnnouncementGetInfoResponse;
import com.common.common.utils.DebugFlags;
import com.common.common.utils.UnionIdUtils;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import app.feedback.FeedbackHelper;

/**
 * 公告接口：查询当前公告，下载公告图片到本地
 */
public class AnnouncementRequestManager {
    private static final String TAG = "COM-AnnouncementRequest";
    private static final String URL = "https://api.example:8632/announcement/v1/getInfo";

    public static void requestAnnouncement(Context context, final RequestCallback<AnnouncementGetInfoResponse> callback) {
        final Map<String, String> params = new HashMap<>();
        // The appid comes from the app key when the app type is SDK, otherwise from the region
        // code.
        if (AppType.SDK.equals(UserAppHelper.getAppTypeName())) {
            params.put("appid", UnionIdUtils.getUmengAppKey(context));
        } else {
            params.put("appid", UserAppHelper.getRegionCode());
        }
        params.put("pkg", context.getPackageName());
        params.put("deviceId", UserAppHelper.getDeviceStatus(false));
        params.put("appver", UserAppHelper.getAppVersion(context));
        params.put("lang", FeedbackHelper.getLanguageCode());
        // A reply Gson cannot read, or one it decodes as null such as an empty body, fails with
        // "-1". A code other than "200", or missing data, fails with the server's code and
        // message.
        Request<String> request = new BizStringRequest(Request.Method.POST, URL, response -> {
            AnnouncementGetInfoResponse result = null;
            try {
                result = new Gson().fromJson(response, AnnouncementGetInfoResponse.class);
            } catch (RuntimeException e) {
                DebugFlags.debug(TAG, "bad response " + e);
            }
            if (result == null) {
                callback.onFailed("-1", "bad response");
            } else if (!"200".equals(result.getCode()) || result.getData() == null) {
                callback.onFailed(result.getCode(), result.getMsg());
            } else {
                callback.onSuccess(result);
            }
        }, error -> callback.onFailed(error.networkResponse == null ? "-1" : String.valueOf(error.networkResponse.statusCode),
                String.valueOf(error))) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        VolleySingleton.getInstance(context).addToRequestQueue(request);
    }

    /**
     * 图片按公告 id 存在 files/announcement 下，已下载过的直接返回
     */
    public static void downloadImage(Context context, String url, String id, final RequestCallback<String> callback) {
        if (TextUtils.isEmpty(url)) {
            callback.onFailed("-1", "no image url");
            return;
        }
        File dir = new File(context.getFilesDir(), "announcement");
        // The name joins the id with the URL's hash as eight hex digits. A hash of 255 gives
        // id_000000ff.img and -1 gives id_ffffffff.img, so a new URL for the same id gets a new
        // file.
        final File file = new File(dir, String.format(Locale.ENGLISH, "%s_%08x.img", id, url.hashCode()));
        // An existing non-empty file counts as downloaded and is returned without any request.
        if (file.isFile() && file.length() > 0) {
            callback.onSuccess(file.getAbsolutePath());
            return;
        }
        Request<byte[]> request = new BizRequest<byte[]>(Request.Method.GET, url,
                error -> callback.onFailed("-1", String.valueOf(error))) {
            @Override
            protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
                // Keeps the raw body bytes.
                return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
            }

            @Override
            protected void deliverResponse(byte[] data) {
                // Creates the directory before the write. Its result is not checked, so a failure
                // shows up as the write's exception.
                dir.mkdirs();
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(data);
                } catch (Exception e) {
                    // A failed write deletes the partial file, so the cache check does not later
                    // take it as complete, and reports "-2".
                    file.delete();
                    callback.onFailed("-2", String.valueOf(e));
                    return;
                }
                callback.onSuccess(file.getAbsolutePath());
            }
        };
        VolleySingleton.getInstance(context).addToRequestQueue(request);
    }
}
