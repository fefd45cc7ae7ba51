/*
 * Loads a map from gameId to leaderboard id out of the GoogleGameServiceConfig.xml asset once, and
 * keeps it in a static field for the life of the process. The GameId and LeaderboardId attributes
 * of each Item element become one entry. Errors are only printed, so a missing or malformed file
 * leaves an empty or partial map that is still cached and never reloaded.
 */
package com.weltaria.gameservice;

import android.content.Context;
import android.util.Xml;

import androidx.annotation.Keep;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

@Keep
public class LeaderboardsXmlUtil {

    private static Map<String, String> info = null;

    public static Map<String, String> getShareSDKInfo(Context context) {
        if (info == null) {
            info = new HashMap<String, String>();
            InputStream is = null;
            try {
                is = context.getResources().getAssets().open("GoogleGameServiceConfig.xml");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // parse runs even when opening the asset failed; any exception in it is caught
                // inside parse, and the map built so far is still kept.
                parse(is);
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return info;
    }

    private static void parse(InputStream is) {
        try {
            XmlPullParser pullParser = Xml.newPullParser();
            pullParser.setInput(is, "UTF-8");
            int event = pullParser.getEventType();
            // These values carry over between items, so an Item missing an attribute reuses the
            // previous item's value, or "" for the first item; for example, Item GameId="a"
            // LeaderboardId="x" followed by Item GameId="b" maps b to x.
            String gameId = "";
            String leaderboardId = "";

            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        String tag = pullParser.getName();
                        if ("Item".equals(tag)) {
                            int count = pullParser.getAttributeCount();
                            for (int i = 0; i < count; i++) {
                                String attriName = pullParser.getAttributeName(i);
                                String attriValue = pullParser.getAttributeValue(i);
                                if (attriName.equals("GameId")) {
                                    gameId = attriValue;
                                } else if (attriName.equals("LeaderboardId")) {
                                    leaderboardId = attriValue;
                                }
                            }
                            // If a GameId repeats, put overwrites the earlier entry and the last
                            // one wins.
                            info.put(gameId, leaderboardId);
                        }

                        break;

                }
                event = pullParser.next();



            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
