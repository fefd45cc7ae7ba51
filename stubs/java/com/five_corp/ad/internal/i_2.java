// Stand-in for LINE's FiveAd internal task type (a deferred action).
package com.five_corp.ad.internal;

public interface i_2 {
    void run();
}
