// Stand-in for the ShareSDK library (cn.sharesdk, sign-in and sharing through outside apps), which no registry serves:
// the WeChat platform.
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {
    public static final String NAME = "Wechat";

    public Wechat() {
        super(NAME);
    }
}
