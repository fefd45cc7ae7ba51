/*
 * Handles VAST Wrapper ads in two stages. While the main XML parser walks a document,
 * parseWrapperElement records the Wrapper node, its tag URI and its error URLs on the current
 * VAST's Ad. resolveWrapper then fetches that URI, parses the reply with the shared VastParser,
 * and either delivers an InLine or follows the next Wrapper. Impression URLs from every wrapper
 * level collect in one caller-supplied list, which is put in front of the InLine's own impressions
 * before delivery. The Wrapper element must be handled before its children, because the URI and
 * Error branches only write into a wrapper that already exists.
 */
package com.alsatro.sdk.vast;

import android.text.TextUtils;

import com.alsatro.sdk.adlistener.VastLoadListener;
import com.alsatro.sdk.ads.bean.VAST;
import com.alsatro.sdk.common.core.PlatformSdk;
import com.alsatro.sdk.common.error.BxErrorCode;
import com.alsatro.sdk.common.error.InnerError;
import com.alsatro.sdk.device.AdLogger;
import com.alsatro.sdk.http.HttpCallback;
import com.alsatro.sdk.http.HttpClient;
import com.alsatro.sdk.log.ErrorLogger;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * VAST Wrapper 解析器
 * <p>
 * Wrapper元素中会有 VASTAdTagURI ，这个时候我们就需要去向这个URI请求获取新的VAST。暂时支持最大5层嵌套。
 */
public class VastWrapperResolver {

    /**
     * Parser used by resolveWrapper to turn each downloaded wrapper response into a VAST object;
     * it is set once in the constructor.
     */
    public final VastParser vastParser;

    /**
     * 构造 VAST Wrapper解析器
     *
     * @param vastParser 用于递归解析下层 VAST 的解析器
     */
    public VastWrapperResolver(VastParser vastParser) {
        this.vastParser = vastParser;
    }

    /**
     * 解析VAST中的Wrapper节点
     *
     * @param parser    主parser
     * @param currentVast 上层VAST
     * @param name        标签名
     * @return true为已处理、否则为未处理
     */
    public boolean parseWrapperElement(XmlPullParser parser, VAST currentVast, String name) {
        try {
            // Attaches a new empty Wrapper to the Ad returned by VastCommonParser.getAd and
            // replaces any earlier one; returning true tells the caller the tag is consumed.
            if (VastCommonParser.matchesTag(name, "Wrapper")) {
                VastCommonParser.getAd(currentVast).setWrapper(new VAST.Ad.Wrapper());
                return true;
            } else if (VastCommonParser.matchesTag(name, "VASTAdTagURI")) {
                VAST.Ad.Wrapper wrapper = VastCommonParser.getWrapper(currentVast);
                if (wrapper != null) {
                    try {
                        String uri;
                        // Steps one event forward to see whether the tag has content: text or
                        // CDATA is read directly, while an immediate END_TAG (an empty element)
                        // becomes an empty string that resolveWrapper later rejects.
                        int nextType = parser.next();
                        if (nextType == XmlPullParser.TEXT || nextType == XmlPullParser.CDSECT) {
                            uri = parser.getText();
                        } else if (nextType == XmlPullParser.END_TAG) {
                            // 如果遇到的是结束标签，说明标签为空，跳过
                            uri = "";
                        } else {
                            uri = parser.nextText();
                        }
                        // Trims whitespace and line breaks that often surround a URI written
                        // inside CDATA.
                        wrapper.setVastAdTagURI(uri != null ? uri.trim() : uri);
                    } catch (Throwable e) {
                        AdLogger.logError("解析 VASTAdTagURI 异常: " + e);
                    }
                }
                // Returns true even when no wrapper exists yet, so the tag is treated as handled
                // either way.
                return true;
            } else if (VastCommonParser.matchesTag(name, "Error")) {
                VAST.Ad.Wrapper wrapper = VastCommonParser.getWrapper(currentVast);
                if (wrapper != null) {
                    // Newlines are removed everywhere, not only at the ends, so a URL split across
                    // lines is joined back together.
                    String errorUrl = parser.nextText();
                    errorUrl = errorUrl.replace("\n", "").trim();
                    wrapper.addError(errorUrl);
                }
                return true;
            }
        } catch (Throwable e) {
            ErrorLogger.log("VASTWrapperParser 解析数据异常 : ", e);
        }
        // False means the tag is not one of Wrapper, VASTAdTagURI or Error, or an exception was
        // logged above, leaving the tag to other handlers.
        return false;
    }

