/*
 * Static lookup tables of app-store package names, channel keywords, vendor keywords and Huawei
 * channel names, plus a mutable default app type and a flag.
 */
package com.common.common;

public class MarketChannels {

	/**
	 * App-store package names, 32 entries.
	 */
	public static final String[] marketPackages = new String[]{"app.aligame.cn", "cn.goapk.market", "com.baidu.appsearch", "com.aspire.mm",
			"com.egame", "com.infinit.wostore.ui", "com.gionee.aora.market", "com.android.vending",
			"com.hiapk.marketpho", "com.huawei.appmarket", "com.qiyi.video", "com.lenovo.leos.appstore",
			"com.letv.app.appstore", "com.market2345", "com.qihoo.appstore", "com.m4399.gamecenter",
			"com.meizu.store", "com.mumayi.market.ui", "cn.ninegame.gamemanager.yz", "com.oppo.market",
			"com.sec.android.app.samsungapps", "com.sogou.androidtool", "com.tencent.android.qqdownloader",
			"com.bbk.appstore", "com.wandoujia.phoenix2", "com.xiaomi.market", "com.yingyonghui.market",
			"com.joinme.maindaemon", "com.amazon.venezia", "com.xmcy.hykb", "com.taptap", "com.hihonor.appmarket"
	};
	/**
	 * Also 32 entries, in an order that lines up with marketPackages (e.g. index 9 is "huawei"
	 * next to "com.huawei.appmarket"). Adding or removing an entry in one array without the other
	 * shifts that pairing.
	 */
	public static final String[] channelKeywords = new String[]{"ali", "anzhi", "baidu", "yidong", "tianyi", "liantong", "jinli", "google", "anzhuo",
			"huawei", "iqiyi", "lianxiang", "letv", "2345", "360", "4399", "meizu", "mumayi", "jiuyou",
			"oppo", "samsung", "sougou", "tencent", "vivo", "wandoujia", "xiaomi", "yingyonghui",
			"zte", "amazon", "hykb", "tap", "honor"};
	public static final String[] vendorKeywords = new String[]{"oppo", "vivo", "xiaomi", "360", "ali", "9you", "uc", "wandoujia", "youku", "meizu", "4399", "amazon", "bilibili", "honor", "tencent", "gdt", "tencent_pay"
	};
	/**
	 * The base "huawei" name followed by its variant channel names.
	 */
	public static final String[] huaweiChannels = new String[]{
		"huawei", "huaweicar", "huaweicarbm", "huaweicy", "hwt", "hwdt", "hwpps", "huawei_foreign"
	};

	//默认应用类型
	public static AppType defaultAppType = AppType.C_GAME_APP;
	/**
	 * A public mutable static that starts false and can be changed by any caller.
	 */
	public static boolean enabledFlag = false;

}
