/*
 * Mutable settings for one ad request: placement code id, template view size, a native-click flag,
 * a bid token, the request source and two further string ids. Setters return this so calls can be
 * chained. Most setters turn null input into an empty string, while setAdSource keeps its previous
 * value on empty input. The fields are public, so values assigned directly skip these checks. The
 * static extractSuffix helper returns the text after the last underscore of a string.
 */
package com.alsatro.sdk.ads.config;

import android.text.TextUtils;

import com.alsatro.sdk.device.AdLogger;

public class BXAdConfig {

    /**
     * 广告位 id
     */
    public String codeId = "";
    /**
     * 模板宽度
     */
    public int templateWidth = 0;
    /**
     * 模板高度
     */
    public int templateHeight = 0;
    /**
     * 关闭native view点击事件
     */
    public boolean closeNativeViewClick = false;

    public String gpid = "";

    public String tid = "";
    /**
     * 广告请求来源
     */
    public String adSource = "bluex";
    /**
     * bid token
     */
    public String bidToken = "";

    /**
     * 设置广告位 id，为空时置为空串
     *
     * @param codeId 广告位 id
     * @return 当前配置
     */
    public BXAdConfig setCodeId(String codeId) {
        // TextUtils.isEmpty treats null and "" alike, so both store "".
        this.codeId = TextUtils.isEmpty(codeId) ? "" : codeId;
        return this;
    }

    /**
     * 是否拦截点击事件，默认false
     */
    public BXAdConfig setCloseNativeViewClick(boolean closeNativeViewClick) {
        this.closeNativeViewClick = closeNativeViewClick;
        return this;
    }

    public BXAdConfig setGpid(String gpid) {
        // Only null is replaced; an empty string is stored as given.
        this.gpid = gpid == null ? "" : gpid;
        return this;
    }

    public BXAdConfig setTid(String tid) {
        this.tid = tid == null ? "" : tid;
        return this;
    }

    /**
     * 设置 bid token
     */
    public BXAdConfig setBidToken(String bidToken) {
        // After this setter, hasBidToken is false for both null and "".
        this.bidToken = bidToken == null ? "" : bidToken;
        return this;
    }



    /**
     * 设置模板广告大小
     *
     * @param viewWidth  宽度
     * @param viewHeight 高度
     * @return 当前配置
     */
    public BXAdConfig setTemplateViewSize(int viewWidth, int viewHeight) {
        // Logs first, then stores both values unchecked, so zero or negative sizes are kept as
        // passed.
        AdLogger.logInfo("设置模板尺寸,viewWidth = " + viewWidth + " , viewHeight = " + viewHeight);
        this.templateWidth = viewWidth;
        this.templateHeight = viewHeight;
        return this;
    }

    public String getCodeId() {
        return codeId;
    }

    public int getTemplateWidth() {
        return templateWidth;
    }

    public int getTemplateHeight() {
        return templateHeight;
    }

    public boolean isCloseNativeViewClick() {
        return closeNativeViewClick;
    }


    public String getGpid() {
        return gpid;
    }

    public String getTid() {return tid;}

    /**
     * 获取广告来源
     *
     * @return 广告来源
     */
    public String getAdSource() {
        return adSource;
    }

    /**
     * 设置广告来源，为空时保持原值
     *
     * @param source 广告来源
     */
    public final void setAdSource(String source) {
        // Unlike the other setters, empty or null input keeps the current value, which starts as
        // "bluex", instead of clearing it.
        this.adSource = TextUtils.isEmpty(source) ? this.adSource : source;
    }

    /**
     * 从给定字符串中获取指定的后缀
     *
     * @param str 需要被提取的字符串
     * @return 提取出的后缀字符串，如果未提取到，则为null
     */
    public static String extractSuffix(String str) {
        // 检查输入字符串是否为空或null
        if (str == null || str.isEmpty()) {
            return null;
        }

        // 查找最后一个"_"的位置
        int lastIndex = str.lastIndexOf('_');
        // Needs an underscore that is not the last character: "abc_def" gives lastIndex 3 < 6 and
        // returns "def"; "abc_" gives 3, which is not < 3, so null; "abc" gives -1, so null.
        if (lastIndex >= 0 && lastIndex < str.length() - 1) {
            // 提取最后一个"_"之后的子字符串作为后缀
            String suffix = str.substring(lastIndex + 1);
            // 检查提取出的后缀是否非空
            return suffix.isEmpty() ? null : suffix;
        } else {
            // 如果未找到"_"或最后一个"_"位于字符串末尾，则无有效后缀可提取
            return null;
        }
    }

    /**
     * 是否传递了 bid token
     *
     * @return 是否传递 bid token true-传递了，false-未传递
     */
    public boolean hasBidToken() {
        // The null check covers the public field being set to null directly, bypassing
        // setBidToken.
        return bidToken != null && !bidToken.isEmpty();
    }

    /**
     * 获取bid token
     *
     * @return bid token
     */
    public String getBidToken() {
        return bidToken;
    }

}
