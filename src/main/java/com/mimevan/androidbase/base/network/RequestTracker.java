/*
 * Keeps a process-wide set of keys for requests that are in flight. Each key joins a service class
 * name and a request id with "#", and uses the App class name when no service is given. Add, check
 * and remove must pass the same service class and id to reach the same key.
 */
package com.mimevan.androidbase.base.network;

import com.mimevan.androidbase.base.application.App;
import com.mimevan.androidbase.core.request.RequestService;

import java.util.HashSet;
import java.util.Set;

/**
 * 类描述：请求跟踪管理器
 */
public class RequestTracker {
	private static RequestTracker instance;
	/**
	 * 等待区
	 */
	private Set<String> pendingKeys = new HashSet<String>();

	private RequestTracker() {
	}

	/**
	 * 获取请求跟踪管理器实例
	 */
	public static RequestTracker getInstance() {
		synchronized (RequestTracker.class) {
			if (instance == null) {
				synchronized (RequestTracker.class) {
					if (instance == null) {
						instance = new RequestTracker();
					}
				}
			}
			return instance;
		}
	}

	/**
	 * 构建请求跟踪key
	 */
	private String buildKey(RequestService requestService, int requestId) {
		if (requestService != null) {
			// The key depends on the class, not the instance, so two instances of one service
			// class with requestId 3 map to the same key ending in "#3".
			return requestService.getClass().getName() + "#" + requestId;
		}
		return App.getInstance().getClass().getName() + "#" + requestId;
	}

	/**
	 * 判断指定的请求是否在等待区中
	 */
	public boolean isPending(RequestService requestService, int requestId) {
		return pendingKeys.contains(buildKey(requestService, requestId));
	}

	public void removePending(RequestService requestService, int requestId) {
		// Removing a key that is absent does nothing.
		pendingKeys.remove(buildKey(requestService, requestId));
	}

	public void addPending(RequestService requestService, int requestId) {
		pendingKeys.add(buildKey(requestService, requestId));
	}
}
