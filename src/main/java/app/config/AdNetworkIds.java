/*
 * Holds a static lookup from lowercase ad network names to numeric id strings, filled once when
 * the class is first initialized.
 */
package app.config;

import java.util.HashMap;

public class AdNetworkIds {

    /**
     * Keys are matched exactly as written, so a name with other case or spacing gets null from
     * get.
     */
    public static HashMap<String, String> networkIdMap = new HashMap<>();

    static {
        // Several names share one id, so different keys can return the same value and a reverse
        // lookup from id to name is not unique.
        networkIdMap.put("admob", "4");
        networkIdMap.put("ad manager", "4");
        networkIdMap.put("amazon", "59");
        networkIdMap.put("applovin", "8");
        networkIdMap.put("bidmachine", "69");
        networkIdMap.put("bigo", "524");
        networkIdMap.put("chartboost", "29");
        networkIdMap.put("fyber", "19");
        networkIdMap.put("inneractive", "19");
        networkIdMap.put("dt exchange", "19");
        networkIdMap.put("inmobi", "80");
        networkIdMap.put("ironsource", "18");
        networkIdMap.put("vungle", "7");
        networkIdMap.put("liftoff", "7");
        networkIdMap.put("line", "522");
        networkIdMap.put("facebook", "17");
        networkIdMap.put("meta", "17");
        networkIdMap.put("mbridge", "15");
        networkIdMap.put("mintegral", "15");
        networkIdMap.put("moloco", "549");
        networkIdMap.put("mytarget", "33");
        networkIdMap.put("pangle", "81");
        networkIdMap.put("pubmatic", "513");
        networkIdMap.put("reklamup", "70");
        networkIdMap.put("tradplus", "58");
        networkIdMap.put("unity", "6");
        networkIdMap.put("verve", "50");
        networkIdMap.put("hybid", "50");
        networkIdMap.put("yandex", "63");
        networkIdMap.put("zmaticoo", "542");
    }

}
