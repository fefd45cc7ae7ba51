/*
 * Picks, stores and reports the app's distribution channel and region. Channel and region settings
 * come from manifest meta-data and are cached in fields. The first channel choice is random:
 * uniform across "|"-separated entries, or weighted when entries carry ":weight". That choice is
 * written to shared preferences so later calls return the same value. The region comes from
 * matching the device id's ending against "suffix:region" pairs, and is also persisted.
 * init(Context) should run before anything that reads preferences through the context field; in
 * debug mode it also lets marker files in a test directory force the channel slot and region.
 */
package com.common.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import codec.ByteStringDecoder;
import com.common.common.AppConfig2;
import com.common.common.AppType;
import com.common.common.Channel;
import com.common.common.MarketChannels;
import com.common.common.PayConstantReader;
import com.common.common.UserAppHelper;
import appinfo.PackageInfoReader;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * Lazily created singleton, so every cache field below is shared by all callers through the one
 * instance.
 */
public class ChannelUtil {

    /**
     * volatile is what makes the double-checked locking in getInstance publish a fully constructed
     * object to other threads.
     */
    private static volatile ChannelUtil instance;

    /**
     * Assigned only by init; preference reads and writes that pass this field run with null until
     * init has been called.
     */
    private Context context;
    private String channel;
    private final static String sdkKeyOne = ByteStringDecoder.decode(new byte[]{}, new byte[]{});
    private final static String sdkKeyTwo = ByteStringDecoder.decode(new byte[]{}, new byte[]{});
    private final static String sdkKeyThree = ByteStringDecoder.decode(new byte[]{}, new byte[]{});
    private final static String sdkKeyFour = ByteStringDecoder.decode(new byte[]{}, new byte[]{});

    /**
     * These keys name both manifest meta-data entries and preference entries; they are static and
     * non-final because the constructor swaps four of them for the SDK app type, which changes
     * them for every later use.
     */
    private static String channelGroupKey = "CHANNEL_GROUP";
    private static String umengChannelKey = "UMENG_CHANNEL";
    private static String appChannelKey = ByteStringDecoder.decode(new byte[]{}, new byte[]{});
    private static String channelIdKey = "UMENG_CHANNEL_ID";
    private static String channelAdIdKey = "UMENG_CHANNEL_AD_ID";
    private static final Pattern emptyPattern = Pattern.compile("");
    /**
     * Set only by initFromFiles in debug mode; getChannel returns it ahead of any stored or
     * randomly chosen channel.
     */
    private String detectedChannel;
    /**
     * Debug-mode region chosen by a marker file; fetchRegion returns it before consulting
     * preferences.
     */
    private String regionOverride;
    private String regionCache;
    private String firstChannelCache;
    private String channelIdCache;
    private String channelCode;
    private String groupCache;
    private String groupMetaCache;
    /**
     * Starts empty so the first getChannelMeta call reads the manifest; an empty result leaves it
     * empty and the manifest is read again on the next call.
     */
    @Nullable
    private String channelMetaCache = "";
    private String appChannelCache = "";
    private String publishLocalCache = "";
    private String fullChannelCache = "";
    /**
     * -1 means no debug override; any other value is the slot index getChannelIdValue returns
     * instead of the stored one.
     */
    private int channelIndex = -1;

    /**
     * Building the singleton changes the static keys, so channel lookups made before getInstance()
     * is first called would use the non-SDK key names.
     */
    private ChannelUtil() {//私有构造函数
        if (AppType.SDK.equals(UserAppHelper.getAppTypeName())) {
            umengChannelKey = ByteStringDecoder.decode(new byte[]{}, new byte[]{});
            appChannelKey = ByteStringDecoder.decode(new byte[]{}, new byte[]{});
            channelIdKey = ByteStringDecoder.decode(new byte[]{}, new byte[]{});
            channelAdIdKey = ByteStringDecoder.decode(new byte[]{}, new byte[]{});
        }
    }

