package listener;

/**
 * 账号模块弹出视图的监听（各视图有自己的子接口）
 */
public interface Listener {
}
