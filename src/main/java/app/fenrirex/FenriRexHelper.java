/*
 * Stores, deletes and reads back per-key cloud archive text for this device through a remote
 * service. Each public call puts its key(s), the region code and the device id into a map. At
 * request time that map is serialized to JSON, passed through a native call and an encoder, and
 * sent as an ENCODE_DATA form field. The reply is read as UTF-8, decrypted with decryptKey and
 * parsed as JSON, and only a "code" of "0000" counts as success. Fetches receive download paths
 * and pull file content from the CDN through downloadFile, which URL-decodes it to reverse the
 * encoding applied on upload. Every result reaches the caller through a callback whose code is 1
 * for success and 0 for failure.
 */
package app.fenrirex;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.BizRequest;
import com.android.volley.BizStringRequest;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.HttpHeaderParser;
import com.common.common.HostConstants;
import com.common.common.UserAppEnv;
import com.common.common.UserAppHelper;
import com.common.common.utils.CryptoUtils;
import com.common.common.utils.DebugFlags;
import com.common.common.utils.DevicesUtils;
import com.common.common.utils.PriceFormatter;
import com.google.gson.Gson;

import codec.ByteStringDecoder;

import json.GsonHolder;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Cloud archive client helper: upload, fetch, delete and batch fetch.
 */
public class FenriRexHelper {
    /**
     * Key passed to CryptoUtils.decrypt for every server reply in this class; it is computed once
     * when the class loads and shared by all requests.
     */
    private static final String decryptKey = ByteStringDecoder.decode(new byte[]{}, new byte[]{});

    /**
     * Package-level entry point for logging; it forwards to writeLog so every message in this
     * class carries the same tag.
     */
    static void log(String msg){
        writeLog(msg);
    }

    private static void writeLog(String msg){
        com.common.common.utils.DebugFlags.log("FenriRexHelper", msg);
    }

    /**
     * Callback interface for fetch operations.
     */
    public interface FetchCallback {
        /**
         * @param code 1 success, 0 fail
         * @param msg description
         * @param key requested key(s)
         * @param result file content for a single fetch, JSON object of key to content for a batch fetch
         */
        void onResult(int code, String msg, String key, String result);
    }

    /**
     * Callback interface for upload/delete operations.
     */
    public interface OperationCallback {
        /**
         * @param code 1 success, 0 fail
         * @param msg description
         * @param key requested key(s)
         */
        void onResult(int code, String msg, String key);
    }

