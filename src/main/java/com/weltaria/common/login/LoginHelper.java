/*
 * Holds the login page's parameter object; @Keep keeps its class and field names through code
 * shrinking so JSON mapping still matches.
 */
package com.weltaria.common.login;

import androidx.annotation.Keep;

/**
 * 登录页的参数
 */
public class LoginHelper {

    /** 登录页的标题与内容 */
    @Keep
    public static class LoginParams {
        private String title;
        private String content;

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }
    }
}
