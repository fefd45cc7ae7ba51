package com.common.apm.interfaces;

import androidx.annotation.Keep;

import com.common.apm.bean.EventBean;

import java.util.HashMap;

/**
 * APM 事件与日志文件的上报（由接入方实现）
 */
@Keep
public interface EventDataReportInterface {

    /** 上报事件；isSync 为崩溃等须立刻送出的事件 */
    void eventDataReport(EventBean eventBean, boolean isSync);

    /** 上传日志文件，成功时返回 true（文件随后删除） */
    boolean eventLogReport(String path, String fileName);

    /** 上报普通统计事件 */
    void newEventDataReport(String event, HashMap<String, Object> data);
}
