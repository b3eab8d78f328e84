/*
 * Starts a local print server, points the app's two static URLs at it, then launches the launcher
 * activity under Robolectric as a phone would. After the splash delay it follows each activity the
 * current one starts, building each in turn, until an activity has started nothing more. It then
 * walks the last activity's view tree and prints its class name and visible texts. The server is
 * stopped in the finally block, so a failed lookup or launch still shuts it down.
 */
package com.mimevan.print;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import printserver.PrintServer;

/**
 * The launch example: starts the server replacement and the app under Robolectric the way a phone
 * would. It resolves the launcher activity from the manifest, starts it, runs the main looper past
 * the splash, follows the screens the app starts, and prints what the user then sees.
 * Run: mvn -B test -Dtest=LaunchApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        PrintServer server = PrintServer.start(0);
        try {
            // Both URLs are set before any activity is built, so requests made while the launcher
            // activity sets up go to the local server; the address is read back from the server
            // rather than built from the port passed in.
            com.mimevan.androidbase.base.config.RunConstant.baseUrl = server.baseUrl();
            com.mimevan.androidbase.base.config.RunConstant.pdfConvertUrl = server.baseUrl();
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            // found.get(0) throws if no launcher activity resolves for this package; if several
            // resolve, the first is used.
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
            main.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
            // setup() takes the activity through create, start and resume and makes it visible, so
            // its views exist once get() returns.
            Activity shown = Robolectric.buildActivity(Class.forName(main.getComponent().getClassName()).asSubclass(Activity.class), main).setup().get();
            // idleFor moves the main looper's simulated clock forward four seconds, so delayed
            // posts such as the splash timer run and start the next screen.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            Intent next;
            // Each started intent replaces the shown activity; the loop ends once the newest
            // activity has started nothing.
            while ((next = Shadows.shadowOf(shown).getNextStartedActivity()) != null) {
                shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                // idle() runs only work already due, without advancing the clock.
                Shadows.shadowOf(Looper.getMainLooper()).idle();
            }
            List<String> texts = new ArrayList<>();
            collect(shown.getWindow().getDecorView(), texts);
            System.out.println("Screen: " + shown.getClass().getName());
            System.out.println("Texts: " + texts);
        } finally {
            server.stop();
        }
    }

    /**
     * Depth-first walk that skips invisible views together with their whole subtree. A TextView
     * with empty text contributes its hint instead, so an empty field with hint "Phone" adds
     * "Phone"; text and hint both empty or null add nothing.
     */
    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t.length() == 0) t = ((TextView) v).getHint();
            if (t != null && t.length() > 0) out.add(t.toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
