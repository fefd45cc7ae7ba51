// Stand-in for Mintegral's older frame of native ads.
package com.mintegral.msdk.out;

public class Frame {
}
