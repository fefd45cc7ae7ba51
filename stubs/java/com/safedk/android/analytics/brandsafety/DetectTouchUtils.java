// Stand-in for SafeDK's touch detection on ad views (the calls AppLovin's build plugin weaves in):
// the touch is logged with the ad SDK's package.
package com.safedk.android.analytics.brandsafety;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class DetectTouchUtils {
    public static void viewOnTouch(String sdkPackage, View view, MotionEvent event) {
        if (event != null && event.getActionMasked() == MotionEvent.ACTION_UP) {
            Log.d("SafeDK", "touch on a " + sdkPackage + " view " + view.getClass().getSimpleName());
        }
    }
}
