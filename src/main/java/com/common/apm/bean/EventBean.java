/*
 * Base for APM events: a name, an optional type and a mutable field map that is uploaded as JSON.
 * The crash accessors default to no file path, the stack stored in the field map and -1 when no
 * type is set.
 */
package com.common.apm.bean;

import android.util.ArrayMap;

import org.json.JSONObject;

import java.util.Map;

import event.EventType2;

/**
 * APM 事件：事件名、类型与上报的字段
 */
public abstract class EventBean {

    public String eventName;
    public EventType2 eventType;
    public final ArrayMap<String, Object> uploadFields = new ArrayMap<>();

    public void put(String key, Object value) {
        uploadFields.put(key, value);
    }

    public void putAll(Map<String, Object> fields) {
        // A null map is ignored rather than thrown on.
        if (fields != null) {
            uploadFields.putAll(fields);
        }
    }

    public String getEventName() {
        return eventName;
    }

    /**
     * The event id is the event name itself.
     */
    public String getEventId() {
        return eventName;
    }

    public String getCrashFilePath() {
        return null;
    }

    /** 崩溃类型（见 EventType2），非异常事件为 -1 */
    public int getCrashType() {
        // Falls back to -1 when no type has been set.
        return eventType == null ? -1 : eventType.crashType;
    }

    public String getCrashStack() {
        // The stack text comes from the error_thread_stack_trace field and is empty when that
        // field is absent.
        Object stack = uploadFields.get("error_thread_stack_trace");
        return stack == null ? "" : String.valueOf(stack);
    }

    public ArrayMap<String, Object> getUploadFields() {
        return uploadFields;
    }

    public JSONObject fieldsToJson() {
        return new JSONObject(uploadFields);
    }
}
