/*
 * Holds a startup hook that takes the Application and has an empty body.
 */
package startup;

import android.app.Application;

/**
 * AppsFlyer 启动后的附加初始化：本项目没有附加的统计 SDK，无事可做
 */
public class ExtraInitializer {

    public static void initExtra(Application application) {
    }
}
