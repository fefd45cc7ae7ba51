package com.common.device;

/**
 * 设备天梯（本项目未启用天梯，没有档位）
 */
public enum DeviceTier {
}
