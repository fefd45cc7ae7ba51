// Stand-in for LINE's FiveAd ad object (what load listeners are given).
package com.five_corp.ad;

public interface FiveAdInterface {
}
