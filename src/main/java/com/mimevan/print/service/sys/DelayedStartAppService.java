/*
 * Relaunches the main web activity after a fixed wait. The work runs on the IntentService worker
 * thread, so the sleep does not block the main thread.
 */
package com.mimevan.print.service.sys;

import android.app.IntentService;
import android.content.Intent;

import com.mimevan.print.activity.WebMainActivity;

public class DelayedStartAppService extends IntentService {

  public DelayedStartAppService() {
    super("DelayedStartAppService");
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    try {
      // Waits 30,000 ms. If the thread is interrupted, the activity is launched early.
      Thread.sleep(30000);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
    Intent recoverAppIntent = new Intent(getApplicationContext(), WebMainActivity.class);
    // NEW_TASK is needed to start an activity from a non-activity context. CLEAR_TOP clears any
    // activities above an existing instance.
    recoverAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    getApplicationContext().startActivity(recoverAppIntent);
  }
}
