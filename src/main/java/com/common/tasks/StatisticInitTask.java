package com.common.tasks;

import android.app.Activity;
import android.text.TextUtils;

import com.common.common.AppConfig2;
import com.common.common.UserApp;
import com.common.common.act.v2.ActDelegate;
import com.common.common.utils.AppInitHelper;
import com.common.common.utils.DevicesUtils;
import com.common.common.utils.IntentParamParser;
import com.common.common.utils.LaunchDayTracker;
import com.common.common.utils.LogHelper;
import com.common.common.utils.PriceFormatter;
import com.common.common.workmanager.NamedTask;
import com.common.common.workmanager.TaskScheduler;
import com.common.game.GameActHelper;
import com.common.newstatistic.StatisticsManager;
import com.common.tasker.TaskBase;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import sdk.bridge.DeviceTierHelper;
import sdk.bridge.InstallReferrerBridge;
import tracking.EventReporter;
import app.ads.bridge.FirebaseFacade;
import app.ads.bridge.StatisticHelper;

public class StatisticInitTask extends TaskBase {
    private static final String NAME = "StatisticInitTask";

    public StatisticInitTask() {
        this(true);
    }

    private final long MILLI_SECOND = 1000;
    private String START_ACT_PERFORMANCE_EVENT_KEY = "start_act";

    public StatisticInitTask(boolean needWaitResult) {
        // The one flag fills both base-class arguments. The no-argument constructor passes true.
        super(NAME, needWaitResult, needWaitResult);
    }

    private void reportApmAppOpen() {
        EventReporter.reportActiveEvent("app_open_apm", null);
    }


    private void reportAppOpenEvent() {
        boolean isFirstLauncherOfLife = LaunchDayTracker.getInstance().isEligible();
        boolean isFirstLauncherOfToday = LaunchDayTracker.getInstance().isFirstLaunch();
        reportNewAppOpenEvent(isFirstLauncherOfLife, isFirstLauncherOfToday);
        StatisticsManager.getInstance().onAppOpen();
    }

    private void reportDeviceLevel() {
        GameActHelper.gameGetDevicePerformanceScore();
    }

    /**
     * Builds and sends the app_open event. Device tier mask and hit tiers are always included.
     */
    public static void reportNewAppOpenEvent(boolean isFirstLauncherOfLife, boolean isFirstLauncherOfToday) {
        HashMap<String, Object> appOpenParams = new HashMap<>();
        appOpenParams.put("count", LaunchDayTracker.getInstance().getLauncherCount());
        appOpenParams.put("life_first", isFirstLauncherOfLife);
        appOpenParams.put("day_first", isFirstLauncherOfToday);
        appOpenParams.put("ringer_mode", DevicesUtils.getRingerMode());
        appOpenParams.put("media_volume", DevicesUtils.getMediaVolume());
        int device_tier_mask = DeviceTierHelper.getPolicyMask();
        appOpenParams.put("device_tier_mask", device_tier_mask);
        String hitTiersDesc = DeviceTierHelper.getHitTiersDesc();
        appOpenParams.put("hit_device_tiers", hitTiersDesc);

        // A missing or unparsable config value falls back to 0. Only a nonzero value adds att, and
        // then always as true. Otherwise the key is absent rather than false.
        int attNum = PriceFormatter.toInt(AppConfig2.getOnlineConfigParams("report_appopen_to_af"), 0);
        if (attNum != 0) {
            appOpenParams.put("att", true);
        }

        // pick the activity from whichever holder is currently in use
        Activity curAct = null;
        if (ActDelegate.getInstance().isNeedsActivity()) {
            if (ActDelegate.getInstance().getHost() != null) {
                curAct = ActDelegate.getInstance().getHost().getAct();
            }
        } else {
            if (ActDelegate.getInstance().getDefaultHost() != null) {
                curAct = ActDelegate.getInstance().getDefaultHost().getAct();
            }
        }
        // With no current activity, or nothing parsed from its intent, open_source and open_uri
        // are left out. Empty values are left out as well.
        if (curAct != null) {
            Map<String, String> openParams = IntentParamParser.parseIntentParams(curAct.getIntent());
            if (openParams != null) {
                String open_source = openParams.get("open_source");
                String open_uri = openParams.get("open_uri");
                if (!TextUtils.isEmpty(open_source)) {
                    appOpenParams.put("open_source", open_source);
                }
                if (!TextUtils.isEmpty(open_uri)) {
                    appOpenParams.put("open_uri", open_uri);
                }
            }
        }

        StatisticHelper.trackEventOnExecutor("app_open", appOpenParams, new Date(), 0);
    }

    private void reportStartActPerformance() {
        // A null duration means no app_open to start_act interval is available, and nothing is
        // reported.
        Long reason = LogHelper.getInstance().getDuration("app_open", "start_act");
        if (reason == null) {
            return;
        }
        // Integer division turns milliseconds into whole seconds, so durations of 10000 ms or more
        // are dropped. For example, 9999 ms gives 9 and is reported, while 10000 ms gives 10 and
        // is skipped.
        long timeS = reason / MILLI_SECOND;
        if (timeS >= 10) {
            return;
        }

        HashMap<String, Object> reportMap = new HashMap<>();
        reportMap.put("count", AppConfig2.getUserLauncherCount());
        reportMap.put("_duration_ms", reason);
        StatisticHelper.trackEventWithMap(START_ACT_PERFORMANCE_EVENT_KEY, reportMap, 0);
    }

    @Override
    public void run() {
        // statistic tracker
        LaunchDayTracker.getInstance().recordLaunch(UserApp.curApp());
        AppInitHelper.init(UserApp.curApp());

        reportAppOpenEvent();

        reportApmAppOpen();

        reportStartActPerformance();

        // These initialisers and reports go through TaskScheduler under the name statisticInit
        // instead of running directly in run().
        TaskScheduler.schedule(new NamedTask("statisticInit") {
            @Override
            protected void execute() {
                AppInitHelper.initDeferred(UserApp.curApp());
                InstallReferrerBridge.getInstance().initInstallReferrer();
                reportDeviceLevel();
                FirebaseFacade.checkInstanceId();
            }
        });
    }
}
