/*
 * Shows a Mintegral native ad as a full-screen splash inside the adapter's root view.
 * startRequestAd splits the configured ids into an app key and a placement id, then on the UI
 * thread builds an MtgNativeHandler that asks for one ad without video and loads it. When the
 * listener gets a campaign, initView builds a white layout holding a skip countdown, icon, name,
 * description, media view, ad-choice badge and call-to-action button, registers it with the
 * handler and reports request success; loadIcon then fetches the icon bitmap through Volley. The
 * countdown timer, the skip tap and the SDK's impression and click callbacks report close, show
 * and click to the base class, and onFinishClearCache cancels the timer and any pending image
 * request.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.ImageRequest;
import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUSplashConfig;
import com.jh.listenser.DAUSplashCoreListener;
import com.jh.utils.DAULogger;
import com.mintegral.msdk.nativex.view.MTGMediaView;
import com.mintegral.msdk.out.Campaign;
import com.mintegral.msdk.out.Frame;
import com.mintegral.msdk.out.MtgNativeHandler;
import com.mintegral.msdk.out.NativeListener;
import com.mintegral.msdk.widget.MTGAdChoice;
import com.common.common.UserApp;
import com.weltaria.common.ct.CtUrlHelper;
import com.weltaria.common.utils.CommonUtil;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MintegralNativeSplashAdapter extends DAUSplashAdapter {

    public final static int ADPLAT_ID = 0;

    /**
     * TAG is static and is rewritten by startRequestAd from the configured platform id, so every
     * instance logs with the last value written; until then it uses ADPLAT_ID.
     */
    private static String TAG = ADPLAT_ID+"------Mintegral Native Splash ";

    private ImageRequest mImageRequest;
    private VolleySingleton singleton;
    /**
     * Created in startRequestAd's UI-thread runnable; initView later uses it to register the built
     * layout, which works because initView only runs from this handler's load callback.
     */
    private MtgNativeHandler nativeHandle;
    /**
     * First campaign from the latest load, read by initView and loadIcon; onFinishClearCache
     * clears it, and the icon response then skips its update.
     */
    private Campaign mCampaign;
    /**
     * Kept as a field so the asynchronous icon download can replace the drawable that initView
     * set.
     */
    private ImageView mIconView;
    private MTGMediaView mMediaview;
    private MTGAdChoice mMTGAdChoice;

    NativeListener.NativeAdListener mNativeAdListener = new NativeListener.NativeAdListener() {

        @Override
        public void onAdLoaded(List<Campaign> list, int i) {
            // Results that arrive after the timeout, or once the activity is finishing, are
            // dropped so no view is added to a dying screen; the cast assumes ctx is an Activity.
            if(isTimeOut || ctx == null || ((Activity)ctx).isFinishing())
                return;
            // An empty or null list is ignored without reporting a failure here.
            if(list == null || list.size()<1)
                return;

            mCampaign = list.get(0);

            // initView must run before loadIcon, because the icon callback writes into mIconView,
            // which initView creates.
            initView();
            loadIcon();

        }

        @Override
        public void onAdLoadError(String errorMsg) {
            if(isTimeOut || ctx == null || ((Activity)ctx).isFinishing())
                return;
            log(" 请求失败 " + errorMsg);
            notifyRequestAdFail(errorMsg);
        }

        @Override
        public void onAdFramesLoaded(List<Frame> list) {
            log(" onAdFramesLoaded  ");
        }

        @Override
        public void onLoggingImpression(int i) {
            log(" onLoggingImpression  ");
            log(" 展示成功  ");
            notifyShowAd();
        }

        @Override
        public void onAdClick(Campaign campaign) {
            log(" 点击  ");
            notifyClickAd();
        }
    };

    public MintegralNativeSplashAdapter(ViewGroup parentView, Context context, DAUSplashConfig splash,
                                        DAUAdPlatDistribConfig adPlat, DAUSplashCoreListener splashListener) {
        super(parentView,context, splash,adPlat,splashListener);
    }

    @Override
    public boolean startRequestAd() {
        // For example, platId 123 gives the tag "123------Mintegral Native Splash ".
        TAG = adPlatConfig.platId +"------Mintegral Native Splash ";
        log(" 广告开始");
        String appKey = "";
        // adIdVals is read as "appKey,placementId": "k1,p9" gives appKey "k1" and pid "p9", parts
        // after the second are ignored, and a single value such as "k1" makes the request fail at
        // once. The app key is only checked for being non-empty.
        String pids[] = adPlatConfig.adIdVals.split(",");
        if(pids.length < 2) {
            return false;
        }
        appKey = pids[0];
        final String pid = pids[1];
        if(!TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(pid) && ctx != null && !((Activity)ctx).isFinishing()) {
            ((Activity)ctx).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Checked again because the activity may start finishing between posting this
                    // runnable and its running.
                    if(rootView == null || ctx == null || ((Activity)ctx).isFinishing())
                        return;
                    singleton = VolleySingleton.getInstance(UserApp.curApp());

                    Map<String, Object> properties = MtgNativeHandler
                            .getNativeProperties(pid);

                    // Asks the SDK for a single ad and turns video support off.
                    properties.put("videoSupport", false);
                    properties.put("ad_num", 1);

                    nativeHandle = new MtgNativeHandler(
                            properties, ctx);

                    nativeHandle.addTemplate(
                            new NativeListener.Template(2, 1)
                    );
                    nativeHandle.setAdListener(mNativeAdListener);
                    nativeHandle.load();
                }
            });

            // True means only that loading was scheduled; the result comes later through
            // mNativeAdListener.
            return true;
        }
        return false;
    }

    private void initView() {
        log("initView ");
        RelativeLayout root = new RelativeLayout(ctx);
        root.setBackgroundColor(Color.WHITE);

        int skipRid = CtUrlHelper.getIdByName("drawable","ic_ad_skip");
        final Drawable btnDrawable = ctx.getResources().getDrawable(skipRid);
        RelativeLayout skipLayout = addSkipButton(ctx,btnDrawable);
        // The fixed ids let the RelativeLayout rules below place children relative to one another:
        // icon below the skip control, name right of the icon, description below the icon.
        skipLayout.setId(1001);
        // The skip container is sized to the skip drawable's intrinsic pixel size so its
        // background image is not stretched.
        RelativeLayout.LayoutParams skipLayoutParm = new RelativeLayout.LayoutParams(
                btnDrawable.getIntrinsicWidth(),btnDrawable.getIntrinsicHeight());
        skipLayoutParm.addRule(RelativeLayout.ALIGN_PARENT_TOP,RelativeLayout.TRUE);
        skipLayoutParm.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
        skipLayoutParm.setMargins(0, CommonUtil.dip2px(ctx, 20),CommonUtil.dip2px(ctx, 30),0);

        root.addView(skipLayout, skipLayoutParm);



        mIconView = new ImageView(ctx);
        mIconView.setId(1002);
        // The campaign's own icon drawable is shown first; loadIcon may later swap in the
        // downloaded bitmap.
        mIconView.setImageDrawable(mCampaign.getIconDrawable());
        RelativeLayout.LayoutParams iconLayoutParm= new RelativeLayout.LayoutParams(
                CommonUtil.dip2px(ctx, 60),CommonUtil.dip2px(ctx, 60));

        iconLayoutParm.setMargins(CommonUtil.dip2px(ctx, 20),CommonUtil.dip2px(ctx, 20),0,0);

        iconLayoutParm.addRule(RelativeLayout.BELOW,skipLayout.getId());
        root.addView(mIconView,iconLayoutParm);


        TextView appNameTv = new TextView(ctx);
        appNameTv.setId(1003);
        appNameTv.setText(mCampaign.getAppName());
        appNameTv.setTextColor(Color.BLACK);
        appNameTv.setTextSize(26);
        appNameTv.setSingleLine(true);

        RelativeLayout.LayoutParams appNamelp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        appNamelp.addRule(RelativeLayout.RIGHT_OF,mIconView.getId());
        appNamelp.addRule(RelativeLayout.ALIGN_TOP,mIconView.getId());
        // This left gap and the description's top gap of 10 are raw pixels, while the other
        // margins are converted with dip2px.
        appNamelp.setMargins(6,0,0,0);
        root.addView(appNameTv,appNamelp);

        TextView appDescTv = new TextView(ctx);
        appDescTv.setId(1004);
        appDescTv.setText(mCampaign.getAppDesc());
        appDescTv.setTextColor(Color.BLACK);
        appDescTv.setTextSize(20);
        RelativeLayout.LayoutParams appDesclp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        appDesclp.addRule(RelativeLayout.BELOW,mIconView.getId());
        appDesclp.setMargins(CommonUtil.dip2px(ctx, 20),10,0,0);
        root.addView(appDescTv,appDesclp);

        mMediaview = new MTGMediaView(ctx);
        mMediaview.setId(1006);
        mMediaview.setProgressVisibility(true);
        mMediaview.setSoundIndicatorVisibility(true);
        // The media view starts muted, with its progress bar and sound indicator visible.
        mMediaview.setVideoSoundOnOff(false);
        //将获取的campaign设置给该view
        mMediaview.setNativeAd(mCampaign);
        RelativeLayout.LayoutParams mediaViewlp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        mediaViewlp.addRule(RelativeLayout.CENTER_IN_PARENT);
        root.addView(mMediaview,mediaViewlp);
        mMTGAdChoice = new MTGAdChoice(ctx);
        mMTGAdChoice.setCampaign(mCampaign);
        RelativeLayout.LayoutParams adChoicelp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);

        adChoicelp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        root.addView(mMTGAdChoice,adChoicelp);

        Button ctaButton = new Button(ctx);

        ctaButton.setTextSize(11);
        ctaButton.setGravity(Gravity.CENTER);
        ctaButton.getPaint().setFakeBoldText(true);
        ctaButton.setTextColor(Color.parseColor("#7A7B7B"));
        GradientDrawable myGrad = new GradientDrawable();
        // 设置shape样式为rectangle
        myGrad.setShape(GradientDrawable.RECTANGLE);
        //设置矩形的圆角的半径
        myGrad.setCornerRadius(CommonUtil.dip2px(ctx, 25));
        // 设置矩形的边框颜色和宽度
        myGrad.setStroke(CommonUtil.dip2px(ctx, 2), Color.parseColor("#7A7B7B") );
        ctaButton.setBackgroundDrawable(myGrad);
        ctaButton.setPadding(CommonUtil.dip2px(ctx, 30), CommonUtil.dip2px(ctx, 8),
                CommonUtil.dip2px(ctx, 30), CommonUtil.dip2px(ctx, 8));
        ctaButton.setText(mCampaign.getAdCall());

        RelativeLayout.LayoutParams ctaButtonlp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        ctaButtonlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        ctaButtonlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        ctaButtonlp.setMargins(0,0,0,CommonUtil.dip2px(ctx, 60));
        root.addView(ctaButton,ctaButtonlp);

        RelativeLayout.LayoutParams rootViewlp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        rootViewlp.addRule(RelativeLayout.END_OF);
        rootView.addView(root,rootViewlp);

        // Ties the whole layout to the campaign in the SDK; show and click are then reported
        // through onLoggingImpression and onAdClick.
        nativeHandle.registerView(root,mCampaign);

        log(" 请求成功  ");
        // Success is reported only after the layout has been attached to rootView.
        notifyRequestAdSuccess();
    }

    /**
     * Seconds left on the countdown; it starts at 5 and is never reset, so a later addSkipButton
     * call on the same adapter continues from the current value.
     */
    private int downNumber = 5;

    private Timer timer;

    private RelativeLayout addSkipButton(final Context ctx, Drawable btnDrawable) {
        // Each call makes a new Timer and the field keeps only the latest, so only that one is
        // cancelled by a skip, the countdown's end or onFinishClearCache.
        timer = new Timer();

        RelativeLayout layout = new RelativeLayout(ctx);
        layout.setBackgroundDrawable(btnDrawable);
        layout.setPadding(0,0,0,0);
        int buttonWidth = btnDrawable.getIntrinsicWidth();
        final TextView tv_countDown = new TextView(ctx);
        tv_countDown.getPaint().setFakeBoldText(true);
        tv_countDown.setTextColor(Color.WHITE);
        tv_countDown.setText(String.valueOf(downNumber));
        RelativeLayout.LayoutParams countDownParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        countDownParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
        countDownParams.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
        // The countdown text sits 15% of the drawable width from the left: a 200 px wide drawable
        // gives a 30 px margin.
        countDownParams.setMargins((int)(buttonWidth*0.15f), 0, 0, 0);
        layout.addView(tv_countDown, countDownParams);


        // Ticks every 1000 ms after a first 1000 ms delay. The label starts at 5, ticks one to
        // five bring it to 0, and the sixth tick, about 6 s in, sees 0, cancels the timer and
        // reports close.
        timer.schedule( new TimerTask() {
            @Override
            public void run() {
                // If the activity is gone the timer stops itself without reporting close.
                if(ctx == null || ((Activity)ctx).isFinishing()) {
                    if(timer!=null)
                        timer.cancel();
                    return;
                }
                ((Activity)ctx).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Runs on the UI thread, since the Timer's own thread must not touch
                        // views; downNumber is only read and changed here.
                        if(downNumber<=0){
                            if(timer!=null)
                                timer.cancel();
                            log(" 关闭  ");
                            notifyCloseAd();
                        }else{
                            downNumber -= 1;
                            tv_countDown.setText(String.valueOf(downNumber));
                        }
                    }
                });

            }
        }, 1000,1000);

        RelativeLayout.LayoutParams skipParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        skipParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
        skipParams.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
        // The skip label sits 22% of the drawable width from the right: 200 px gives 44 px.
        skipParams.setMargins(0,0,(int)(buttonWidth*0.22f),0);

        TextView skipText = new TextView(ctx);
        skipText.setText("跳过");
        skipText.setTextColor(Color.WHITE);
        skipText.getPaint().setFakeBoldText(true);
        layout.addView(skipText, skipParams);
        // Only the skip label is clickable, not the whole drawable.
        skipText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The timer is cancelled first so the countdown cannot report a second close after
                // the skip.
                if(timer!=null)
                    timer.cancel();
                if(ctx == null || ((Activity)ctx).isFinishing())
                    return;
                ((Activity)ctx).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        log(" 关闭  ");
                        notifyCloseAd();
                    }
                });

            }
        });

        return layout;
    }

    private void loadIcon() {

        log(" loadIcon  mCampaign.getIconUrl() : "+mCampaign.getIconUrl());

        // With no icon URL, the drawable set in initView stays in place.
        if(TextUtils.isEmpty(mCampaign.getIconUrl()))
            return;

        // Volley treats a max width and height of 0 as no resizing; RGB_565 drops alpha to halve
        // memory against ARGB_8888, and with no error listener a failed download leaves the
        // original drawable.
        mImageRequest = new ImageRequest(mCampaign.getIconUrl(), new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                // A null mCampaign means onFinishClearCache has run, so the late bitmap is
                // dropped.
                if(mCampaign == null || ctx ==null || ((Activity)ctx).isFinishing())
                    return;
                log(" onResponse bitmap : "+response);
                if(response!=null)
                    mIconView.setImageBitmap(response);
            }
        }, 0, 0, ImageView.ScaleType.FIT_XY, Bitmap.Config.RGB_565, null);

        // singleton is set in startRequestAd's runnable, which always runs before the load
        // callback that leads here.
        singleton.addToRequestQueue(mImageRequest);
    }


    @Override
    public void onResume() {
        super.onResume();
        log(" onResume ");
    }


    @Override
    public void onFinishClearCache() {

        log(" onFinishClearCache mImageRequest ： "+mImageRequest);
        // Clearing the campaign also makes an icon response that is still queued return early.
        if(mCampaign != null)
            mCampaign = null;
        if(mImageRequest!=null)
            mImageRequest.cancel();
        if(timer!=null)
            timer.cancel();
    }

    @Override
    public void requestTimeOut(){
        log(" requestTimeOut");
        // Late load callbacks check isTimeOut before touching any view.
        finish();
    }

    private void log(String msg){
        DAULogger.LogDByDebug(""+TAG+msg);
    }

}
