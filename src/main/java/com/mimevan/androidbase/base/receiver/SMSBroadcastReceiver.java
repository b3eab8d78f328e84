/*
 * Listens for incoming SMS broadcasts while an activity keeps it registered. It joins the bodies
 * of all message parts into one text and passes the first six-digit run to the listener as a code.
 * register creates the receiver, sets its listener and registers it at the highest filter
 * priority. unregister must be called with the same activity.
 */
package com.mimevan.androidbase.base.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SMSBroadcastReceiver extends BroadcastReceiver{
	private OnCodeReceivedListener listener = null;

	public interface OnCodeReceivedListener {
		public void onCodeReceived(String code);
	}

	public static SMSBroadcastReceiver register(Activity activity, OnCodeReceivedListener listener) {
		SMSBroadcastReceiver receiver = new SMSBroadcastReceiver();
		receiver.setListener(listener);
		IntentFilter filter = new IntentFilter();
		filter.setPriority(Integer.MAX_VALUE);// 优先级加最高
		filter.addAction("android.provider.Telephony.SMS_RECEIVED");
		activity.registerReceiver(receiver, filter);
		return receiver;
	}

	/**
	 * A null receiver is ignored, so calling this when register never succeeded does nothing.
	 */
	public static void unregister(Activity activity, SMSBroadcastReceiver receiver) {
		if (receiver != null) {
			activity.unregisterReceiver(receiver);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String sms = "";
		Log.d("mira","onReceive!!!!");
		Bundle bundle = intent.getExtras();
		if (null != bundle) {
			// A multi-part message arrives as several PDUs. Their bodies are joined in order, so a
			// code split across parts still matches.
			Object[] pdus = (Object[]) bundle.get("pdus");
			int length = pdus.length;
			byte[][] pduObjs = new byte[length][];

			for (int i = 0; i < length; i++) {
				pduObjs[i] = (byte[]) pdus[i];
			}

			SmsMessage[] msgs = new SmsMessage[length];

			for (int j = 0; j < msgs.length; j++) {
				msgs[j] = SmsMessage.createFromPdu(pduObjs[j]);
				// A part that fails to parse is skipped and does not stop the others.
				if (msgs[j] != null) {
					sms = sms + msgs[j].getMessageBody();
				}
			}

			// 如果获取内容不为空，执行你想要操作的任务即可
			if (!TextUtils.isEmpty(sms)) {

				// The first run of six digits wins. "Verify: 123456" gives "123456".
				String regex = "[0-9]{6}";// 正则表达式，取短信中的6位随机数
				Pattern pattern = Pattern.compile(regex);
				Matcher matcher = pattern.matcher(sms);
				boolean found = false;
				if (matcher.find()) {// 尝试查找与该模式匹配的输入序列的下一个子序列
					sms = matcher.group(0);
					found = true;
				}

				// If no six-digit run is found, the listener is not called.
				if (found) {
					if (!TextUtils.isEmpty(sms))
						this.listener.onCodeReceived(sms);
				}

			}
		}
	}

	public void setListener(OnCodeReceivedListener listener) {
		this.listener = listener;
	}
}
