// Stand-in for the ShareSDK library (cn.sharesdk, sign-in and sharing through outside apps), which no registry serves:
// no platform is ever signed in, unless a test's own call of setTestAccount(...) made one available.
// Only a test calls that hook.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.wechat.friends.Wechat;

import java.util.HashMap;

public class ShareSDK {
    private static final HashMap<String, Platform> platforms = new HashMap<>();

    public static void initSDK(Context context) {
    }

    /** One platform object per name (null for a null name). */
    public static synchronized Platform getPlatform(String name) {
        if (name == null) {
            return null;
        }
        Platform p = platforms.get(name);
        if (p == null) {
            p = Wechat.NAME.equals(name) ? new Wechat() : new Platform(name);
            platforms.put(name, p);
        }
        return p;
    }

    /**
     * Test hook: the account that the platform grants on sign-in (showUser), with the user-info
     * map reported to onComplete; it is also signed in at once. A null userId takes it away.
     */
    public static void setTestAccount(String platform, String userId, String name, String icon, String token,
                                      HashMap<String, Object> res) {
        Platform p = getPlatform(platform);
        p.testAccount = userId == null ? null : new PlatformDb(userId, name, icon, token);
        p.testRes = res;
        p.db = p.testAccount == null ? new PlatformDb() : p.testAccount;
    }
}
