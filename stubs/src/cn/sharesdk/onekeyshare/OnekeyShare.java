// Stand-in for the ShareSDK library (cn.sharesdk, sign-in and sharing through outside apps), which no registry serves:
// the share dialog. show() only records what would be shared; getLastShare() gives it to tests.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.view.View;

import java.util.HashMap;

public class OnekeyShare {
    private static volatile HashMap<String, Object> lastShare;
    private final HashMap<String, Object> params = new HashMap<>();

    /** What the last show() would have shared, by setter name ("title", "url", ...), or null. */
    public static HashMap<String, Object> getLastShare() {
        return lastShare;
    }

    public void setTheme(OnekeyShareTheme theme) { params.put("theme", theme); }

    public void setDialogMode() { params.put("dialogMode", true); }

    public void disableSSOWhenAuthorize() { params.put("disableSSO", true); }

    public void setViewToShare(View view) { params.put("viewToShare", view); }

    public void setImageUrl(String url) { params.put("imageUrl", url); }

    public void setTitleUrl(String url) { params.put("titleUrl", url); }

    public void setUrl(String url) { params.put("url", url); }

    public void setTitle(String title) { params.put("title", title); }

    public void setText(String text) { params.put("text", text); }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) { params.put("callback", callback); }

    public void show(Context context) {
        lastShare = new HashMap<>(params);
    }
}
