package app.feednative;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsatro.sdk.ads.BlueXSdk;
import com.alsatro.sdk.ads.config.BXAdConfig;
import com.alsatro.sdk.ads.interfaces.nativead.BXNativeAd;
import com.alsatro.sdk.ads.interfaces.nativead.BXNativeAdListener;
import com.alsatro.sdk.common.config.BXConfig;
import com.common.common.UserAppHelper;
import com.common.common.utils.DebugFlags;
import com.common.route.feednative.FeedNativeProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.callback.GameCallbackHelper;

/**
 * 游戏内信息流原生广告（自有广告 SDK 的原生广告，广告位 feed_类型）：按位置加载、缓存，在游戏给的矩形里展示。
 * 每个信息流类型一个位置；图标/横幅广告按包名与类型各占一个位置；游戏结束大图广告一个位置。
 * 状态：0 无，1 加载中，2 有可展示的广告，3 展示中。
 */
public class FeedNativeProviderImpl implements FeedNativeProvider {
    private static final String TAG = "COM-FeedNative";
    static final int MAX_CACHE = 3;
    private static final String GAME_OVER = "game_over";

    /** 一个广告位置 */
    private static final class Slot {
        final String codeId;
        final List<BXNativeAd> ready = new ArrayList<>();
        int loading;
        int sceneId;
        View view;
        BXNativeAd shown;
        int[] rect;
        int color = Color.WHITE;
        boolean visible = true;
        int removals;

        Slot(String codeId) {
            this.codeId = codeId;
        }

        int status() {
            return view != null ? 3 : !ready.isEmpty() ? 2 : loading > 0 ? 1 : 0;
        }
    }

    private final Map<String, Slot> slots = new HashMap<>();

    private Slot slot(String key) {
        Slot s = slots.get(key);
        if (s == null) {
            s = new Slot("feed_" + key);
            slots.put(key, s);
        }
        return s;
    }

    @Override
    public int getFeedStatusStatic(int feedType, int sceneId) {
        return slot(String.valueOf(feedType)).status();
    }

    @Override
    public int canLoadAdsDataStatic(int feedType, int sceneId) {
        Slot s = slot(String.valueOf(feedType));
        return s.loading == 0 && s.ready.size() < MAX_CACHE ? 1 : 0;
    }

    @Override
    public boolean loadFeedNative(int feedType, int sceneId, int size) {
        Slot s = slot(String.valueOf(feedType));
        s.sceneId = sceneId;
        if (s.loading > 0 || size <= 0) {
            return false;
        }
        load(s, Math.min(size, MAX_CACHE - s.ready.size()), null);
        return true;
    }

    @Override
    public void initFeedAdsStatic(int feedType, int sceneId) {
        Slot s = slot(String.valueOf(feedType));
        s.sceneId = sceneId;
        if (s.ready.isEmpty() && s.loading == 0) {
            load(s, 1, null);
        }
    }

    /** 在 renderContainerRect（没有时 allContainerRect，均为 x,y,宽,高）处展示一条；adCount[0] 为剩余可展示条数 */
    @Override
    public int showFeedStatic(int feedType, int sceneId, int[] values, int[] adCount, int[] values1,
                              int[] allContainerRect, int[] renderContainerRect, int[] arrow) {
        Slot s = slot(String.valueOf(feedType));
        s.sceneId = sceneId;
        int[] rect = renderContainerRect != null && renderContainerRect.length >= 4 ? renderContainerRect : allContainerRect;
        boolean shown = show(s, rect);
        if (adCount != null && adCount.length > 0) {
            adCount[0] = s.ready.size();
        }
        return shown ? 1 : 0;
    }

    @Override
    public void removeAdsStatic(int feedType, int sceneId, ViewGroup rootView) {
        remove(slot(String.valueOf(feedType)));
    }

