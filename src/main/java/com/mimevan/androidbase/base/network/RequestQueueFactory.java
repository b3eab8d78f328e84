/*
 * Builds and starts a Volley RequestQueue that uses a disk cache in the app cache directory under
 * "volley". Its BasicNetwork runs over the given HttpStack, or over a new HurlStack when none is
 * passed. The queue is started before it is returned, so callers can add requests right away.
 */
package com.mimevan.androidbase.base.network;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import java.io.File;

/**
 * 类描述：自定义创建volley的RequestQueue，未指定HttpStack时按系统版本选择
 */
public class RequestQueueFactory extends Volley {

	/**
	 * 自定义创建RequestQueue对象
	 */
	public static RequestQueue createRequestQueue(Context context, HttpStack stack) {
		// 定义缓存文件目录
		File cacheDir = new File(context.getCacheDir(), "volley");
		String userAgent = "volley/0";
		try {
			String packageName = context.getPackageName();
			PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
			userAgent = packageName + "/" + info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}

		// A caller-supplied stack skips this default choice entirely.
		if (stack == null) {
			// API 9 and above use HurlStack. (The AndroidHttpClient branch for older versions, the
			// only place userAgent was used, is gone with that class.)
			if (Build.VERSION.SDK_INT >= 9) {
				stack = new HurlStack();
			}
		}

		BasicNetwork network = new BasicNetwork(stack);
		RequestQueue queue = new RequestQueue(new DiskBasedCache(cacheDir), network);
		// start() launches the cache and network dispatcher threads.
		queue.start();
		return queue;
	}

	/**
	 * 创建RequestQueue对象
	 */
	public static RequestQueue createRequestQueue(Context context) {
		// This overload always takes the default-stack path.
		return createRequestQueue(context, null);
	}
}
