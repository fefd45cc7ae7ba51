/*
 * A single instance caches whether the video feature is on; checkVideoStatus recomputes the flag
 * from the app main object and logs it. volatile makes a value written on one thread visible on
 * others.
 */
package bridge;

import com.common.UserAppEnv;
import com.common.common.utils.DebugFlags;

/**
 * 亚马逊视频功能的状态
 */
public class AmazonVideoManager {

    private static final AmazonVideoManager instance = new AmazonVideoManager();

    private volatile boolean enabled;

    public static AmazonVideoManager getInstance() {
        return instance;
    }

    public void checkVideoStatus() {
        enabled = com.common.common.utils.AmazonVideoManager.isEnabled(UserAppEnv.getAppMain());
        DebugFlags.debug("COM-AmazonVideoManager", "video enabled: " + enabled);
    }
}
