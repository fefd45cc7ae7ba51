package com.alsatro.sdk.player;

import android.media.MediaPlayer;

/**
 * 视频播放监听器接口
 * <p>
 * 定义了视频播放过程中各种事件的回调方法，包括准备完成、播放完成、
 * 播放错误、播放信息和 resume 下载进度等事件。
 */
public interface VideoPlayerListener {
    
    /**
     * 视频准备完成时回调
     * <p>
     * 当视频资源加载完成，可以开始播放时调用此方法。
     *
     * @param mediaPlayer 媒体播放器实例
     * @param width 视频宽度
     * @param height 视频高度
     * @param duration 视频总时长（毫秒）
     */
    void onPrepared(MediaPlayer mediaPlayer, int width, int height, int duration);

    /**
     * 视频播放完成时回调
     * <p>
     * 当视频播放到末尾自然结束时调用此方法。
     *
     * @param mediaPlayer 媒体播放器实例
     */
    void onCompletion(MediaPlayer mediaPlayer);

    /**
     * 视频播放出错时回调
     * <p>
     * 当视频播放过程中发生错误时调用此方法。
     *
     * @param mediaPlayer 媒体播放器实例
     * @param what 错误类型
     * @param extra 错误代码
     * @return 是否已处理该错误
     */
    boolean onError(MediaPlayer mediaPlayer, int what, int extra);

    /**
     * 视频播放信息回调
     * <p>
     * 当视频播放过程中有信息需要回调时调用此方法。
     *
     * @param mediaPlayer 媒体播放器实例
     * @param what 信息类型
     * @param extra 额外信息
     * @return 是否已处理该信息
     */
    boolean onInfo(MediaPlayer mediaPlayer, int what, int extra);

    /**
     * resume 下载状态变化时回调
     *
     * @param downloading true 表示正在下载，false 表示下载已结束
     */
    void onResumeDownloadStateChanged(boolean downloading);

    /**
     * resume 下载进度更新时回调
     *
     * @param downloadedSize 已下载字节数
     * @param totalSize 总字节数
     * @param percent 下载进度百分比
     */
    void onResumeDownloadProgress(long downloadedSize, long totalSize, int percent);
}
