/*
 * Sends announcement-popup analytics events through AppInitHelper.reportEvent: request success and
 * show go out with empty parameters, and close goes out with a type parameter.
 */
package app.announce;

import com.common.common.utils.AppInitHelper;

import java.util.HashMap;

public class Announcements {

    /**
     * 接口请求成功
     */
    public static void reportRequestSuccess() {
        AppInitHelper.reportEvent("announcement_request_success", new HashMap<>());
    }

    /**
     * 弹窗关闭
     * @param closeModel 弹窗具体关闭类型
     */
    public static void closeAnnouncement(int closeModel) {
        HashMap<String, Object> params = new HashMap<>();
        // closeModel 1 sends type stop_service; every other value, such as 0 or 2, sends common.
        if (closeModel == 1) {
            params.put("type", "stop_service");
        } else {
            params.put("type", "common");
        }
        AppInitHelper.reportEvent("announcement_close", params);
    }

    /**
     * 弹窗展示
     */
    public static void showAnnouncement() {
        AppInitHelper.reportEvent("announcement_show", new HashMap<>());
    }
}
