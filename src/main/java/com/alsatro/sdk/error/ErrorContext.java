package com.alsatro.sdk.error;

import com.alsatro.sdk.ad3.AdSession2;

import java.util.HashMap;
import java.util.Map;

/**
 * 错误上下文
 */
public class ErrorContext {
    /** 广告会话 */
    public AdSession2 session;
    /** 广告位ID */
    public String codeId;
    /** 错误信息 */
    public Throwable error;
    /** 扩展数据 */
    public Map<String, Object> extras;

    /**
     * 构造错误上下文
     * 
     * @param session 广告会话
     * @param codeId 广告位ID
     */
    public ErrorContext(AdSession2 session, String codeId) {
        // Extras start empty. The error stays null until setError is called.
        this.session = session;
        this.codeId = codeId;
        this.extras = new HashMap<>();
    }

    /**
     * 获取错误信息
     * 
     * @return 错误信息
     */
    public Throwable getError() {
        return error;
    }

    /**
     * 获取广告会话
     * 
     * @return 广告会话
     */
    public AdSession2 getSession() {
        return session;
    }

    /**
     * 获取广告位ID
     * 
     * @return 广告位ID
     */
    public String getCodeId() {
        return codeId;
    }

    /**
     * 获取扩展数据
     * 
     * @param key 键
     * @param type 类型
     * @return 指定类型实例
     * @param <T> 实例类型
     */
    public <T> T getExtra(String key, Class<T> type) {
        Object value = extras.get(key);
        // Null for an absent key or a stored null. A value of a different type throws
        // ClassCastException from Class.cast.
        return value != null ? type.cast(value) : null;
    }

    /**
     * 设置错误信息
     * 
     * @param error 错误信息
     */
    public void setError(Throwable error) {
        this.error = error;
    }

    /**
     * 设置扩展数据
     * 
     * @param key 键
     * @param value 值
     */
    public void putExtra(String key, Object value) {
        // A repeated key replaces the earlier value.
        this.extras.put(key, value);
    }
}