    /**
     * Download file from cdn by path and then decode & return content.
     */
    private static void downloadFile(String key, String path, final FetchCallback cb){
        // Uses the app-wide Volley queue, so the download runs asynchronously and this method
        // returns at once. The result reaches cb later, from either the error listener or
        // deliverResponse.
        RequestQueue queue = com.android.volley.VolleySingleton.getInstance(UserAppHelper.getApplication()).getRequestQueue();
        BizRequest<byte[]> fileRequest = new BizRequest<byte[]>(Request.Method.GET, "https://cdn-archive.cloudsave.example/"+path, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Stays 0 when the error carries no network response, so the log can tell an HTTP
                // failure from a connection-level one.
                int statusCode = 0;
                if (error != null && error.networkResponse != null) {
                    statusCode = error.networkResponse.statusCode;
                }
                // The caller only sees a failure with empty content; the status code is logged but
                // not passed back.
                cb.onResult(0, "get cloud archive fail, reason：download file fail", key, "");
                log("download file fail ："+"status code ："+statusCode);
            }
        }) {
            @Override
            public String getBizName() {
                return HostConstants.CDN_ARCHIVE.getBizName();
            }

            @Override
            protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
                // Passes the raw bytes through unchanged with cache headers built from the
                // response; all decoding is done in deliverResponse.
                return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
            }

            @Override
            protected void deliverResponse(byte[] response) {
                try {
                    // Decodes the bytes as UTF-8 and then URL-decodes the text, undoing the
                    // URLEncoder step in uploadData. For example, "a+b%26c" becomes "a b&c".
                    String content = new String(response, "utf-8");
                    try {
                        content = URLDecoder.decode(content, "UTF-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    log("download file content："+content);
                    cb.onResult(1, "get cloud archive success", key, content);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    cb.onResult(0, "get cloud archive fail, reason：download file fail", key, "");
                }
            }
        };
        // The flag is set before the request is queued, so it is already in place when the queue
        // dispatches the request.
        fileRequest.setCallbackOnThread(true);
        queue.add(fileRequest);
    }

    /**
     * Public API: upload data.
     *
     * @param key data key
     * @param value data content
     */
    public static void uploadData(final String key, String value, final OperationCallback cb){
        // The anonymous request reads this map in getParams when the request is built, not at this
        // point.
        Map<String, String> params = new HashMap<String, String>();
        try {
            // URL-encodes the value so that downloadFile can restore it exactly, e.g. "a b&c" is
            // sent as "a+b%26c". If encoding throws, the raw value is sent instead.
            value = URLEncoder.encode(value, "UTF-8");
        }catch (Exception e){
            e.printStackTrace();
        }
        params.put("dataKey", key);
        params.put("", value);
        params.put("", UserAppHelper.getRegionCode());
        params.put("deviceId", DevicesUtils.getDeviceId());
        VolleySingleton.getInstance(UserAppHelper.getApplication()).getRequestQueue()
                .add(new BizStringRequest(Request.Method.POST, "https://archive.cloudsave.example:8637/FenriRexServ/device/reportData",
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                // A null or empty body skips parsing and falls through to the
                                // failure callback at the bottom.
                                if(!TextUtils.isEmpty(response)){
                                    try {
                                        // decrypt response
                                        String result = CryptoUtils.decrypt(response, decryptKey, "0000000000000000");
                                        // The decrypted text is logged before parsing. Any code
                                        // other than exactly "0000", or a missing code, is
                                        // reported as a failure.
                                        log("upload cloud archive result ："+result);
                                        JSONObject obj = new JSONObject(result);
                                        if(obj.has("code") && TextUtils.equals("0000", obj.optString("code"))){
                                            cb.onResult(1, "upload cloud archive success", key);
                                        } else {
                                            cb.onResult(0, "upload cloud archive fail", key);
                                        }
                                        // Returning here keeps the fallback failure below from
                                        // firing a second time. An exception thrown by decrypt or
                                        // by the JSON parse skips this return, so the fallback
                                        // reports it.
                                        return;
                                    } catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                                cb.onResult(0, "upload cloud archive fail", key);
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // getMessage may return null, in which case the log line ends in
                                // "null"; the callback is unaffected.
                                log("upload cloud archive fail...>"+error.getMessage());
                                cb.onResult(0, "upload cloud archive fail", key);
                            }
                        }) {
                    @Override
                    public String getBizName() {
                        return HostConstants.FENRIREX.getBizName();
                    }

                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        // Despite its name, the map returned here supplies the request's form
                        // parameters, not HTTP headers.
                        Map<String, String> header = new HashMap<String, String>();
                        Gson gson = new Gson();
                        // The whole params map becomes one JSON string, e.g.
                        // {"dataKey":"slot1","deviceId":"…",…}. Key order follows the HashMap and
                        // is not fixed.
                        String timePara = gson.toJson(params);
                        header.put("", "1.1");
                        // The plain JSON is not sent itself. It goes through the native call with
                        // selector "3", and the output is encoded into ENCODE_DATA, which is sent
                        // next to a fixed "1.1" entry.
                        header.put("ENCODE_DATA", PriceFormatter.encode(UserAppEnv.getAppEnv().jniCall("3", timePara)));
                        // Logs the parameters before they are transformed, which helps debugging.
                        log("upload cloud archive params = ："+ timePara);
                        return header;
                    }

                    @Override
                    protected Response<String> parseNetworkResponse(NetworkResponse response) {
                        // If UTF-8 decoding failed, result stays null and a null success is
                        // delivered; onResponse treats that as empty and reports failure.
                        String result = null;
                        try {
                            result = new String(response.data, "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
                    }

                    @Override
                    protected boolean useFrameworkEncryption(){
                        return true;
                    }
                });
    }

    /**
     * Public API: fetch data by key.
     */
    public static void fetchData(final String key, final FetchCallback cb){
        // Unlike uploadData there is no value field; only the key, region code and device id are
        // sent.
        Map<String, String> params = new HashMap<String, String>();
        params.put("dataKey", key);
        params.put("", UserAppHelper.getRegionCode());
        params.put("deviceId", DevicesUtils.getDeviceId());
        VolleySingleton.getInstance(UserAppHelper.getApplication()).getRequestQueue()
                .add(new BizStringRequest(Request.Method.POST, "https://archive.cloudsave.example:8637/FenriRexServ/device/getData",
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                // An empty body is reported as "server interface fail" in the else
                                // branch. Parse errors and unexpected codes are reported as
                                // "unknow".
                                if(!TextUtils.isEmpty(response)){
                                    try {
                                        // decrypt response
                                        String result = CryptoUtils.decrypt(response, decryptKey, "0000000000000000");
                                        log("get cloud archive："+result);
                                        JSONObject obj = new JSONObject(result);
                                        if(obj.has("code")){
                                            // Three outcomes follow. "0000" with a path starts a
                                            // download. "0000" without a path, or code "-10",
                                            // succeeds with empty content. Any other code fails.
                                            if(TextUtils.equals("0000", obj.optString("code"))){
                                                // download file
                                                String downloadUrl = obj.optJSONObject("data").optString("downloadUrl");
                                                if(TextUtils.isEmpty(downloadUrl)){
                                                    cb.onResult(1, "get cloud archive success,data empty", key, "");
                                                    return;
                                                }
                                                // The final callback now comes from downloadFile
                                                // when the CDN request finishes, so none is made
                                                // here.
                                                downloadFile(key, downloadUrl, cb);
                                                return;
                                            } else if(TextUtils.equals("-10", obj.optString("code"))){
                                                cb.onResult(1, "get cloud archive success,data empty", key, "");
                                                return;
                                            }else {
                                                cb.onResult(0, "get cloud archive fail, reason：unknow", key, "");
                                                return;
                                            }
                                        }
                                        // Reached only when the decrypted JSON has no "code"
                                        // field.
                                        cb.onResult(0, "get cloud archive fail, reason：unknow", key, "");
                                    } catch (Exception e){
                                        e.printStackTrace();
                                        cb.onResult(0, "get cloud archive fail, reason：unknow", key, "");
                                    }
                                    // Ends the success-body path after the try/catch, so the
                                    // failure callback below runs only for an empty body.
                                    return;
                                } else {
                                    cb.onResult(0, "get cloud archive fail, reason：server interface fail", key, "");
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // A Volley error such as a timeout or an HTTP error status gets
                                // the same message as an empty body.
                                cb.onResult(0, "get cloud archive fail, reason：server interface fail", key, "");
                                log("get cloud archive fail ："+error.getMessage());
                            }
                        }) {
                    @Override
                    public String getBizName() {
                        return HostConstants.FENRIREX.getBizName();
                    }

                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> header = new HashMap<String, String>();
                        Gson gson = new Gson();
                        String timePara = gson.toJson(params);
                        header.put("", "1.1");
                        header.put("ENCODE_DATA", PriceFormatter.encode(UserAppEnv.getAppEnv().jniCall("3", timePara)));
                        log("get cloud archive params = ："+ timePara);
                        return header;
                    }

                    @Override
                    protected Response<String> parseNetworkResponse(NetworkResponse response) {
                        String result = null;
                        try {
                            result = new String(response.data, "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
                    }

                    @Override
                    protected boolean useFrameworkEncryption(){
                        return true;
                    }
                });
    }

    /**
     * Parse keys from comma-separated string, JSON array string, or JSON object string (uses its keys()).
     */
    private static java.util.List<String> parseKeys(String keysParam){
        // Always returns a new list, and an empty one for null or empty input. Keys come back
        // trimmed, non-empty and without duplicates, in first-seen order.
        java.util.ArrayList<String> keysList = new java.util.ArrayList<String>();
        if(keysParam == null || keysParam.isEmpty()){
            return keysList;
        }
        // Trimming lets input with leading whitespace before "[" or "{" still be parsed as JSON.
        String trimmed = keysParam.trim();
        try {
            if(trimmed.startsWith("[")){
                // Each array element is read through optString, so non-string elements become
                // text, e.g. [1,"a"] gives "1" and "a".
                JSONArray arr = new JSONArray(trimmed);
                for(int i=0;i<arr.length();i++){
                    String k = arr.optString(i);
                    addKey(keysList, k);
                }
                return keysList;
            }
            if(trimmed.startsWith("{")){
                // Only the object's names are used and its values are ignored, so {"a":1,"b":2}
                // gives a and b in the iterator's order.
                JSONObject o = new JSONObject(trimmed);
                Iterator<String> it = o.keys();
                while(it.hasNext()){
                    String k = it.next();
                    addKey(keysList, k);
                }
                return keysList;
            }
        } catch (Exception e){
            e.printStackTrace();
            // fallthrough to comma parsing on exception
        }
        // comma separated fallback
        String[] parts = trimmed.split(",");
        for(String p : parts){
            addKey(keysList, p);
        }
        return keysList;
    }

    /**
     * Adds the trimmed key if it is not empty and not already in the list.
     */
    private static void addKey(java.util.List<String> keysList, String key){
        // Ignores null and whitespace-only keys. contains is a linear scan, so duplicate checking
        // grows quadratically with the number of keys.
        if(key == null){
            return;
        }
        String t = key.trim();
        if(t.isEmpty()){
            return;
        }
        if(!keysList.contains(t)){
            keysList.add(t);
        }
    }

    /**
     * Join keys with comma for convenience output operations.
     */
    private static String joinKeys(Iterable<String> keys){
        // Puts a comma only between entries, so [a, b] gives "a,b" and an empty list gives "".
        // batchFetch uses this string as the callback key.
        StringBuilder sb = new StringBuilder();
        for(String k : keys){
            if(sb.length() > 0){
                sb.append(",");
            }
            sb.append(k);
        }
        return sb.toString();
    }

    /**
     * Public API: delete data by the given keys string; without keys the key field is left out of the request.
     */
    public static void deleteData(String dataKeys, final OperationCallback cb){
        Map<String, String> params = new HashMap<String, String>();
        // A null or empty dataKeys leaves the field out of the request rather than sending an
        // empty value.
        if(!TextUtils.isEmpty(dataKeys)){
            params.put("dataKeys", dataKeys);
        }
        params.put("", UserAppHelper.getRegionCode());
        params.put("deviceId", DevicesUtils.getDeviceId());
        VolleySingleton.getInstance(UserAppHelper.getApplication()).getRequestQueue()
                .add(new BizStringRequest(Request.Method.POST, "https://archive.cloudsave.example:8637/FenriRexServ/device/delData",
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                if(!TextUtils.isEmpty(response)){
                                    try {
                                        // decrypt response
                                        String result = CryptoUtils.decrypt(response, decryptKey, "0000000000000000");
                                        log("delete cloud archive result ："+result);
                                        JSONObject obj = new JSONObject(result);
                                        if(obj.has("code") && TextUtils.equals("0000", obj.optString("code"))){
                                            // The callback echoes dataKeys exactly as the caller
                                            // passed it, which may be null or untrimmed. No
                                            // parseKeys normalization is applied here.
                                            cb.onResult(1, "delete cloud archive success", dataKeys);
                                        } else {
                                            cb.onResult(0, "delete cloud archive fail", dataKeys);
                                        }
                                        return;
                                    } catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                                // Reached for an empty body or when decrypting or parsing the
                                // reply throws.
                                cb.onResult(0, "delete cloud archive fail", dataKeys);
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                log("delete cloud archive fail...>"+error.getMessage());
                                cb.onResult(0, "delete cloud archive fail", dataKeys);
                            }
                        }) {
                    @Override
                    public String getBizName() {
                        return HostConstants.FENRIREX.getBizName();
                    }

                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> header = new HashMap<String, String>();
                        Gson gson = new Gson();
                        String timePara = gson.toJson(params);
                        header.put("", "1.1");
                        header.put("ENCODE_DATA", PriceFormatter.encode(UserAppEnv.getAppEnv().jniCall("3", timePara)));
                        log("delete cloud archive params = ："+ timePara);
                        return header;
                    }

                    @Override
                    protected Response<String> parseNetworkResponse(NetworkResponse response) {
                        String result = null;
                        try {
                            result = new String(response.data, "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
                    }

                    @Override
                    protected boolean useFrameworkEncryption(){
                        return true;
                    }
                });
    }

    /**
     * Public API: batch fetch data by multiple keys.
     *
     * @param keysParam comma separated keys, or JSON array string, or JSON object string
     */
    public static void batchFetch(String keysParam, final FetchCallback cb){
        // Accepts comma-separated text, a JSON array or a JSON object, and reduces them all to one
        // deduplicated key list.
        final java.util.List<String> list = parseKeys(keysParam);
        // When no usable keys remain, the failure is reported synchronously with an empty key and
        // an empty JSON object, and no request is sent.
        if(list.isEmpty()){
            cb.onResult(0, "get cloud archive fail, reason：unknow", "", "{}");
            return;
        }
        // Built from the normalized list, so " a ,b,a" is reported as "a,b" in every callback for
        // this batch.
        final String combinedKeys = joinKeys(list);
        Map<String, Object> params = new HashMap<String, Object>();
        // request body keys list
        params.put("dataKeys", list);
        params.put("", UserAppHelper.getRegionCode());
        params.put("deviceId", DevicesUtils.getDeviceId());
        com.android.volley.RequestQueue queue = com.android.volley.VolleySingleton.getInstance(UserAppHelper.getApplication()).getRequestQueue();
        BizStringRequest req = new BizStringRequest(Request.Method.POST, "https://archive.cloudsave.example:8637/FenriRexServ/device/batchGetData",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if(!TextUtils.isEmpty(response)){
                            try {
                                String result = CryptoUtils.decrypt(response, decryptKey, "0000000000000000");
                                log("batch get cloud archive："+result);
                                JSONObject obj = new JSONObject(result);
                                if(obj.has("code")){
                                    if(TextUtils.equals("0000", obj.optString("code"))){
                                        // "data" is expected to map each key to its download path.
                                        // collectBatchResults makes the final callback, including
                                        // when data is missing.
                                        JSONObject dataObj = obj.optJSONObject("data");
                                        collectBatchResults(combinedKeys, list, dataObj, cb);
                                        return;
                                    } else {
                                        // Failure callbacks for a batch always carry "{}" as the
                                        // result, so callers can still parse it as JSON.
                                        cb.onResult(0, "get cloud archive fail, reason：unknow", combinedKeys, "{}");
                                        return;
                                    }
                                }
                                cb.onResult(0, "get cloud archive fail, reason：unknow", combinedKeys, "{}");
                            } catch (Exception e){
                                e.printStackTrace();
                                cb.onResult(0, "get cloud archive fail, reason：unknow", combinedKeys, "{}");
                            }
                        } else {
                            cb.onResult(0, "get cloud archive fail, reason：server interface fail", combinedKeys, "{}");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        cb.onResult(0, "get cloud archive fail, reason：server interface fail", combinedKeys, "{}");
                        log("batch get cloud archive fail ："+error.getMessage());
                    }
                }) {
            @Override
            public String getBizName() {
                return HostConstants.FENRIREX.getBizName();
            }
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> header = new HashMap<String, String>();
                String timePara = GsonHolder.GSON.toJson(params);
                header.put("", "1.1");
                header.put("ENCODE_DATA", PriceFormatter.encode(UserAppEnv.getAppEnv().jniCall("3", timePara)));
                log("batch get cloud archive params = ："+ timePara);
                return header;
            }
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String result = null;
                try {
                    result = new String(response.data, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
            }

            @Override
            protected boolean useFrameworkEncryption(){
                return true;
            }
        };
        // The flag is set before queuing, as in downloadFile.
        req.setCallbackOnThread(true);
        queue.add(req);
    }

    /**
     * Collect download results for batch fetch: keys without a download url count as empty,
     * the first failed download ends the batch, and the callback is invoked once.
     */
    private static void collectBatchResults(final String combinedKeys,
                                            final java.util.List<String> list,
                                            JSONObject dataObj,
                                            final FetchCallback cb){
        // completed, finished and resultJson are shared by this loop and by the download
        // callbacks, which may run on other threads, so every access is guarded by lock. The
        // one-element arrays let the anonymous callbacks change values captured as final.
        final int total = list.size();
        final Object lock = new Object();
        final int[] completed = new int[]{0};
        final boolean[] finished = new boolean[]{false};
        final JSONObject resultJson = new JSONObject();
        for(final String key : list){
            synchronized (lock){
                // Stops starting new downloads once an earlier failure has ended the batch; that
                // failure has already reached the caller.
                if(finished[0]){
                    return;
                }
            }
            // A missing data object or a missing entry makes the key count as empty instead of
            // failing the batch.
            String downloadUrl = dataObj == null ? "" : dataObj.optString(key);
            // Empty keys are stored as "" and counted at once. If every key is empty, the success
            // callback fires here, synchronously, inside the loop.
            if(TextUtils.isEmpty(downloadUrl)){
                synchronized (lock){
                    try {
                        resultJson.put(key, "");
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    completed[0]++;
                    // Example: keys a and b with data {"a":"p/a"}. b is stored as "" and completed
                    // becomes 1. When a's download succeeds, completed becomes 2, which equals
                    // total, so the caller receives {"a":"…","b":""}.
                    if(completed[0] == total && !finished[0]){
                        finished[0] = true;
                        cb.onResult(1, "get cloud archive success", combinedKeys, resultJson.toString());
                    }
                }
                continue;
            }
            // Each key gets its own CDN request. singleKey in the callback is the key passed here,
            // which downloadFile echoes back.
            downloadFile(key, downloadUrl, new FetchCallback() {
                @Override
                public void onResult(int code, String msg, String singleKey, String content) {
                    synchronized (lock){
                        // Once the batch has ended, later download results are dropped, so the
                        // caller gets at most one callback.
                        if(finished[0]){
                            return;
                        }
                        // The first failed download ends the batch. Content already collected is
                        // sent as the result, but the code is 0.
                        if(code != 1){
                            finished[0] = true;
                            log("batch download file fail, key = "+singleKey+", stop waiting others");
                            cb.onResult(0, "get cloud archive fail, reason：download file fail", combinedKeys, resultJson.toString());
                            return;
                        }
                        try {
                            // A null content is stored as "" so that every finished key appears in
                            // the result object.
                            resultJson.put(singleKey, content == null ? "" : content);
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                        completed[0]++;
                        // Only the callback that brings the count up to total reports success.
                        // Since the count is changed only under lock, exactly one caller reaches
                        // it.
                        if(completed[0] == total){
                            finished[0] = true;
                            cb.onResult(1, "get cloud archive success", combinedKeys, resultJson.toString());
                        }
                    }
                }
            });
        }
    }
}