    /**
     * 测试模式下根据测试目录中存在的文件确定渠道和地区
     */
    private void initFromFiles(Context context) {
        // Outside debug mode no marker files are checked and both overrides stay unset.
        if (!DebugFlags.isEnabled()) {
            return;
        }

        String channel = getChannelMeta();
        String testDirectory = DebugFlags.testDirectory;
        // Without a configured directory the marker prefix is <external storage>/APP_TOOLS/<app
        // key>_CommonTestModel, and each marker file is that prefix plus "_" plus a channel or
        // region name.
        if (TextUtils.isEmpty(testDirectory)) {
            String appName = DisplayUtils.getAppKey(MarketChannels.defaultAppType.name, context);
            String SDRootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            testDirectory = SDRootPath + File.separator + "APP_TOOLS" + File.separator + appName + "_CommonTestModel";
        }

        if (!TextUtils.isEmpty(channel)) {
            // Only multi-channel configs are scanned. For example, "a:3|b:1" with a file ending
            // "_b" sets detectedChannel to "b" and channelIndex to 1. The first existing file
            // wins.
            if (channel.contains("|")) {
                String[] channels = channel.split("\\|");
                for (int i = 0; i < channels.length; i++) {
                    String[] splitResult = channels[i].split(":");
                    // Taking element 0 works whether or not the entry carries a ":weight" part.
                    String multeChannel = splitResult[0];
                    File file = new File(testDirectory + "_" + multeChannel);
                    if (file.exists()) {
                        detectedChannel = multeChannel;
                        channelIndex = i;
                        break;
                    }
                }
            }
        }

        String region = getPublishLocal();
        if (!TextUtils.isEmpty(region)) {
            // Each comma-separated entry must have the form "suffix:region", since element 1 is
            // read. For example, "12:US,34:GB" with a file ending "_GB" sets regionOverride to
            // "GB".
            if (region.contains(",")) {
                String[] regions = region.split(",");
                for (int i = 0; i < regions.length; i++) {
                    String[] splitResult = regions[i].split(":");
                    String regionId = splitResult[1];
                    Log.e("COM-ChannelUtil", "init: " + regionId);
                    File file = new File(testDirectory + "_" + regionId);
                    if (file.exists()) {
                        regionOverride = regionId;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Double-checked locking: the unsynchronized read keeps later calls lock-free, and the second
     * check inside the lock stops two threads that both saw null from building two instances.
     */
    public static ChannelUtil getInstance() {
        if (instance == null) {   //第一重判断
            synchronized (ChannelUtil.class) {//锁定代码块
                if (instance == null) {  //第二重判断
                    instance = new ChannelUtil();//创建单例实例
                }
            }
        }
        return instance;
    }

    /**
     * 计算渠道编码与渠道ID并存储在本地
     */
    private void saveChannelIds() {
        // Reads the stored slot index and the A/B coin-flip value. A coin-flip value of -1 means
        // no choice is stored (or this is not an install version), so getChannel is called to make
        // and persist one, and both values are read again.
        int intChannelId = getInstance().getChannelIdValue();
        int cId = getInstance().getStoredChannelId();
        if (cId == -1) {
            getInstance().getChannel();
            intChannelId = getInstance().getChannelIdValue();
            cId = getInstance().getStoredChannelId();
        }

        int ch = 0;
        // The code is the slot index when it is a real slot other than 0. Otherwise it is 9 when
        // the coin flip was 1, else 0. For example: slot 2 gives "2", slot 0 with flip 1 gives
        // "9", and slot -1 with flip 0 gives "0".
        if (intChannelId != 0 && intChannelId != -1) {
            ch = intChannelId;
        }else {
            if (cId == 1) {
                ch = 9;
            }
        }

        // Filling both string caches here is what lets getCachedChannelCode and getCachedChannelId
        // return non-null after calling this method.
        channelCode = "" + ch;
        channelIdCache = "" + intChannelId;
        // 一次写入：分两次时另一线程可在其间读到 ch（LaunchDayTracker 在启动时把它当作上次启动的天）
        SharedPreferencesUtil.prefs(UserAppHelper.getApplication()).edit().putInt("", ch).putInt("", intChannelId).apply();
    }

    /**
     * 广告AB测试时渠道号以9结尾
     */
    private String applyAbTestSuffix(String channel) {
        // With the ads A/B test on, a trailing "1" becomes "9" ("ch1" → "ch9") and any other name
        // gets "9" appended ("ch" → "ch9"); with it off the name is returned unchanged.
        if (AppConfig2.isAdsABTest()) {
            if (channel.endsWith("1")) {
                channel = channel.substring(0, channel.length() - 1) + "9";
            }else {
                channel = channel + "9";
            }
        }
        return channel;
    }

    /**
     * 获取友盟渠道号
     */
    public String getChannel() {
        // Precedence: debug override, then the in-memory value, then the persisted choice, and
        // only then a fresh random choice from the manifest config.
        if (!TextUtils.isEmpty(detectedChannel)) {
            return detectedChannel;
        }
        if (channel != null) {
            return channel;
        }
        channel = SharedPreferencesUtil.getInstance().getString(context, umengChannelKey, "");
        if (!TextUtils.isEmpty(channel)) {
            return channel;
        }
        try {
            String channelMeta = getChannelMeta();
            // An empty config caches an empty channel, so the non-null field short-circuits every
            // later call without retrying.
            if (TextUtils.isEmpty(channelMeta)) {
                DebugFlags.warn("COM-ChannelUtil", "");
                channel = "";
            }else {
                // Three shapes are handled. "a|b" with no weights gets a uniform pick. A config
                // with no "|" is a single channel; a lone "a:5" is passed whole, including ":5". A
                // config with both "|" and ":" gets a weighted pick.
                if (channelMeta.contains("|") && !channelMeta.contains(":")) {
                    DebugFlags.log("COM-ChannelUtil", "多渠道。没有比例" + channelMeta);
                    String[] multiChannel = channelMeta.split("\\|");
                    // The pick is a slot index; the index is persisted as the channel id through
                    // saveChannel.
                    int index = DisplayUtils.randomInt(0, multiChannel.length - 1);
                    String oldChannel = multiChannel[index];
                    String randomChannel = oldChannel;
                    // Only slot 0 takes part in the A/B coin flip: the flip (0 or 1) is stored as
                    // the ad id and 1 adds the suffix. Other slots store -1.
                    if (index == 0) {
                        int ran = DisplayUtils.randomInt(0, 1);
                        if (ran == 0) {
                            return saveChannel(randomChannel, index, ran);
                        }else {
                            return saveChannel(applyAbTestSuffix(randomChannel), index, ran);
                        }
                    }else {
                        return saveChannel(randomChannel, index, -1);
                    }
                }else if (!channelMeta.contains("|") || !channelMeta.contains(":")) {
                    DebugFlags.log("COM-ChannelUtil", "只有单一渠道：" + channelMeta);
                    // A single channel stores slot index -1, while the coin flip still decides the
                    // A/B suffix and is stored as the ad id.
                    int index = DisplayUtils.randomInt(0, 1);
                    if (index == 0) {
                        return saveChannel(channelMeta, -1, index);
                    }else {
                        return saveChannel(applyAbTestSuffix(channelMeta), -1, index);
                    }
                }else {
                    DebugFlags.log("COM-ChannelUtil", "多渠道。有比例：" + channelMeta);
                    ArrayList<ChannelBucket> channelBucketArrayList = new ArrayList<>();
                    int index = 0;
                    String[] subChannels = channelMeta.split("\\|");
                    int totalCount = 0;
                    for (String subChannel : subChannels) {
                        String channelStartWithZero = subChannel.split(":")[0];
                        // A non-numeric weight throws NumberFormatException, which the catch below
                        // reports before an empty channel is cached and returned.
                        int weight = Integer.parseInt(subChannel.split(":")[1]);
                        totalCount += weight;
                        ChannelBucket channelBucket = new ChannelBucket(index, weight, channelStartWithZero);
                        channelBucketArrayList.add(channelBucket);
                        index++;

                    }

                    // All-zero weights leave no range to land in, so this throws into the same
                    // catch.
                    if (totalCount == 0) {
                        throw new IllegalArgumentException("当前渠道配置有误，请检查渠道比例配置是否都为0");
                    }

                    double random =    Math.random();
                    DebugFlags.log("COM-ChannelUtil", "渠道随机数：" + random);
                    int totalWeight = 0;
                    for (int i = 0 ; i < channelBucketArrayList.size() ; i++) {
                        ChannelBucket channelBucket = channelBucketArrayList.get(i);
                        // Buckets get consecutive ranges of cumulative weight divided by total.
                        // For example, "a:3|b:1" gives a [0, 0.75] and b [0.75, 1.0]. A draw of
                        // exactly 0.75 goes to a, because the loop returns on the first match.
                        channelBucket.setStartRatio(totalWeight * 1.0 / (totalCount * 1.0));
                        totalWeight += channelBucket.getWeight();
                        channelBucket.setEndRatio(totalWeight * 1.0 / (totalCount * 1.0));
                        // Skips leading zero-weight buckets whose range is [0, 0]. A zero-weight
                        // bucket further on is never reached first, because the preceding bucket
                        // ends at the same boundary and matches before it.
                        if (totalWeight > 0) {
                            if (random >= channelBucket.getStartRatio() && random <= channelBucket.getEndRatio()) {
                                DebugFlags.log("COM-ChannelUtil", "渠道随机数匹配到的区间：" + channelBucket.getStartRatio() + "" + channelBucket.getEndRatio());
                                int matchIndex = channelBucket.getIndex();
                                DebugFlags.log("COM-ChannelUtil", "" + matchIndex);
                                String matchChannel = channelBucket.getName();
                                DebugFlags.log("COM-ChannelUtil", "渠道随机数匹配到的渠道：" + matchChannel);
                                // Same rule as the uniform case: only slot 0 gets the coin flip
                                // for the A/B suffix, and other slots store -1.
                                if (matchIndex == 0) {
                                    int ran = DisplayUtils.randomInt(0, 1);
                                    if (ran == 0) {
                                        return saveChannel(matchChannel, matchIndex, ran);
                                    }else {
                                        return saveChannel(applyAbTestSuffix(matchChannel), matchIndex, ran);
                                    }
                                }else {
                                    return saveChannel(matchChannel, matchIndex, -1);
                                }
                            }
                        }
                    }
                }

            }
        } catch (Exception e) {
            DebugFlags.log("COM-ChannelUtil", "渠道读取异常：" + e.getMessage());
            CrashReporter.getInstance().report(context, "渠道读取异常:" + e.getMessage(), true);
        }
        channel = "";
        return channel;
    }

    /**
     * One weighted config entry with its slot index and its [startRatio, endRatio] share of the
     * total weight, filled in during the weighted pick.
     */
    static class ChannelBucket {//渠道实体类
        private int index;//槽位序号
        private int weight;//槽位权重值
        private String name;//槽位渠道名称
        private double startRatio;//开始区间比例
        private double endRatio;//结束区间比例

        public ChannelBucket(int index, int weight, String name) {
            this.index = index;
            this.weight = weight;
            this.name = name;
        }

        public int getIndex() {
            return index;
        }

        public String getName() {
            return name;
        }

        public void setEndRatio(double endRatio) {
            this.endRatio = endRatio;
        }

        public double getStartRatio() {
            return startRatio;
        }

        public int getWeight() {
            return weight;
        }

        public double getEndRatio() {
            return endRatio;
        }

        public void setStartRatio(double startRatio) {
            this.startRatio = startRatio;
        }
    }

    /**
     * 在选定完渠道以后存储在本地，以免下次到此处时再进行随机运算
     */
    public String saveChannel(String ch, int channelId, int adId) {
        // Channels containing "google", or all channels when channelEndWithLocal is on, get "-"
        // plus the region, e.g. "google" + "US" → "google-US". fetchRegion may itself persist the
        // region.
        boolean endWithLocal = PayConstantReader.getBooleanConstant("channelEndWithLocal", false);
        if (ch.contains("google") || endWithLocal) {
            ch = ch + "-" + fetchRegion();
        }
        channel = ch;

        // Persisting the name, slot index and coin flip makes getChannel's preference lookup
        // return this choice on later launches instead of drawing again.
        SharedPreferencesUtil.getInstance().setString(context, umengChannelKey, channel);
        SharedPreferencesUtil.getInstance().setInt(context, channelIdKey, channelId);
        SharedPreferencesUtil.getInstance().setInt(context, channelAdIdKey, adId);

        DebugFlags.log("COM-ChannelUtil", "渠道,channel=" + channel + ", channel id = " + channelId + "" + adId);
        return channel;
    }

    public String getRegion() {

        // A null stored value means nothing was saved yet; only then is fetchRegion called and its
        // result (possibly empty) stored, so later calls reuse it.
        if (regionCache == null) {
            regionCache = SharedPreferencesUtil.getInstance().getString(UserAppHelper.getApplication(), "", null);
            if (regionCache == null) {
                regionCache = getInstance().fetchRegion();

                SharedPreferencesUtil.getInstance().setString(UserAppHelper.getApplication(), "", regionCache);
            }
        }
        return regionCache;
    }



    /**
     * 首次根据发布地区配置确定地区，并存储在本地
     */
    public String fetchRegion() {
        // Precedence: debug override, then the region stored under "APPLocal", then a fresh
        // computation.
        if (!TextUtils.isEmpty(regionOverride)) {
            return regionOverride;
        }

        String value = SharedPreferencesUtil.getInstance().getString(context, "APPLocal", "");
        if (!TextUtils.isEmpty(value)) {
            DebugFlags.log("COM-ChannelUtil", "" + value);
            return value;
        }

        String region;
        String gaid = DevicesUtils.getDeviceId(context);
        String publish = LocaleUtils.getInstance().getCountry(context);
        String version = DevicesUtils.getDeviceKey(context);
        String publishLocal = PayConstantReader.getStringConstant("PublishLocal", "");
        // A missing, empty or colon-free constant collapses to an empty string, which splits into
        // one entry that fails the two-part test below, giving an empty region.
        if (publishLocal == null) {
            publishLocal = "";
        }
        if (publishLocal.length() == 0) {
            publishLocal = "";
        }
        if (!publishLocal.contains(":")) {
            publishLocal = "";
        }

        DebugFlags.log("COM-ChannelUtil", "" + publish + "" + version + ""
                + gaid + "" + publishLocal);
        String[] localArr = publishLocal.split(",");
        region = "";
        if (localArr == null || localArr.length <= 0) {
        } else {
            for (String s : localArr) {
                String[] entry = s.split(":");
                // Matches the device id's ending against each "suffix:region" pair. For example,
                // with "a:US,b:GB" an id ending in "b" yields "GB". Later matches overwrite
                // earlier ones, so the last matching pair wins.
                if (entry.length == 2 && gaid.endsWith(entry[0])) {
                    region = entry[1];
                }
            }
        }

        DebugFlags.log("COM-ChannelUtil", "首次获取地区:" + region);
        // An empty result is stored too, but the isEmpty check above means it is recomputed on
        // every call.
        SharedPreferencesUtil.getInstance().setString(context, "APPLocal", region);
        return region;
    }

    /**
     * 获取appChannel，获取唯一的渠道号，一旦获取成功就不可以被修改。
     */
    public String getAppChannel() {
        // Write-once: the first non-empty manifest value is stored and then returned on every
        // call, even if the manifest value later differs.
        String channel1 = SharedPreferencesUtil.getInstance().getString(context, appChannelKey, "");
        if (!TextUtils.isEmpty(channel1)) {
            return channel1;
        }

        try {
            String channel2 = getMetaChannel();
            DebugFlags.log("COM-ChannelUtil", "getAppChannel2---channel2:" + channel2);
            if (!TextUtils.isEmpty(channel2)) {
                //将渠道号存储在本地，一旦生效就不能被外界修改.
                SharedPreferencesUtil.getInstance().setString(context, appChannelKey, channel2);
                return channel2;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        DebugFlags.log("COM-ChannelUtil", ByteStringDecoder.decode(new byte[]{}, new byte[]{}));
        return "";
    }

    /**
     * 外部设置渠道ID
     */
    public void setChannelId(int channelId) {
        // Ignored until init has set the context. It overwrites the stored slot index but neither
        // the cached id string nor a debug channelIndex, which still wins in getChannelIdValue.
        if (context != null) {
            SharedPreferencesUtil.getInstance().setInt(context, channelIdKey, channelId);
            DebugFlags.info("外部设置渠道ID为:" + channelId);
        }
    }

    /**
     * 从清单meta-data读取appChannel
     */
    public String getMetaChannel() {
        // Caches the manifest value; an empty result, or an exception such as a missing metaData
        // bundle, leaves the cache empty and the read is repeated next call.
        if (TextUtils.isEmpty(appChannelCache)) {
            try {
                ApplicationInfo appInfo = PackageInfoReader.read(UserAppHelper.getApplication());
                Object object = appInfo.metaData.get(appChannelKey);
                appChannelCache = PriceFormatter.toStringValue(object);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return appChannelCache;
    }

    public String getCachedFirstChannel() {
        // A null stored value means it was never saved; the first entry's name is then derived
        // from the manifest and persisted for later calls.
        if (firstChannelCache == null) {
            firstChannelCache = SharedPreferencesUtil.getInstance().getString(UserAppHelper.getApplication(), "", null);
            if (firstChannelCache == null) {
                firstChannelCache = getInstance().getFirstChannelName();

                SharedPreferencesUtil.getInstance().setString(UserAppHelper.getApplication(), "", firstChannelCache);
            }
        }
        return firstChannelCache;
    }

    public String getCachedChannelId() {
        // -9999 marks "never stored"; saveChannelIds then computes and caches the value.
        if (channelIdCache == null) {
            int channelId = SharedPreferencesUtil.getInstance().getInt(UserAppHelper.getApplication(), "", -9999);
            if (-9999 == channelId) {
                saveChannelIds();
            }else {
                channelIdCache = "" + channelId;
            }
        }
        return channelIdCache;
    }

    /**
     * 获取不带region
     */
    public String getChannelMeta() {
        // Raw manifest config such as "a:3|b:1", without any region suffix.
        if (TextUtils.isEmpty(channelMetaCache)) {
            try {
                ApplicationInfo appInfo = PackageInfoReader.read(UserAppHelper.getApplication());
                Object object = appInfo.metaData.get(umengChannelKey);
                channelMetaCache = PriceFormatter.toStringValue(object);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return channelMetaCache;
    }

    public String getFirstChannelName() {
        String firstChannelName = "";
        try {
            String channelMeta = getInstance().getChannelMeta();
            if (channelMeta == null || channelMeta.isEmpty()) {
                DebugFlags.info("渠道标识为空");
            }else {
                // Takes the first "|" entry and strips any weight, so "a:3|b:1" gives "a".
                String[] channels = channelMeta.split("\\|");
                firstChannelName = channels[0];
                if (firstChannelName.contains(":")) {
                    firstChannelName = firstChannelName.substring(0, firstChannelName.indexOf(":"));
                }
                DebugFlags.info("" + firstChannelName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return firstChannelName;
    }

    public int getChannelIdValue() {
        // A debug-mode slot override takes precedence over the stored value.
        if (channelIndex != -1) {
            return channelIndex;
        }
        int channelId = -1;
        try {
            // If reading the slot index as an int throws, it is read again as a string and parsed,
            // falling back to -1.
            channelId = SharedPreferencesUtil.getInstance().getInt(context, channelIdKey, -1);
        } catch (Exception e) {
            DebugFlags.error("获取渠道ID出错:" + e.getMessage());
            try {
                String cid = SharedPreferencesUtil.getInstance().getString(context, channelIdKey, "-1");
                channelId = PriceFormatter.parseInt(cid, -1);
            } catch (Exception exception) {
                DebugFlags.error("获取渠道ID出错2:" + exception.getMessage());
            }
        }
        return channelId;
    }

    public int getStoredChannelId() {
        // Non-install versions always report -1, which makes saveChannelIds call getChannel before
        // re-reading.
        if (!AppConfig2.isInstallVersion(context)) {
            return -1;
        }

        int channelAdId = -1;
        try {
            channelAdId = SharedPreferencesUtil.getInstance().getInt(context, channelAdIdKey, -1);
        } catch (Exception e) {
            DebugFlags.error("获取渠道ID出错:" + e.getMessage());
            try {
                String channelid = SharedPreferencesUtil.getInstance().getString(context, channelAdIdKey, "-1");
                channelAdId = PriceFormatter.parseInt(channelid, -1);
            } catch (Exception exception) {
                DebugFlags.error("获取渠道ID出错2:" + exception.getMessage());
            }
        }
        return channelAdId;
    }

    public boolean hasMultipleChannels() {
        String channels = getChannelMeta();
        // True only when the manifest config holds more than one "|"-separated entry.
        return channels != null ? channels.contains("|") : false;
    }

    public String getChannelGroup () {
        // Unlike the other manifest getters, this null check keeps an empty result cached, because
        // the value is replaced with an empty string and not re-read.
        if (groupMetaCache == null) {
            try {
                ApplicationInfo appInfo = PackageInfoReader.read(UserAppHelper.getApplication());
                Object object = appInfo.metaData.get(channelGroupKey);
                groupMetaCache = PriceFormatter.toStringValue(object);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (groupMetaCache == null) {
                groupMetaCache = "";
            }
        }
        return groupMetaCache;
    }

    public String getCachedChannelCode() {
        // Same -9999 "never stored" rule as getCachedChannelId; saveChannelIds fills channelCode.
        if (channelCode == null) {
            int code = SharedPreferencesUtil.getInstance().getInt(UserAppHelper.getApplication(), "", -9999);
            if (-9999 == code) {
                saveChannelIds();
            } else {
                channelCode = "" + code;
            }
        }
        return channelCode;
    }

    public String getCachedGroup() {
        // The group from the manifest is persisted the first time and the stored copy is reused
        // afterwards.
        if (groupCache == null) {
            groupCache = SharedPreferencesUtil.getInstance().getString(UserAppHelper.getApplication(), "", null);
            if (groupCache == null) {
                groupCache = getInstance().getChannelGroup();

                SharedPreferencesUtil.getInstance().setString(UserAppHelper.getApplication(), "", groupCache);
            }
        }

        return groupCache;
    }

    public void init(Context context) {
        // The context must be set before initFromFiles so later preference access in this instance
        // has one; the debug overrides are set at this point.
        this.context = context;
        initFromFiles(context);
    }

    /**
     * 从清单meta-data读取发布地区配置
     */
    public String getPublishLocal() {
        // Raw "suffix:region" list from the manifest, used here only for debug marker files;
        // fetchRegion reads its pairs from a constant instead.
        if (TextUtils.isEmpty(publishLocalCache)) {
            try {
                ApplicationInfo appInfo = PackageInfoReader.read(UserAppHelper.getApplication());
                Object object = appInfo.metaData.get("PUBLISH_LOCAL");
                publishLocalCache = PriceFormatter.toStringValue(object);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return publishLocalCache;
    }

    /**
     * 是否为应用商店渠道（Google、Samsung、Amazon）
     */
    public boolean isStoreChannel() {
        // Exact equality against the full name, so any appended "-region" suffix is part of the
        // comparison.
        String channel = getFullChannelName();
        return Channel.GOOGLE.equals(channel) || Channel.SAMSUNG.equals(channel)
                || Channel.AMAZON.equals(channel);
    }

    /**
     * 获取含有region的channel。
     */
    public String getFullChannelName() {
        // Deterministic, unlike getChannel: always the first entry with its weight removed, plus
        // the same region rule as saveChannel. An empty result is not kept, so it is recomputed on
        // the next call.
        if (!TextUtils.isEmpty(fullChannelCache)) {
            return fullChannelCache;
        }

        try {
            String channel = getChannelMeta();
            if (channel == null || channel.isEmpty()) {
                DebugFlags.log("COM-ChannelUtil", "友盟渠道为空");
                return fullChannelCache;
            }

            String[] channels = channel.split("\\|");
            channel = channels[0];
            if (channel.contains(":")) {
                channel = channel.substring(0, channel.indexOf(":"));
            }

            boolean endWithLocal = PayConstantReader.getBooleanConstant("channelEndWithLocal", false);
            if (channel.contains("google") || endWithLocal) {
                channel = channel + "-" + fetchRegion();
            }
            fullChannelCache = channel;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fullChannelCache;
    }
}
