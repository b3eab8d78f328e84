package com.mimevan.androidbase.common.share;

/**
 * 第三方登录的用户信息
 */
public class UserInfo {
}
