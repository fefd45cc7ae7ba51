/*
 * EventBus subscriber that relays video report events to a VideoAdListener. It receives events
 * only after it is registered with an EventBus.
 */
package video;

import app.video.VideoAdListener;

import com.adv.ortb.video.event.VideoReportEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoEventSubscriber{

    private VideoAdListener listener;

    public VideoEventSubscriber(VideoAdListener listener){
        this.listener = listener;
    }

  
    /**
     * ThreadMode.MAIN delivers each event on the Android main thread, so the listener always runs
     * there, whatever thread posted the event. Each case calls the listener method of the same
     * name, and any other constant does nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoReportEvent(VideoReportEvent event) {
        switch (event) {
            case CLICK_EVENT:
                listener.onClick();
                break;
            case DISPLAY_EVENT:
                listener.onDisplay();
                break;
            case REWARD_EVENT:
                listener.onReward();
                break;
            case CLOSE_EVENT:
                listener.onClose();
                break;
            case COMPLETE_EVENT:
                listener.onComplete();
                break;
            case SHOW_ERROR_EVENT:
                listener.onShowError();
                break;
            default: break;
        }
    }
}
