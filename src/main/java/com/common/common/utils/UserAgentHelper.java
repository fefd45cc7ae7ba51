/*
 * One shared instance returns the JVM's http.agent property as the user agent.
 */
package com.common.common.utils;

import android.content.Context;

public class UserAgentHelper {

    private static final UserAgentHelper instance = new UserAgentHelper();

    public static UserAgentHelper getInstance() {
        return instance;
    }

    /** 系统的 HTTP User-Agent */
    public String getUserAgent(Context context) {
        // The Context is unused; a missing property gives an empty string.
        String agent = System.getProperty("http.agent");
        return agent == null ? "" : agent;
    }
}
