// Stand-in for the ShareSDK library (cn.sharesdk, sign-in and sharing through outside apps), which no registry serves.
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {
    void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
