// Stand-in for TopOn's (ThinkUp) ad object that an adapter hands over when it loads.
package com.thinkup.core.api;

public abstract class BaseAd {
}
