// Stand-in for InMobi's init listener: a null error is success.
package com.inmobi.sdk;

public interface SdkInitializationListener {
    void onInitializationComplete(Error error);
}
