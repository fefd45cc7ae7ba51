/*
 * Single callback receiving gifts as a list of string maps.
 */
package com.common.route.givengift.callback;

import java.util.List;
import java.util.Map;

public interface GetGivenGiftCallback {
    void onGivenGiftCallback(List<Map<String, String>> giftList);
}
