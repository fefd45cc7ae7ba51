/*
 * Sensitive-word contract: init, then checks whose result arrives through ResultCallback<String>.
 */
package com.common.route.sensitiveword;

import com.common.common.utils.ResultCallback;

public interface SensitiveWordProvider {
    void init();

    /** @param type 1 文本，2 图片 */
    void checkThirdSensitiveInfo(int type, String checkInfo, String scene, ResultCallback<String> resultCallback);
}
