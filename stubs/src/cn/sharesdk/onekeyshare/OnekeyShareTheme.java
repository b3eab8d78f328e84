// Stand-in for the ShareSDK library (cn.sharesdk, sign-in and sharing through outside apps), which no registry serves.
package cn.sharesdk.onekeyshare;

public enum OnekeyShareTheme { CLASSIC }
