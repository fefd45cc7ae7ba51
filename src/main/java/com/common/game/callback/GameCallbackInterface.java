package com.common.game.callback;

/**
 * 游戏设置给游戏页面的回调对象
 */
public interface GameCallbackInterface {
}
