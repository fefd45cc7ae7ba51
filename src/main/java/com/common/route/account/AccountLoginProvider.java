package com.common.route.account;

/**
 * 账号登录的实现（AccountLoginHelper 的各方法交给它）
 */
public interface AccountLoginProvider {
}
