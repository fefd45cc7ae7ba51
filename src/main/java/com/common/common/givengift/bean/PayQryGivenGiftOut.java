package com.common.common.givengift.bean;

/**
 * 查询补发礼物的应答
 */
public class PayQryGivenGiftOut {
    private String code;
    private String msg;
    private GivenGiftData data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public GivenGiftData getData() {
        return data;
    }
}
