/*
 * Decides whether to show a server-supplied announcement and shows it as a text or image dialog.
 * initInGameFirstSceneLoadEnd starts the flow, waiting for remote config when needed, and
 * fetchAnnouncement then checks the enable flag and requests the announcement. canShowAnnouncement
 * checks the frequency type against a JSON map of earlier displays kept in shared preferences.
 * showAnnouncementDialog builds the dialog and records the display through saveAnnouncementInfo,
 * which rewrites that map. currentDialog keeps the latest dialog so onConfigChanged can lay it out
 * again.
 */
package app.analytics;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;

import com.common.common.AppConfig2;
import com.common.common.announcement.cache.AnnouncementCacheBean;
import com.common.common.announcement.net.AnnouncementGetInfoResponse;
import com.common.common.UserAppHelper;
import com.common.common.utils.SharedPreferencesUtil;
import com.common.common.utils.DebugFlags;
import com.common.common.utils.PriceFormatter;
import com.common.route.announcement.AnnouncementProvider;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.announce.Announcements;
import config.ConfigSuccessListener;
import config.RemoteConfig;
import dialog.AnnouncementDialog;
import dialog.ImageAnnouncementDialog;
import dialog.TextAnnouncementDialog;
import request.AnnouncementRequestManager;
import request.RequestCallback;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

 public class AnnouncementProviderImpl implements AnnouncementProvider {

    /**
     * Last dialog built by showAnnouncementDialog, replaced on each new display; it stays null
     * until a first dialog is created.
     */
    private AnnouncementDialog currentDialog;
    private final static String TAG = "COM-AnnouncementProvider";

    @Override
    public void initInGameFirstSceneLoadEnd(Context context) {
        // With config ready the fetch starts at once; otherwise it is deferred to a one-shot
        // listener, so the fetch still happens exactly when the config first succeeds.
        if (RemoteConfig.isLoaded()) {
            fetchAnnouncement(context);
        } else {
            logDebug( "onlineConfig is null，add onlineConfig callback");
            waitForOnlineConfig(context);
        }
    }

    @Override
    public void onConfigChanged() {
        // Only a dialog that is still on screen is laid out again; before any display
        // currentDialog is null and this does nothing.
        if (currentDialog != null && currentDialog.isShowing()){
            currentDialog.refreshLayout(currentDialog.getContext());
        }
    }

    /**
     * onlineConfig成功后调用
     */
    private void fetchAnnouncement(Context context) {
        String enableAnnouncement = AppConfig2.getOnlineConfigParams("enable_announcement");
        // The flag string is parsed with a default of 0, so a missing value or one that does not
        // parse to 1 leaves announcements off.
        boolean enable = PriceFormatter.parseInt(enableAnnouncement, 0) == 1;
        logDebug(  "initInGameFirstSceneLoadEnd enableAnnouncement = " + enable);
        if (!enable) {
            return;
        }
        // The request is asynchronous; success goes through the frequency check before showing,
        // while failure is only logged and never retried.
        AnnouncementRequestManager.requestAnnouncement(context, new RequestCallback<AnnouncementGetInfoResponse>() {
            @Override
            public void onSuccess(AnnouncementGetInfoResponse response) {
                logDebug( "onSuccess---response:" + response.toString());
                if (canShowAnnouncement(response)){
                    showAnnouncementDialog(response);
                }
            }
            @Override
            public void onFailed(String code, String errorMsg) {
                logDebug(  "onFailed---code:" + code + ",errorMsg:" + errorMsg);
            }
        });
    }

    private void waitForOnlineConfig(Context context){
        // The listener removes itself before fetching, so a later config success does not start a
        // second fetch from this registration.
        RemoteConfig.addConfigSuccessListener(new ConfigSuccessListener() {
            @Override
            public void onConfigSuccess() {
                logDebug( "onlineConfig callback coming, retry show Announcement");
                RemoteConfig.removeConfigSuccessListener(this);
                fetchAnnouncement(context);
            }
        });
    }


    /**
     * All display records live in one JSON string under "announcement_cache", keyed by the
     * announcement id as text. An empty or missing string gives an empty map, so callers can read
     * and put without null checks.
     */
    private Map<String, AnnouncementCacheBean> getCacheMap(){
        logDebug(  "getCacheMap");
        Map<String, AnnouncementCacheBean> result = new HashMap<>();
        String cache = SharedPreferencesUtil.getInstance().getString("announcement_cache", "");
        logDebug( "getCache---cache" + cache);
        if (!TextUtils.isEmpty(cache)) {
            Type type = new TypeToken<Map<String, AnnouncementCacheBean>>(){}.getType();
            result = new Gson().fromJson(cache, type);
        }
        logDebug("getCacheMap---result:" + result);
        return result;
    }

    private boolean alreadyShown(int id){
        logDebug(  "alreadyShow---id:" + id);
        Map<String, AnnouncementCacheBean> map = getCacheMap();
        // Only the presence of the id key matters here; the stored type and time are ignored, so
        // one display ever blocks it.
        boolean result = map.containsKey("" + id);
        logDebug( "alreadyShow---result:" + result);
        return result;
    }

    /**
     * Only frequency types 1, 2 and 3 can give true: 1 always, 2 when the id was never recorded, 3
     * when its last record is not from today. Any other type falls through the switch and leaves
     * result false.
     */
    public boolean canShowAnnouncement(AnnouncementGetInfoResponse response){
        logDebug( "canShowAnnouncement---response:" + response);
        if (response == null
                || response.getData() == null
                || response.getData().getAnnouncementInfoDTO() == null){
            logDebug( "canShowAnnouncement---result:false");
            return false;
        }
        boolean result = false;
        int type = response.getData().getAnnouncementInfoDTO().getAnnouncementFrequencyType();
        int id = response.getData().getAnnouncementInfoDTO().getId();
        // For example type 2 with id 42 is shown only if the cache map has no "42" key.
        switch (type){
            case 1://每次必弹窗
                result = true;
                break;
            case 2://只弹窗一次
                result = !alreadyShown(id);
                break;
            case 3://当天弹窗一次
                result = !isShownToday(id);
                break;
        }
        logDebug( "canShowAnnouncement---result:" + result);
        return result;
    }

    private boolean isShownToday(int id){
        logDebug(  "todayAlreadyShow---id:" + id);
        Map<String, AnnouncementCacheBean> map = getCacheMap();
        AnnouncementCacheBean bean = map.get("" + id);
        // With no record the time 0 is checked, which is not today, so an announcement never
        // recorded counts as not shown and may appear.
        boolean result = DateUtils.isToday(bean != null ? bean.getShowTime() : 0);
        logDebug( "todayAlreadyShow---result:" + result);
        return result;
    }

    /**
     * Expects a response whose data and info are present, as the callers check first. It reads the
     * whole map, puts this id with the current time, replacing any older entry, and writes it all
     * back, so the daily type always counts from the latest display and entries are never removed.
     */
    public void saveAnnouncementInfo(AnnouncementGetInfoResponse response){
        logDebug( "saveAnnouncementInfo---response:" + response);
        AnnouncementCacheBean bean = new AnnouncementCacheBean();
        int id = response.getData().getAnnouncementInfoDTO().getId();
        bean.setId(id);
        bean.setType(response.getData().getAnnouncementInfoDTO().getAnnouncementFrequencyType());
        bean.setShowTime(System.currentTimeMillis());
        Map<String, AnnouncementCacheBean> map = getCacheMap();
        map.put("" + id, bean);

        String cache = new Gson().toJson(map);
        logDebug(  "saveCache---cache:" + cache);
        SharedPreferencesUtil.getInstance().setString("announcement_cache", cache);
    }


    public void showAnnouncementDialog(AnnouncementGetInfoResponse response){
        logDebug(  "showAnnouncementDialog---response:" + response);
        if (response == null
                || response.getData() == null
                || response.getData().getAnnouncementInfoDTO() == null){
            return;
        }
        // The display is saved only when a dialog is shown, so a failed image download does not
        // count as shown for the once and daily types.
        int type = response.getData().getAnnouncementInfoDTO().getAnnouncementType();
        // The dialog needs an Activity, so the helper's context is cast to one; the style id is
        // looked up by name at run time.
        final Activity activity = (Activity) UserAppHelper.getInstance().getContext();
        int dialog_style = activity.getResources().getIdentifier("policy_dialog_style", "style", activity.getPackageName());
        // Type 1 shows at once. Type 2 shows only after its image downloads. Other types show
        // nothing and are not saved.
        if (type == 1){//纯文字
            // For text the record is saved before show, right when the dialog is built.
            saveAnnouncementInfo(response);
            Announcements.reportRequestSuccess();
            currentDialog = new TextAnnouncementDialog(activity, dialog_style);
            currentDialog.setData(response);
            currentDialog.show();
        } else if (type == 2){//带图片
            // The picture URL follows screen orientation, and the id goes along as text.
            // currentDialog is replaced only inside the success callback, so onConfigChanged keeps
            // seeing the previous dialog until the download ends.
            AnnouncementRequestManager.downloadImage(activity, getImagePath(activity, response), "" + response.getData().getAnnouncementInfoDTO().getId(), new RequestCallback<String>() {
                @Override
                public void onSuccess(String path) {
                    logDebug( "onSuccess:" + path);
                    Announcements.reportRequestSuccess();
                    ImageAnnouncementDialog imageDialog = new ImageAnnouncementDialog(activity, dialog_style);
                    currentDialog = imageDialog;
                    imageDialog.setData(response);
                    imageDialog.setImagePath(path);
                    saveAnnouncementInfo(response);
                    imageDialog.show();
                }
                @Override
                public void onFailed(String code, String errorMsg) {
                    logDebug(  "onFailed---code:" + code + ",errorMsg:" + errorMsg);
                }
            });
        }

    }

    /**
     * Portrait is width <= height, so a square screen also gets the vertical picture; for example
     * 1080x2340 uses the vertical URL and 2340x1080 the horizontal one. The image DTO is read
     * without a null check.
     */
    private String getImagePath(Activity activity, AnnouncementGetInfoResponse response){
        logDebug( "getImagePath");
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        String url = "";
        boolean vertical = width <= height;
        if (vertical){
            url = response.getData().getAnnouncementInfoDTO().getAnnouncementImgDTO().getVerticalScreenPicture();
        } else {
            url = response.getData().getAnnouncementInfoDTO().getAnnouncementImgDTO().getHorizontalScreenPicture();
        }
        logDebug( "getImagePath---result:" + url);
        return url;
    }

    /**
     * Every debug line goes out under TAG with an "Imp-" prefix.
     */
    private void logDebug(String msg){
        DebugFlags.debug(TAG, "Imp-" + msg);
    }
}
