/*
 * Sets up process-wide state when the application starts. It keeps a static reference to itself,
 * caches the version name, and initialises the image loader, the Realm database, the LeanCloud
 * client and ShareSDK. exit() finishes every tracked activity and then kills the process.
 */
package com.mimevan.androidbase.base.application;

import android.app.Application;
import android.os.Process;

import com.avos.avoscloud.AVOSCloud;
import com.mimevan.androidbase.core.manager.ActivityStackManager;
import com.mimevan.androidbase.migration.SchemaMigration;
import com.mimevan.androidbase.util.AppInfoUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import cn.sharesdk.framework.ShareSDK;
import io.realm.Realm;
import io.realm.RealmConfiguration;

public class App extends Application {

    private static App instance;

    public static String VERSION; // 当前版本名称
    public static boolean ISLOADING = false; // 正在下载安装包

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This must come before the version lookup, because AppInfoUtils reaches the app through
        // getInstance().
        instance = this;
        VERSION = AppInfoUtils.getVersionName();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        Realm.init(this);
        // The schema version is 3, and opening a database stored at an older version runs
        // SchemaMigration.
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder().schemaVersion(3).migration(new SchemaMigration()).build());
        AVOSCloud.initialize(this, "YOUR_LEANCLOUD_APP_ID", "YOUR_LEANCLOUD_APP_KEY");
        ShareSDK.initSDK(this);
    }

    /** 关闭全部Activity并结束进程 */
    public void exit() {
        ActivityStackManager.getInstance().finishAllActivities();
        Process.killProcess(Process.myPid());
    }
}
