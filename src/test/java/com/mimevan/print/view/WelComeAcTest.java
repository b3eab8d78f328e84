/*
 * splashThen() builds the splash activity, advances the main looper clock three seconds so its
 * delayed routing runs, and returns the activity it started once it is finishing. The second test
 * stores a user through JobTestSupport.signIn first, then builds the home activity from the
 * returned intent and checks its four tab buttons.
 */
package com.mimevan.print.view;

import android.content.Intent;
import android.os.Looper;
import android.widget.RadioButton;

import com.mimevan.print.JobTestSupport;
import com.mimevan.print.R;
import com.mimevan.print.activity.LoginPhoneAc;
import com.mimevan.print.activity.PrintHomeMainAc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The splash routes to login without a stored user, to the four-tab home screen with one. */
@RunWith(RobolectricTestRunner.class)
public class WelComeAcTest {

    private Intent splashThen() {
        WelComeAc splash = Robolectric.buildActivity(WelComeAc.class).setup().get();
        // idleFor advances the looper clock, so tasks delayed by up to three seconds run without
        // waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The splash must finish itself once it has routed onward.
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void noStoredUserGoesToLogin() {
        assertEquals(LoginPhoneAc.class.getName(), splashThen().getComponent().getClassName());
    }

    @Test
    public void storedUserGoesToHomeWithFourTabs() throws Exception {
        // The user is stored before the splash is built, so the splash finds it when it routes.
        JobTestSupport.signIn("13900000001");
        Intent next = splashThen();
        assertEquals(PrintHomeMainAc.class.getName(), next.getComponent().getClassName());
        PrintHomeMainAc home = Robolectric.buildActivity(PrintHomeMainAc.class, next).setup().get();
        // Each of the four tab ids must resolve to a RadioButton in the home layout.
        for (int id : new int[]{R.id.rd1, R.id.rd2, R.id.rd3, R.id.rd4}) {
            assertNotNull(home.findViewById(id));
            assertTrue(home.findViewById(id) instanceof RadioButton);
        }
    }
}
