// Stand-in for the ShareSDK library (cn.sharesdk, sign-in and sharing through outside apps), which no registry serves:
// the signed-in account of a platform (all null when signed out).
package cn.sharesdk.framework;

public class PlatformDb {
    private final String userId, userName, userIcon, token;

    PlatformDb() {
        this(null, null, null, null);
    }

    PlatformDb(String userId, String userName, String userIcon, String token) {
        this.userId = userId;
        this.userName = userName;
        this.userIcon = userIcon;
        this.token = token;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public String getUserGender() {
        return null;
    }

    public String getToken() {
        return token;
    }
}