    @Override
    public void setFeedVisible(int feedType, boolean visible) {
        Slot s = slot(String.valueOf(feedType));
        s.visible = visible;
        if (s.view != null) {
            s.view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setFeedVisibleStatic(int feedType, boolean visible) {
        setFeedVisible(feedType, visible);
    }

    @Override
    public void setFeedWidgetRect(int feedType, int x, int y, int width, int height) {
        Slot s = slot(String.valueOf(feedType));
        s.rect = new int[]{x, y, width, height};
        if (s.view != null) {
            s.view.setLayoutParams(params(s.rect));
        }
    }

    /** color 为 #RRGGBB，alpha 为 0–255 */
    @Override
    public void setBigFeedViewColor(int feedType, String color, int alpha, int level, int style) {
        Slot s = slot(String.valueOf(feedType));
        try {
            int rgb = Color.parseColor(color);
            s.color = Color.argb(Math.max(0, Math.min(255, alpha)), Color.red(rgb), Color.green(rgb), Color.blue(rgb));
        } catch (IllegalArgumentException e) {
            DebugFlags.warn(TAG, "bad color " + color);
        }
        if (s.view != null) {
            s.view.setBackgroundColor(s.color);
        }
    }

    @Override
    public void initGameOverBigAdsStatic() {
        Slot s = slot(GAME_OVER);
        if (s.ready.isEmpty() && s.loading == 0) {
            load(s, 1, null);
        }
    }

    /** 有广告时居中展示并回调 1，没有时回调 0 并加载下一条 */
    @Override
    public void requestGameOverBigAdsStatic() {
        Slot s = slot(GAME_OVER);
        Activity page = page();
        int[] rect = null;
        if (page != null) {
            int w = page.getResources().getDisplayMetrics().widthPixels;
            int h = page.getResources().getDisplayMetrics().heightPixels;
            rect = new int[]{w / 10, h / 4, w * 8 / 10, h / 2};
        }
        boolean shown = show(s, rect);
        GameCallbackHelper.getInstance().onGameOverBigAds(shown ? 1 : 0);
        if (!shown) {
            initGameOverBigAdsStatic();
        }
    }

    @Override
    public void removeNewIconAndStreamerAdsStatic(String pkgName, int feedType) {
        Slot s = slot(pkgName + "_" + feedType);
        s.removals++;
        remove(s);
    }

    /** 有缓存的广告时立即展示，否则加载后展示；返回 1 表示已展示或已开始加载 */
    @Override
    public int loadAndShowNewIconAndStreamerAdsStatic(String pkgName, int feedType, int width, int height, int top, int left) {
        final Slot s = slot(pkgName + "_" + feedType);
        final int[] rect = {left, top, width, height};
        if (show(s, rect)) {
            return 1;
        }
        if (s.loading > 0) {
            return 0;
        }
        final int removals = s.removals;
        load(s, 1, () -> {
            if (s.removals == removals) {
                show(s, rect);
            }
        });
        return 1;
    }

    @Override
    public void removeFeedWidgetStatic(int sceneId) {
        for (Slot s : slots.values()) {
            if (s.sceneId == sceneId) {
                remove(s);
            }
        }
    }

    private void load(final Slot s, int count, final Runnable then) {
        Activity page = page();
        if (page == null || count <= 0) {
            return;
        }
        if (!BlueXSdk.getInstance().isInitSuccess()) {
            BlueXSdk.getInstance().init(page.getApplicationContext(), new BXConfig());
        }
        for (int i = 0; i < count; i++) {
            s.loading++;
            BlueXSdk.getInstance().loadFeedNativeAd(page, new BXAdConfig().setCodeId(s.codeId), new BXNativeAdListener() {
                @Override
                public void onSuccess(BXNativeAd ad) {
                    s.loading--;
                    s.ready.add(ad);
                    if (then != null) {
                        then.run();
                    }
                }

                @Override
                public void onFailed(int errorCode, String errorMsg) {
                    s.loading--;
                    DebugFlags.debug(TAG, s.codeId + " load failed " + errorCode + " " + errorMsg);
                }
            });
        }
    }

    /** 取一条缓存的广告，换掉这个位置正在展示的 */
    private boolean show(Slot s, int[] rect) {
        Activity page = page();
        if (s.ready.isEmpty() || page == null || rect == null || rect.length < 4) {
            return false;
        }
        remove(s);
        BXNativeAd ad = s.ready.remove(0);
        s.rect = rect;
        LinearLayout view = new LinearLayout(page);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(s.color);
        view.addView(text(page, ad.getNativeResponse().getTitle(), 16));
        view.addView(text(page, ad.getNativeResponse().getDesc(), 13));
        view.setVisibility(s.visible ? View.VISIBLE : View.GONE);
        ((ViewGroup) page.findViewById(android.R.id.content)).addView(view, params(rect));
        ad.registerNativeAdInteraction(page, view, Collections.singletonList(view), new BXNativeAd.NativeAdListener() {
            @Override
            public void onAdShow() {
                DebugFlags.debug(TAG, s.codeId + " shown");
            }

            @Override
            public void onAdClick() {
                DebugFlags.debug(TAG, s.codeId + " clicked");
            }
        });
        s.view = view;
        s.shown = ad;
        return true;
    }

    private void remove(Slot s) {
        if (s.view != null && s.view.getParent() instanceof ViewGroup) {
            ((ViewGroup) s.view.getParent()).removeView(s.view);
        }
        if (s.shown != null) {
            s.shown.destroy();
        }
        s.view = null;
        s.shown = null;
    }

    private static TextView text(Activity page, String value, int size) {
        TextView t = new TextView(page);
        t.setText(value);
        t.setTextSize(size);
        t.setTextColor(Color.DKGRAY);
        return t;
    }

    private static FrameLayout.LayoutParams params(int[] rect) {
        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(rect[2], rect[3]);
        p.leftMargin = rect[0];
        p.topMargin = rect[1];
        return p;
    }

    private static Activity page() {
        android.content.Context c = UserAppHelper.getInstance().getContext();
        return c instanceof Activity && !((Activity) c).isFinishing() ? (Activity) c : null;
    }
}
