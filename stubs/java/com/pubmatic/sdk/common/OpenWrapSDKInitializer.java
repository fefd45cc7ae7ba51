// Stand-in for PubMatic OpenWrap's initialization listener.
package com.pubmatic.sdk.common;

public class OpenWrapSDKInitializer {
    public interface Listener {
        void onSuccess();

        void onFailure(POBError error);
    }
}
