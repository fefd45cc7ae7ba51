/*
 * Integer codes 0 to 6 for the stage of a two-offer playback sequence, from not started through
 * both offers finished, or an error.
 */
package com.alsatro.sdk.ads.code;

public interface MultiOfferPlayState {

    // 未开始
    int NOT_START = 0;
    // 第一个offer，播放中
    int FIRST_OFFER_PLAYING = 1;
    // 第一个offer，播放完成
    int FIRST_OFFER_FINISHED = 2;
    // 第二个offer，播放中
    int SECOND_OFFER_PLAYING = 3;
    // 第二个offer，播放完成
    int SECOND_OFFER_FINISHED = 4;
    // 播放完成
    int ALL_FINISHED = 5;

    // 播放出错
    int PLAY_ERROR = 6;


}
