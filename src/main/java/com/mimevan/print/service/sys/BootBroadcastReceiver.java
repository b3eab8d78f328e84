/*
 * Starts DelayedStartAppService for every broadcast this receiver gets, without checking the
 * intent's action.
 */
package com.mimevan.print.service.sys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BootBroadcastReceiver extends BroadcastReceiver {

  private static final String TAG = "BootBroadcastReceiver";

  @Override
  public void onReceive(Context context, Intent intent) {
    Intent service = new Intent(context, DelayedStartAppService.class);
    context.startService(service);
    Log.i(TAG, TAG);
  }
}
