/*
 * Implements the AppsFlyerProvider route interface by forwarding each call to the AppsFlyerManager
 * singleton. manualStartLogSession ends the reporting delay. The online-time calls map to
 * reportOnlineTime and reportTimeLevel, and the single-argument onEvent sends a simple event with
 * one parameter.
 */
package app.analytics;

import android.app.Application;
import android.content.Context;

import com.common.route.statistic.af.AppsFlyerProvider;

import java.util.Map;

public class AppsFlyerProviderImpl implements AppsFlyerProvider {

    @Override
    public void initSDK(Application app,boolean isOverseas){
        // isOverseas becomes the manager's delay flag, so true holds back reporting until
        // manualStartLogSession or the timed delay.
        AppsFlyerManager.getInstance().init(app,isOverseas);
    }

    @Override
    public void manualStartLogSession() {
        AppsFlyerManager.getInstance().startDelayedReport();
    }

    @Override
    public void onEvent(Context ctx, String eventID, Map<String, Object> map) {
        AppsFlyerManager.getInstance().logEvent(ctx,eventID,map);
    }

    @Override
    public void onEvent(final Context ctx, String eventID) {
        AppsFlyerManager.getInstance().logSimpleEvent(ctx,eventID);
    }

    @Override
    public void onEventNextDayStart(Context ctx) {
        AppsFlyerManager.getInstance().reportNextDayStart(ctx);
    }

    @Override
    public void onEventOnLineTime(Long totalTime,int level) {
        AppsFlyerManager.getInstance().reportOnlineTime(totalTime,level);
    }

    @Override
    public void onEventOnLineTimeNum(int level) {
        AppsFlyerManager.getInstance().reportTimeLevel(level);
    }

    @Override
    public void onEventRevenue(Context ctx, Float amount, String contentType, String contentId, String currency) {
        AppsFlyerManager.getInstance().reportRevenue(ctx,amount,contentType,contentId,currency);
    }

    @Override
    public void updateServerUninstallToken(String token) {
        AppsFlyerManager.getInstance().updateUninstallToken(token);
    }

}
