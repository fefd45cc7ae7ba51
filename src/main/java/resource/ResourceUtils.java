/*
 * Looks up a resource id by type and name in the package of UserAppEnv's main context.
 */
package resource;

import android.content.Context;

import com.common.UserAppEnv;

/**
 * 按类型与名称取应用的资源 id，没有时为 0
 */
public class ResourceUtils {

    public static int getIdentifier(String type, String name) {
        Context context = UserAppEnv.getAppMain();
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
