/*
 * Sends text or image content to a remote sensitive-word check and returns the JSON reply through
 * a callback. checkThirdSensitiveInfo answers at once when offline, when input is empty or when
 * the type is unknown. Otherwise it builds a parameter map with the channel id, the cached lexicon
 * flag, an optional scene and the content. requestSensitiveCheck posts that map on the shared
 * Volley queue. getParams serialises the map with Gson and passes it through a native call and an
 * encoder into ENCODE_DATA. A non-empty reply is decrypted before it reaches the callback, and
 * network errors become "{}".
 */
package app.sensitive;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.BizStringRequest;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.HttpHeaderParser;
import com.common.common.AppType;
import com.common.common.HostConstants;
import com.common.common.PayConstantReader;
import com.common.common.ShowModeManager;
import com.common.common.UserAppEnv;
import com.common.common.net.NetState;
import com.common.common.utils.CryptoUtils;
import com.common.common.utils.DebugFlags;
import com.common.common.utils.PriceFormatter;
import com.common.common.utils.ResultCallback;
import com.common.common.utils.UnionIdUtils;
import com.common.route.sensitiveword.SensitiveWordProvider;
import com.google.gson.Gson;

import codec.ByteStringDecoder;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class SensitiveWordChecker implements SensitiveWordProvider {

    public static final String ENCRYPTION_KEY = ByteStringDecoder.decode(new byte[]{}, new byte[]{});

    private static final String DOMAIN = "https://api.example:8632";
    /**
     * Computed on the first check and reused for later ones: "1" when the BANHAO_PROJECT constant
     * is true, "0" otherwise.
     */
    private String lexicon;

    private void logDebug(String msg) {
        DebugFlags.log("Sensitive-online", msg);
    }

    /**
     * SDK builds use the union id derived from the context; other app types use the app key held
     * by the UnionIdUtils singleton.
     */
    private String getChannelId() {

        if (AppType.SDK.equals(ShowModeManager.getAppType())) {

            return UnionIdUtils.getUnionId(ShowModeManager.getContext());
        } else {

            return UnionIdUtils.getInstance().getUmengAppKey();
        }
    }

    /**
     * 发起检测请求
     *
     * @param uri
     * @param params
     * @param callBack
     */
    private void requestSensitiveCheck(String uri, final Map<String, String> params, final ResultCallback<String> callBack) {

        logDebug("getSensitiveWordByUrl：" + DOMAIN + uri);

        // Requests go through the process-wide queue from VolleySingleton.
        RequestQueue mQueue = VolleySingleton.getInstance(ShowModeManager.getContext()).getRequestQueue();
        Request<String> request = new BizStringRequest(Request.Method.POST, DOMAIN + uri, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                // Decryption runs only for a non-empty body; if it throws, the undecrypted text is
                // passed to the callback unchanged.
                if (!TextUtils.isEmpty(response)) {
                    try {// 解密 data
                        String key = ByteStringDecoder.decode(new byte[]{}, new byte[]{});
                        String iv = "0000000000000000";
                        response = CryptoUtils.decrypt(response, key, iv);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                logDebug("" + response);
                callBack.onResult(response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                logDebug("" + error);
                // Errors reach the caller as an empty JSON object rather than as an exception.
                if (error != null) {
                    error.printStackTrace();
                    callBack.onResult("{}");
                }
            }
        }) {

            @Override
            public String getBizName() {

                return HostConstants.SENSITIVEWORDSERV.getBizName();
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                // The whole parameter map travels as one JSON string, which is transformed by
                // native call "3" and then encoded into the ENCODE_DATA field.
                String paramsStr = new Gson().toJson(params);
                logDebug("" + paramsStr);

                Map<String, String> paramenterMap = new HashMap<>();

                String random = "";
                String VERSION = "2.2";

                paramenterMap.put(random, VERSION);
                paramenterMap.put("ENCODE_DATA", PriceFormatter.encode
                        (UserAppEnv.getAppEnv().jniCall(
                                "3"
                                , paramsStr)));

                logDebug("" + PriceFormatter.encode(
                        UserAppEnv.getAppEnv().jniCall(
                                "3"
                                , paramsStr)));
                return paramenterMap;
            }

            @Override
            public boolean isUseApiSix() {

                return true;
            }

            // The body is decoded as UTF-8 and cache headers come from the response; an
            // unsupported-encoding failure yields a null body.
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {

                String parsed;
                try {
                    parsed = new String(response.data, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    parsed = null;
                }
                return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
            }

            @Override
            protected boolean useFrameworkEncryption() {
                return true;
            }
        };

        // The tag lets every request of this checker be cancelled together with the queue's
        // cancelAll.
        request.setTag("SensitiverWordThread");
        mQueue.add(request);
    }

    /**
     * 默认请求结果
     */
    private String defaultResponse() {
        // Returned without any request when the device is offline; it reports success with
        // levelFlag false.
        return "{\"code\":\"200\",\"msg\":\"success\",\"data\":{\"levelFlag\":false,\"requestId\":\"\"}}\n";
    }

    @Override
    public void checkThirdSensitiveInfo(int type, String checkInfo, String scene, ResultCallback<String> resultCallback) {

        // Connectivity is checked first, so offline calls get the default response even for empty
        // input.
        if (!NetState.getInstance().isConnected(ShowModeManager.getContext())) {
            resultCallback.onResult(defaultResponse());
            return;
        }

        logDebug("三方敏感词检测: type = " + type + " ,checkInfo = " + checkInfo + " ,scene = " + scene);
        if (TextUtils.isEmpty(checkInfo)) {
            logDebug("");
            resultCallback.onResult("{}");
            return;
        }
        // The lexicon is looked up only while it is still empty.
        if (TextUtils.isEmpty(lexicon)) {
            boolean trial = PayConstantReader.getBooleanConstant("BANHAO_PROJECT", false);
            logDebug("" + trial);
            lexicon = trial ? "1" : "0";
        }
        Map<String, String> params = new HashMap<>(5);

        params.put("", getChannelId());

        params.put("lexicon", lexicon);

        // scene is sent only when it is non-empty.
        if (!TextUtils.isEmpty(scene)) {
            params.put("scene", scene);
        }

        // Type 1 sends checkInfo as text and type 2 sends it as img to a separate endpoint; any
        // other type answers "{}" without a request.
        if (type == 1) {
            params.put("text", checkInfo);
            requestSensitiveCheck("/sensitive/v1/text/check", params, resultCallback);
        } else if (type == 2) {
            params.put("img", checkInfo);
            requestSensitiveCheck("/sensitive/v1/image/check", params, resultCallback);
        } else {
            logDebug("");
            resultCallback.onResult("{}");
        }
    }

    @Override
    public void init() {

    }
}
