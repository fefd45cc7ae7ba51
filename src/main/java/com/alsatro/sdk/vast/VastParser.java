/*
 * Parses VAST XML with an XmlPullParser, either asynchronously with listener callbacks or
 * synchronously by returning the VAST object. Each start tag goes through parseTag, which offers
 * it to VastCommonParser, then the wrapper resolver, then the inline parser, stopping at the first
 * that takes it. Both loops keep the same state: the VAST being built, the creatives list, and a
 * tracking-events index that rises at each TrackingEvents end tag, while the inline parser's
 * verification flag is cleared at each Verification end tag. The async path also decides at the
 * VAST end tag whether to deliver an inline ad, follow a wrapper or report an error.
 */
package com.alsatro.sdk.vast;

import android.text.TextUtils;
import android.util.Xml;

import com.alsatro.sdk.adlistener.VastLoadListener;
import com.alsatro.sdk.device.AdLogger;
import com.alsatro.sdk.ads.bean.VAST;
import com.alsatro.sdk.common.core.PlatformSdk;
import com.alsatro.sdk.common.error.BxErrorCode;
import com.alsatro.sdk.common.error.InnerError;
import com.alsatro.sdk.log.CrashMessages;
import com.alsatro.sdk.log.ErrorLogger;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class VastParser {

    // VAST 解析单例对象
    public static VastParser instance = null;

    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static VastParser getInstance() {
        if (instance == null) {
            instance = new VastParser();
        }
        return instance;
    }


    // vast解析主方法
    public final List<VAST.Ad.InLine.Creatives.Creative>  parseTag(XmlPullParser parser, VAST vast, List<VAST.Ad.InLine.Creatives.Creative> creatives,
                                                              int trackingEventIndex, String name,
                                                              VastInLineParser vastInLineParser,
                                                              VastWrapperResolver vastWrapperResolver) {
        // Every branch returns the list it was given, so the caller's reassignment keeps the same
        // list object.
        if (VastCommonParser.parseCommonTag(parser, vast, name)) {
            // 解析公共节点完成
            return creatives;
        }
        else if (vastWrapperResolver.parseWrapperElement(parser, vast, name)) {
            // 解析vast wrapper完成
            return creatives;
        }

        // 解析 VAST Inline
        vastInLineParser.parseTag(parser, vast, creatives, trackingEventIndex, name);
        return creatives;
    }


    /**
     * Empty input is reported to the listener at once on the calling thread; every other outcome
     * is posted to the main thread after parsing on the SDK's main executor. The listener may be
     * null, and each callback checks it.
     */
    public void parseVastAsync(final String vastXml, final VastLoadListener listener) {

        if (TextUtils.isEmpty(vastXml)) {
            AdLogger.logError("VAST数据为空");
            if(listener!=null){
                // 解析失败
                listener.onError(InnerError.fromErrorCodeWithMessage(BxErrorCode.PARAM_MISSING,"VAST源数据为空"));
            }
            return;
        }
        PlatformSdk.getMainExecutor().submit(new Runnable() {
            @Override
            public void run() {
                // 解析中转数据
                VAST vast = null;
                List<VAST.Ad.InLine.Creatives.Creative> creatives = null;
                int currentEventIndex = 0;

                // Parsing state lives inside the task, so each call gets its own VAST, creatives
                // list, index and sub-parsers.
                VastInLineParser vastInLineParser=new VastInLineParser();
                VastWrapperResolver vastWrapperResolver=new VastWrapperResolver(VastParser.this);
                try {
                    // 启动解析流程
                    XmlPullParser parser = Xml.newPullParser();
                    // 设置输入工具
                    parser.setInput(new StringReader(vastXml));

                    // 开始解析拿到一个类型
                    int eventType = parser.getEventType();
                    while (eventType != XmlPullParser.END_DOCUMENT) {
                        // 根据不同的事件类型解析标签
                        String name = parser.getName();
                        switch (eventType) {
                            // The pull parser starts at START_DOCUMENT, so this case runs before
                            // any tag and the VAST object exists by the first START_TAG.
                            case XmlPullParser.START_DOCUMENT: // 文档开始第一次进入,可初始化数据
                                vast = new VAST();
                                creatives = new ArrayList<>();
                                vastInLineParser.reset();
                                currentEventIndex = 0;
                                break;
                            case XmlPullParser.START_TAG: // 进入标签了

                                // currentEventIndex tells the inline parser which TrackingEvents
                                // block a tag belongs to: tags in the first block see 0, tags
                                // after its end tag see 1, and so on.
                                creatives = parseTag(parser,vast,creatives,currentEventIndex,name,vastInLineParser,vastWrapperResolver);
                                break;
                            case XmlPullParser.END_TAG: // 结束标签

                                // VAST 根节点结束
                                if (VastCommonParser.matchesTag(name, "VAST")) {
                                    // XML解析完成
                                    if (vast != null) {
                                        AdLogger.logInfoLong("VAST数据解析完成: ", vast.toString());
                                        // 初步解析出的是VAST, 不一定是 InLine / Wrapper

                                        VAST.Ad ad = vast.getAd();
                                        // An inline ad wins over a wrapper, and a wrapper is
                                        // followed only with a non-empty VASTAdTagURI; returning
                                        // in either case ends the task without reading more XML.
                                        if ( ad != null) {
                                            // 判断是否存在 InLine数据
                                            VAST.Ad.InLine inLine = ad.getInLine();
                                            if (inLine != null) {
                                                // 主线程回调解析完成
                                                PlatformSdk.MainHandlerHolder.getHandler().post(new Runnable(){
                                                    @Override
                                                    public void run() {
                                                        if(listener!=null){
                                                            listener.onAdReceived(inLine);
                                                        }
                                                    }
                                                });
                                                // 解析结束
                                                return;
                                            }
                                            VAST.Ad.Wrapper wrapper = ad.getWrapper();
                                            if (wrapper != null && !TextUtils.isEmpty(wrapper.getVastAdTagURI())) {
                                                // 执行Wrapper节点下的解析
                                                vastWrapperResolver.resolveWrapper(wrapper, new ArrayList<>(), 0, listener);

                                                return;
                                            }
                                        }
                                    }

                                    // Reached when the VAST has no Ad, or an Ad with neither an
                                    // InLine nor a wrapper with a tag URI.
                                    PlatformSdk.MainHandlerHolder.getHandler().post(new Runnable(){
                                        @Override
                                        public void run() {
                                            if(listener!=null){
                                                listener.onError(InnerError.fromErrorCodeWithMessage(BxErrorCode.AD_LOAD_FAILED,"广告数据解析为空"));
                                            }
                                        }
                                    });
                                }
                                // 跟踪事件节点结束
                                else if (VastCommonParser.matchesTag(name, "TrackingEvents")) {
                                    currentEventIndex++;
                                }
                                // Verification结束标签
                                else if (VastCommonParser.matchesTag(name, "Verification")){
                                    vastInLineParser.verificationFound =false;
                                }
                                break;
                        }
                        eventType = parser.next();
                    }
                } catch (Throwable throwable) {
                    // 解析失败
                    // 解析异常
                    ErrorLogger.log("VAST解析异常: ", throwable);
                    // The message is built before posting so the runnable captures a final local
                    // string.
                    final String errMessage = CrashMessages.format("VAST解析异常: ", throwable);
                    PlatformSdk.MainHandlerHolder.getHandler().post(new Runnable(){
                        @Override
                        public void run() {
                            if(listener!=null){
                                listener.onError(InnerError.fromErrorCodeWithMessage(BxErrorCode.HTTP_RESPONSE_PARSE_FAILED,errMessage));
                            }
                        }
                    });
                }
            }
        });

    }



        /**
         * 同步解析VAST XML数据
         *
         * @param vastXml VAST XML字符串
         * @return 解析后的VAST对象
         */
    public VAST parseVast(String vastXml) {
        // Runs the same loop on the calling thread but follows no wrappers: it returns the VAST at
        // the VAST end tag whatever it holds. It returns null for empty input, after any exception
        // (which is logged), or when the document ends without a VAST end tag.
        if (TextUtils.isEmpty(vastXml)) {
            AdLogger.logError("VAST数据为空");
            return null;
        }

        try {
            VastInLineParser vastInLineParser = new VastInLineParser();
            VastWrapperResolver vastWrapperResolver = new VastWrapperResolver(this);

            // 启动解析流程
            XmlPullParser parser = Xml.newPullParser();
            // 设置输入工具
            parser.setInput(new StringReader(vastXml));

            // 开始解析拿到一个类型
            int eventType = parser.getEventType();
            // 解析中转数据
            List<VAST.Ad.InLine.Creatives.Creative> creatives = null;
            VAST vast = null;
            int currentEventIndex = 0;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // 根据不同的事件类型解析标签
                String name = parser.getName();
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT: // 文档开始第一次进入,可初始化数据
                        vast = new VAST();
                        creatives = new ArrayList<>();
                        vastInLineParser.reset();
                        currentEventIndex = 0;
                        break;
                    case XmlPullParser.START_TAG: // 进入标签了

                        creatives = parseTag(parser, vast, creatives, currentEventIndex, name, vastInLineParser, vastWrapperResolver);
                        break;
                    case XmlPullParser.END_TAG: // 结束标签

                        // VAST 根节点结束
                        if (VastCommonParser.matchesTag(name, "VAST")) {
                            // XML解析完成
                            return vast;

                        }
                        // 跟踪事件节点结束
                        else if (VastCommonParser.matchesTag(name, "TrackingEvents")) {
                            currentEventIndex++;
                        }
                        // Verification结束标签
                        else if (VastCommonParser.matchesTag(name, "Verification")){
                            vastInLineParser.verificationFound =false;
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (Throwable throwable) {
            // 解析异常
           ErrorLogger.log("VAST同步解析异常: ", throwable);
        }
        return null;
    }

}
