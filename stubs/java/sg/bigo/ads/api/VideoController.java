// Stand-in for Bigo Ads' video controller of a video ad (the stand-in's ads are images, so none has one).
package sg.bigo.ads.api;

public class VideoController {
    private boolean muted;

    public void mute(boolean mute) {
        muted = mute;
    }
}
