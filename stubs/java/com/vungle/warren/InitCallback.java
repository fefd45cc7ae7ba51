// Stand-in for Vungle's older (warren) initialization callback.
package com.vungle.warren;

public interface InitCallback {
    void onSuccess();

    void onError(Throwable error);

    void onAutoCacheAdAvailable(String placementId);
}
