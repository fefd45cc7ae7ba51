/*
 * Counts the seconds the app spends in the foreground, keeps the running total in
 * SharedPreferences under "liveTime", and reports each increase to listeners. start sets up the
 * single instance's executor and a LiveTimeTask seeded from the saved total, and ticks every 20
 * seconds; each tick after the first adds the seconds since the segment start. onBackground adds
 * the pending seconds and cancels the ticks, onForeground restarts them, and onEnd only adds
 * pending seconds. Before start, timerTask is null, so those three calls do nothing.
 */
package onlinetime;

import android.os.SystemClock;

import com.common.common.UserAppHelper;
import com.common.common.utils.SharedPreferencesUtil;
import com.common.common.utils.DebugFlags;
import com.common.common.utils.PriceFormatter;
import com.common.common.workmanager.TaskScheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class OnlineTimeAgent {

    private final static String ONLINE_TIME_KEY="liveTime";
    private static volatile OnlineTimeAgent instance;
    private ScheduledExecutorService executor;
    private ScheduledFuture<?> scheduledTask;
    private LiveTimeTask timerTask;
    /**
     * Created lazily, and read or changed only while holding this agent's monitor.
     */
    private   List<OnlineTimeListener>listeners;
    /**
     * Set by onBackground and cleared by onForeground, so repeated foreground calls do not
     * schedule the ticks twice.
     */
    private boolean inBackground=false;
    private static final String TAG="COM-OnlineTimeAgent";
    private OnlineTimeAgent() {
        // 私有构造函数
    }


    private  void cancelScheduledTask() {
        if (scheduledTask != null) {
            scheduledTask.cancel(false);
        }
    }

    private void scheduleTimer(long delay) {
        // Ticks every 20,000 ms after the given delay; the future is kept so cancelScheduledTask
        // can stop it.
        scheduledTask = executor.scheduleAtFixedRate(timerTask, delay, 20 * 1000, TimeUnit.MILLISECONDS);
    }

    private void  initialize(){
        String onlineTime= readSavedLiveTime();
        executor= TaskScheduler.createExecutor("cmwm-OnlineTimeAgentThreadPool");
        timerTask=new LiveTimeTask(onlineTime);
        scheduleTimer(0);

    }

    /**
     * Double-checked locking; instance is volatile, so a thread that sees it non-null also sees it
     * fully built.
     */
    public static OnlineTimeAgent getInstance() {
        if (instance == null) {
            synchronized (OnlineTimeAgent.class) {
                if (instance == null) {
                    instance = new OnlineTimeAgent();


                }
            }
        }
        return instance;
    }

    public void onEnd(){
        if (timerTask != null) {
            DebugFlags.log(TAG,"触发结束");
            timerTask.pause();
        }
    }

    public void onForeground() {//前台
        if (timerTask != null&&inBackground) {
            DebugFlags.log(TAG,"触发前台");
            timerTask.resume();
            inBackground=false;
        }
    }

    public  void onBackground() {//后台
        if (timerTask != null) {
            DebugFlags.log(TAG,"触发后台");
            timerTask.stop();
            inBackground=true;
        }
    }


    public String readSavedLiveTime(){
        return  SharedPreferencesUtil.getInstance().getString(UserAppHelper.getApplication(),ONLINE_TIME_KEY,"0");
    }

    public synchronized  void addListener(OnlineTimeListener listener){
        if(listener==null){
            return;
        }
        if(listeners==null){
            listeners=new ArrayList<>(2);
        }
        listeners.add(listener);
    }

    private class LiveTimeTask extends TimerTask {

        private  boolean firstRun;

        private long segmentStartMillis;

        private long totalOnlineSeconds;

        public void  resume(){
            // The segment restarts here so background time is not counted, and the next tick comes
            // 20 seconds later.
            resetSegmentStart();
            scheduleTimer(20 * 1000);
        }



        public void  resetSegmentStart(){
            segmentStartMillis=SystemClock.elapsedRealtime();
        }

        private int segmentSeconds(){
            return (int)getDu();
        }

        // Whole seconds since the segment start; starts a new segment
        private long getDu(){
            // Adding 10 ms rounds up only readings just under a whole second: 19,995 ms gives 20
            // but 19,985 ms gives 19, and the leftover milliseconds are dropped when the segment
            // restarts.
            long seconds=(SystemClock.elapsedRealtime()-segmentStartMillis+10)/1000;
            DebugFlags.log(TAG,"获取时间区间getDu:"+seconds);
            resetSegmentStart();
            return seconds;
        }

        @Override
        public void run() {
            try {
                DebugFlags.log(TAG,"定时器轮询开始");
                if(!UserAppHelper.isAppInForeground()){
                    DebugFlags.log(TAG,"应用在后台结束此次轮询,isFirstOnce:"+firstRun);
                    return;
                }
                // The first tick fires at once from scheduleTimer(0) and adds nothing; the segment
                // begun in the constructor is counted on the next tick.
                if(firstRun){
                    firstRun=false;
                    DebugFlags.log(TAG,"第一次运行，获取上次在线时长（秒）："+totalOnlineSeconds);
                }else{
                    accumulateLiveTime();
                }
            }catch (Exception e){
                DebugFlags.log(TAG,"定时器出现异常"+e.getMessage());
            }
        }

        private void accumulateLiveTime(){
            int seconds=segmentSeconds();
            // getDu has already restarted the segment, so less than a second of time is discarded
            // here.
            if(seconds<=0){
                return;
            }
            totalOnlineSeconds+=seconds;
            DebugFlags.log(TAG,"总在线时间："+totalOnlineSeconds+" ,获取时间区间:"+seconds);
            SharedPreferencesUtil.getInstance().setString(UserAppHelper.getApplication(),ONLINE_TIME_KEY,totalOnlineSeconds+"");
            List<OnlineTimeListener> snapshot=null;
            // Listeners are copied under the same monitor as addListener and called outside it, so
            // no callback runs while holding the lock.
            synchronized (OnlineTimeAgent.this){
                if(listeners!=null&&!listeners.isEmpty()){
                    snapshot=new ArrayList<>(listeners);
                }
            }
            if(snapshot!=null){
                for(OnlineTimeListener listener : snapshot){
                    if(listener==null){
                        continue;
                    }
                    listener.onTimeUpdated(totalOnlineSeconds,seconds);
                }
            }
        }

        public void stop(){
            accumulateLiveTime();
            cancelScheduledTask();
        }

        public void pause(){
            accumulateLiveTime();
        }

        private LiveTimeTask(String onlineTime){
            // The saved text is parsed with 0L passed as the fallback.
            this.totalOnlineSeconds=PriceFormatter.parseLongOrDefault(onlineTime,0L);
            firstRun=true;
            resetSegmentStart();
        }
    }

    public void start() {
         getInstance().initialize();
    }


}
