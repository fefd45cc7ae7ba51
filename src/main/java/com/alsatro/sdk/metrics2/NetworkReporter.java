/*
 * Contract for an event uploader that must be started before report accepts events; setPolicy
 * filters event keys and stop ends sending.
 */
package com.alsatro.sdk.metrics2;

import com.alsatro.sdk.config2.ConfigSource;

import java.util.List;
import java.util.Map;

/**
 * 网络事件上报引擎
 */
public interface NetworkReporter {
    void start();

    boolean report(String eventKey, Map<String, Object> content);

    void reportBatch(List<Map<String,Object>> events);

    void setPolicy(ConfigSource cfg);

    void stop();

}
