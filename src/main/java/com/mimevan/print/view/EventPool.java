/*
 * Provides a listener registry with synchronous dispatch. The nested classes are inner, not
 * static, so an EventPool instance is needed to create them. EventDispatcher wraps each dispatched
 * object in an OperateEvent whose source is the dispatcher, then calls every non-null listener on
 * the caller's thread. UrlListener sends onOperate on to onGetUrl.
 */
package com.mimevan.print.view;

import java.util.Collection;
import java.util.EventListener;
import java.util.EventObject;
import java.util.HashSet;

public class EventPool {
	/**
	 * 同步事件
	 *
	 */
	public class OperateEvent extends EventObject {
		private Object para ;

		public Object getPara() {
			return para;
		}

		public void setPara(String para) {
			this.para = para;
		}

		/**
		 * @param source
		 *            The object on which the Event initially occurred.
		 * @throws IllegalArgumentException
		 *             if source is null.
		 */
		public OperateEvent(Object source, Object para) {
			super(source);
			this.para = para ;
		}
	}

	/**
	 * 同步事件的侦听器
	 *
	 */
	public interface OperateListener extends EventListener {

		public void onOperate(OperateEvent e);

	}
	/**
	 * 实现OperateListener的空实现
	 *
	 */
	public class EmptyOperateListener implements OperateListener {

		public void onOperate(OperateEvent e) {

		}
	}	
	/**
	 * 收到URL时回调onGetUrl
	 *
	 */
	public abstract class UrlListener extends EmptyOperateListener {

		public void onOperate(OperateEvent e) {
			onGetUrl(e);
		}

		public abstract void onGetUrl(OperateEvent e);
	}
	/**
	 * 同步事件的监听器增加和事件派遣
	 *
	 */
	public class EventDispatcher {
		/**
		 * Created on the first addListener. Until then dispatch returns at once, and a listener
		 * added twice is stored once, in no set order.
		 */
		private Collection<OperateListener> listeners;
		/**
		 * 增加侦听器
		 * @param listener : 实现了OperateListener接口的侦听器
		 */
		public void addListener(OperateListener listener) {
			if (listeners == null) {
				listeners = new HashSet<OperateListener>();
			}
			listeners.add(listener);
		}

		/**
		 * 向所有侦听器派发事件
		 */
		public void dispatch(Object obj) {

			if (listeners == null) {
				return ;
			}
			notifyListeners(new OperateEvent(this, obj));
		}

		private void notifyListeners(OperateEvent evt) {
			// A listener must not call addListener during this loop, since changing the set while
			// iterating over it throws ConcurrentModificationException.
			for (OperateListener listener : listeners) {
				if(listener != null){
					listener.onOperate(evt);
				}
			}
		}
	}
}