    /**
     * 解析 Wrapper 层级，递归拉取直到 InLine 或达到最大层数
     *
     * @param wrapper      Wrapper 对象
     * @param impressions  累计的 impression 列表
     * @param depth        当前递归深度，最大 5 层
     * @param listener     视频解析结果监听器
     */
    public void resolveWrapper(VAST.Ad.Wrapper wrapper, List<String> impressions, int depth, VastLoadListener listener) {
        // A caller starting at depth 0 can follow at most five wrapper levels (depths 0 to 4); a
        // sixth level fails here before any fetch.
        if (depth >= 5) {
            AdLogger.logError("VAST Wrapper 递归深度超过限制（5层）");
            if (listener != null) {
                InnerError error = InnerError.fromErrorCodeWithMessage(
                        BxErrorCode.AD_LOAD_FAILED,
                        "VAST Wrapper 递归深度超过限制"
                );
                listener.onError(error);
            }
            return;
        }

        // This level's impressions are added before the URI check, so the shared list grows even
        // when this level then fails.
        if (wrapper.getImpList() != null) {
            impressions.addAll(wrapper.getImpList());
        }

        String vastAdTagUri = wrapper.getVastAdTagURI();
        if (TextUtils.isEmpty(vastAdTagUri)) {
            AdLogger.logError("VAST Wrapper VASTAdTagURI 为空");
            if (listener != null) {
                InnerError error = InnerError.fromErrorCodeWithMessage(
                        BxErrorCode.AD_LOAD_FAILED,
                        "VAST Wrapper VASTAdTagURI 为空"
                );
                listener.onError(error);
            }
            return;
        }

        AdLogger.logInfo("VAST Wrapper 递归解析，深度: " + depth + ", URI: " + vastAdTagUri);

        // The fetch is asynchronous, so this method returns at once and every outcome reaches the
        // listener from the HTTP callback.
        HttpClient.InstanceHolder.getInstance().fetch(vastAdTagUri, new HttpCallback() {
            @Override
            public void onSuccess(byte[] data) {
                try {
                    // The body is always decoded as UTF-8, whatever the response declares.
                    String xmlStr = new String(data, "UTF-8");
                    AdLogger.logInfo("VAST Wrapper 下载成功，深度: " + depth);

                    VAST subVast = vastParser.parseVast(xmlStr);
                    // An InLine wins even if the same Ad also carries a Wrapper, which ends the
                    // chain.
                    if (subVast != null && subVast.getAd() != null) {
                        VAST.Ad ad = subVast.getAd();
                        VAST.Ad.InLine inLine = ad.getInLine();
                        if (inLine != null) {
                            mergeImpressions(inLine, impressions);
                            // Only success is posted to the main handler; the error paths below
                            // call the listener directly on the callback's thread.
                            PlatformSdk.MainHandlerHolder.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onAdReceived(inLine);
                                    }
                                }
                            });
                            return;
                        }

                        // 如果子 VAST 也是 Wrapper，继续递归解析
                        VAST.Ad.Wrapper subWrapper = ad.getWrapper();
                        // A nested wrapper with an empty URI is not followed and falls through to
                        // the failure report below.
                        if (subWrapper != null && !TextUtils.isEmpty(subWrapper.getVastAdTagURI())) {
                            resolveWrapper(subWrapper, impressions, depth + 1, listener);
                            return;
                        }
                    }

                    // 解析失败：既没有 InLine 也没有有效 Wrapper
                    if (listener != null) {
                        InnerError error = InnerError.fromErrorCodeWithMessage(
                                BxErrorCode.AD_LOAD_FAILED,
                                "VAST Wrapper 解析失败，深度: " + depth
                        );
                        listener.onError(error);
                    }
                } catch (Throwable e) {
                    // Exceptions are reported as HTTP_RESPONSE_PARSE_FAILED, while a response with
                    // neither InLine nor usable Wrapper is reported as AD_LOAD_FAILED.
                    AdLogger.logError("VAST Wrapper 解析异常，深度: " + depth + ", 异常: " + e);
                    if (listener != null) {
                        InnerError error = InnerError.fromErrorCodeWithMessage(
                                BxErrorCode.HTTP_RESPONSE_PARSE_FAILED,
                                "VAST Wrapper 解析异常: " + e.getMessage()
                        ).withCause(e);
                        listener.onError(error);
                    }
                }
            }

            // Network errors reach the listener unchanged, without being wrapped in a new error.
            @Override
            public void onError(InnerError error) {
                AdLogger.logError("VAST Wrapper 下载失败，深度: " + depth + ", 错误: " + error.getMessage());
                if (listener != null) {
                    listener.onError(error);
                }
            }
        });
    }

    /**
     * Puts the wrapper impressions first: wrapper [a, b] and inline [c] give [a, b, c]. The merged
     * copy is built before the inline list is cleared, so its old entries survive. An empty
     * wrapper list leaves the inline list as it is.
     */
    public final void mergeImpressions(VAST.Ad.InLine inLine, List<String> wrapImpressions) {
        if (inLine != null && wrapImpressions != null && !wrapImpressions.isEmpty()) {
            List<String> merged = new ArrayList<>(wrapImpressions);
            if (inLine.getImpList() != null) {
                merged.addAll(inLine.getImpList());
            }
            inLine.getImpList().clear();
            inLine.getImpList().addAll(merged);
            AdLogger.logInfo("合并 Wrapper Impression，总数: " + merged.size());
        }
    }
}
