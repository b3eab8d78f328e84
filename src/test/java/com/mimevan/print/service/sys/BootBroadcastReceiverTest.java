/*
 * Checks the boot path. A boot-completed broadcast starts DelayedStartAppService, whose
 * IntentService worker waits before opening WebMainActivity. The test finds that worker thread by
 * name while it sits in a timed wait and confirms nothing has started yet. It then interrupts the
 * worker to cut the wait short and polls until the activity start appears, checking its target and
 * flags.
 */
package com.mimevan.print.service.sys;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.mimevan.print.activity.WebMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BootBroadcastReceiverTest {

    @Test
    public void bootStartsTheShellAfterTheDelay() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Broadcast delivery runs on the main looper, so the looper is drained before the started
        // service becomes visible.
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(DelayedStartAppService.class.getName(), service.getComponent().getClassName());
        // This only creates and starts the service. Its work runs on a separate worker thread,
        // which is why the test polls below.
        Robolectric.buildService(DelayedStartAppService.class, service).create().startCommand(0, 1);
        Thread worker = null;
        // Polls every 20 ms for up to 5 s. TIMED_WAITING shows the worker is inside its delay
        // rather than finished or not yet started.
        for (long end = System.currentTimeMillis() + 5000; worker == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (t.getName().equals("IntentService[DelayedStartAppService]") && t.getState() == Thread.State.TIMED_WAITING) {
                    worker = t;
                }
            }
        }
        assertNotNull(worker);
        // No activity may be launched while the worker is still waiting.
        assertNull(shadowOf(app).peekNextStartedActivity());
        // Interrupting ends the timed wait early, and the worker must then go on to start the
        // activity.
        worker.interrupt();
        for (long end = System.currentTimeMillis() + 5000; shadowOf(app).peekNextStartedActivity() == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        Intent shell = shadowOf(app).getNextStartedActivity();
        assertEquals(WebMainActivity.class.getName(), shell.getComponent().getClassName());
        // The flags must be exactly these two; any extra flag fails the equality.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, shell.getFlags());
        WebMainActivity started = Robolectric.buildActivity(WebMainActivity.class, shell).setup().get();
        assertFalse(started.isFinishing());
    }
}
