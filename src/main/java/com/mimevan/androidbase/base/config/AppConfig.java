/*
 * Static, non-final strings shared across the app: the platform tag, signing secret, login-expired
 * code and a preference key prefix.
 */
package com.mimevan.androidbase.base.config;

/**
 * 应用常量配置
 */
public class AppConfig {
    public static String platform = "android"; // 平台标识
    public static String clientSecret = "mimevan-print-client"; // 签名密钥
    public static String loginExpiredCode = "401"; // 登录过期
    public static String spVerifyRecordName = "verify_record_"; // 验证码倒计时记录前缀
}
