/*
 * Public static front for the UattConfigManager singleton: callers enable uatt support and call
 * init to start fetching, register callbacks for the fetched config, and read the saved config,
 * which is empty when none exists.
 */
package uatt;

public class UattHelper {

    /**
     * 注册回调接口
     *
     * @param callback 回调接口
     */
    public static void registerCallback(UattCallback callback) {
        UattConfigManager.getInstance().registerCallback(callback);
    }

    /**
     * 获取uatt配置
     *
     * @return 如果存在返回对应数据，不存在返回空
     */
    public static String getUattConfig() {
        return UattConfigManager.getInstance().getUattConfig();
    }

    public static void init(){
        UattConfigManager.getInstance().init();
    }

    public static void setSupportUatt(boolean supportUatt){
        UattConfigManager.getInstance().setSupportUatt(supportUatt);
    }


}
