/*
 * Holds the WeChat app id in one mutable static string.
 */
package com.mimevan.print.constant;

public class WxConstants {

    public static String wxAppId = "YOUR_WX_APP_ID";  //微信appid

}
