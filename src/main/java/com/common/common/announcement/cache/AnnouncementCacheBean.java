/*
 * Mutable holder for one displayed announcement. Fields stay 0 until they are set, and toString
 * prints all three in braces, e.g. {id=5, type=2, showTime=0}.
 */
package com.common.common.announcement.cache;

/**
 * 已展示公告的记录：公告 id、频率类型与最近一次展示时间
 */
public class AnnouncementCacheBean {
    private int id;
    private int type;
    private long showTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getShowTime() {
        return showTime;
    }

    public void setShowTime(long showTime) {
        this.showTime = showTime;
    }

    @Override
    public String toString() {
        return "{id=" + id + ", type=" + type + ", showTime=" + showTime + "}";
    }
}
