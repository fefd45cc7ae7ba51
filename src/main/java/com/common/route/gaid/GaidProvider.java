/*
 * Contract that initialises the advertising ID and returns it as a string.
 */
package com.common.route.gaid;

/**
 * 谷歌广告 ID
 */
public interface GaidProvider {

    void initGaid();

    String getGAID();
}
