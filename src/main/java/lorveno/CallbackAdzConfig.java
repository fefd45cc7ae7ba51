package lorveno;

import java.util.HashMap;

/**
 * 回调广告的广告位的配置类
 */
public class CallbackAdzConfig extends AdzBaseConfig {
    //回调游戏参数
    public HashMap<String, Object> callBackGameParams = new HashMap<>();
}
