/*
 * Passes a content check for a scene and task id to SensitiveWordProvider.checkThirdSensitiveInfo
 * when a provider is registered.
 */
package sdk.bridge;

import com.common.route.sensitiveword.SensitiveWordProvider;

import router.ServiceLocator;

public class SensitiveWordHelper {
    
    public static void checkSensitiveInfo(int sceneType, String strContent, String taskId, 
                                         com.common.common.utils.ResultCallback<String> callback) {
        SensitiveWordProvider provider = ServiceLocator.getInstance().getService(SensitiveWordProvider.class);
        // With no provider the callback is never invoked, so callers cannot count on an answer.
        if(provider != null){
            provider.checkThirdSensitiveInfo(sceneType,strContent,taskId,callback);
        }
    }
}
