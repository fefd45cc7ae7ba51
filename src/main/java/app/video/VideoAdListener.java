package app.video;

public interface VideoAdListener {
    void onDisplay();     // 广告展示
    void onClick();       // 广告点击
    void onShowError();   // 展示失败
    void onComplete();    // 播放完成
    void onClose();       // 关闭广告
    void onReward();      // 发放奖励
}
