/*
 * Carries the id of one gift that has been handed out, so it can be reported back.
 */
package com.common.common.givengift.bean;

/**
 * 上报已发放的一份礼物
 */
public class UpGivenGiftResult {
    private String id;

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
