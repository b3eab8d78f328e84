/*
 * Exercises the home activity. Its outer ViewPager holds three fragments, and the first one hosts
 * a tab strip over an inner ViewPager; the back key must be pressed twice to leave. text() reads a
 * page's text by instantiating it through the adapter, and back() sends a full key down/up pair
 * through the window's dispatcher state.
 */
package com.mimevan.print.view;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mimevan.print.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeMainAcTest {

    private static String text(ViewPager pager, int i) {
        // Assumes the page's fragment is a BaseFm whose root view is a TextView, which holds for
        // pages 1 and 2 of the outer pager and page 2 of the inner one.
        return ((TextView) ((BaseFm) pager.getAdapter().instantiateItem(pager, i)).getView()).getText().toString();
    }

    private static void back(HomeMainAc home) {
        // Both events share one dispatcher state, so the up event is matched with its down event
        // as a single press.
        KeyEvent.DispatcherState state = home.getWindow().getDecorView().getKeyDispatcherState();
        new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK).dispatch(home, state, home);
        new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK).dispatch(home, state, home);
    }

    @Test
    public void tabbedPagerPagesAndBackTwiceToExit() {
        HomeMainAc home = Robolectric.buildActivity(HomeMainAc.class).setup().visible().get();
        ViewPager pager = home.findViewById(R.id.viewpager_container);
        assertEquals(3, pager.getAdapter().getCount());
        // Moving to the last page and idling the looper lets the pager create the pages around
        // item 2 before their text is read.
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("test2", text(pager, 1));
        assertEquals("test3", text(pager, 2));

        ViewPagerFm first = (ViewPagerFm) pager.getAdapter().instantiateItem(pager, 0);
        // The tab strip's first child is the container holding the tab views, one per inner page.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) first.getView().findViewById(R.id.tabs_financial_state)).getChildAt(0);
        ViewPager inner = first.getView().findViewById(R.id.viewpager);
        assertEquals(3, tabs.getChildCount());
        assertEquals("test3", ((TextView) tabs.getChildAt(2)).getText().toString());
        // Clicking the third tab must move the inner pager to index 2.
        tabs.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, inner.getCurrentItem());
        assertEquals("deng3", text(inner, 2));

        back(home);
        // The first back press only shows the exit prompt toast and keeps the activity; the second
        // press must finish it.
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        back(home);
        assertTrue(home.isFinishing());
    }
}
