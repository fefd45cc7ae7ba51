// Stand-in for AnyThink's ad object that an adapter hands over when it loads.
package com.secmtp.sdk.core.api;

public abstract class BaseAd {
}
