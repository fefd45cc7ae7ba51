// Stand-in for Mintegral's (MBridge) frame of native ads.
package com.mbridge.msdk.out;

public class Frame {
}
