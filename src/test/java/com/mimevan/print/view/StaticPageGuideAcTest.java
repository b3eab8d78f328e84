/*
 * Checks the guide screen: a two-page ViewPager under a page indicator, with the back key closing
 * the activity. After moving to page 1 and idling, both pages are attached as children and the
 * second has a background. The indicator has been measured, and onKeyDown for back must report the
 * key as consumed and finish the activity.
 */
package com.mimevan.print.view;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;

import com.mimevan.print.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StaticPageGuideAcTest {

    @Test
    public void guidePagesUnderIndicatorAndBackCloses() {
        StaticPageGuideAc guide = Robolectric.buildActivity(StaticPageGuideAc.class).setup().visible().get();
        ViewPager pager = guide.findViewById(R.id.viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getChildCount());
        assertNotNull(pager.getChildAt(1).getBackground());
        assertTrue(guide.findViewById(R.id.indicator).getMeasuredHeight() > 0);
        // onKeyDown is called directly, so back closes on the down event alone, with no up event.
        assertTrue(guide.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(guide.isFinishing());
    }
}
