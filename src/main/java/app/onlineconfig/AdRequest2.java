/*
 * Holds the outcome of one parameter sync: whether it succeeded and was cached.
 */
package app.onlineconfig;

class AdRequest2 {
    // 是否请求成功
    public boolean success;
    // 是否是缓存
    public boolean cached;

    public AdRequest2(boolean success, boolean cached) {
        this.success = success;
        this.cached = cached;
    }

}
