/*
 * Keeps gift data as Gson JSON in shared preferences: the gift list is overwritten whole, while
 * pending order ids build up in an insertion-ordered set.
 */
package gift;

import com.common.common.utils.SharedPreferencesUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 补发礼物的本地记录：最近一次查到的礼物，和已发放、等待服务器确认的订单号
 */
public class GiftStore {
    private static final String KEY_GIFTS = "given_gift_list";
    private static final String KEY_PENDING = "given_gift_pending";

    public static void saveGifts(List<Map<String, String>> gifts) {
        SharedPreferencesUtil.getInstance().setString(KEY_GIFTS, new Gson().toJson(gifts));
    }

    /** orderNO 可为逗号分隔的多个订单号 */
    public static void markPending(String orderNO) {
        Set<String> pending = getPending();
        // The set drops duplicates, so "a,b" with b already pending adds only a; "a,,b" also adds
        // an empty id.
        for (String id : orderNO.split(",")) {
            pending.add(id);
        }
        SharedPreferencesUtil.getInstance().setString(KEY_PENDING, new Gson().toJson(pending));
    }

    public static Set<String> getPending() {
        String json = SharedPreferencesUtil.getInstance().getString(KEY_PENDING, "");
        Set<String> set = json.isEmpty() ? null
                : new Gson().fromJson(json, new TypeToken<LinkedHashSet<String>>() { }.getType());
        // An empty stored value or a JSON null gives a new empty set, so callers never get null.
        return set == null ? new LinkedHashSet<>() : set;
    }
}
