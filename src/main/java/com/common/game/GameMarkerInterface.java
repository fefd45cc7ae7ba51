package com.common.game;

/**
 * 标记接口，本身不定义方法
 */
public interface GameMarkerInterface {
}
