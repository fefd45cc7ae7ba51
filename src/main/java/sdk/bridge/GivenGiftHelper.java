/*
 * Forwards gift reporting and queries to the GivenGiftProvider from ServiceLocator, looked up anew
 * on each call.
 */
package sdk.bridge;

import com.common.route.givengift.GivenGiftProvider;
import com.common.route.givengift.callback.GetGivenGiftCallback;

import java.util.ArrayList;

import router.ServiceLocator;

public class GivenGiftHelper {

    // 上报赠送礼物的结果
    public static void upSendGivenGiftResult(String result){
        GivenGiftProvider provider = ServiceLocator.getInstance()
                .getService(GivenGiftProvider.class);
        // With no provider the result is silently dropped.
        if(provider != null){
            provider.upSendGivenGiftResult(result);
        }
    }

    // 查询赠送礼物，无服务时回调空列表
    public static void queryGivenGift(GetGivenGiftCallback callback){
        GivenGiftProvider provider = ServiceLocator.getInstance()
                .getService(GivenGiftProvider.class);
        if(provider == null){
            if(callback != null){
                // A fresh empty list lets the caller treat a missing provider as having no gifts.
                callback.onGivenGiftCallback(new ArrayList<>());
            }
            return;
        }
        // The callback reaches the provider even when it is null.
        provider.getQryGivenGift(callback);
    }

}
