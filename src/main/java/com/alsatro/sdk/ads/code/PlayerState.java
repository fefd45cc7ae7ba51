/*
 * Hex codes 0x000a to 0x000d for one player's state, which do not overlap MultiOfferPlayState's 0
 * to 6.
 */
package com.alsatro.sdk.ads.code;

public interface PlayerState {

    // 未开始
    int NOT_START = 0x000a;
    // 播放开始
    int START = 0x000b;
    // 播放完成
    int FINISH = 0x000c;
    // 播放出错
    int PLAY_ERROR = 0x000d;


}
