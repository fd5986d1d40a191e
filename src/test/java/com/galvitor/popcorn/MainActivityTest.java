/*
 * Robolectric tests for the main screen's navigation. Other test classes reuse the helpers here to
 * open the screen, tap the action bar's home logo and pick slide-menu rows by title.
 */
package com.galvitor.popcorn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.galvitor.popcorn.utils.MyViewPager;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static MainActivity openMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Running queued main-looper work lets anything the activity posted during setup finish
        // before callers inspect views or started intents.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * The clickable home area sits two levels above the android.R.id.home view, so the click goes
     * to that grandparent.
     */
    static void tapHomeLogo(MainActivity main) {
        ((View) main.findViewById(android.R.id.home).getParent().getParent()).performClick();
    }

    static void clickMenuRow(MainActivity main, String title) {
        ArrayList<View> found = new ArrayList<View>();
        // The first view showing the title is its text label; the row that takes clicks is that
        // label's parent.
        main.slideMenu.findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        ((View) found.get(0).getParent()).performClick();
    }

    @Test
    public void opensOnMessagingPageWithOneMileInActionBar() {
        MainActivity main = openMain();
        assertEquals(0, ((MyViewPager) main.findViewById(R.id.pager)).getCurrentItem());
        assertNotNull(main.findViewById(R.id.create_message));
        assertEquals("One mile", ((TextView) main.findViewById(R.id.one_mile)).getText().toString());
    }

    @Test
    public void homeLogoOpensSlideMenuAboutShowsAboutPageAndLeftFlingCloses() {
        MainActivity main = openMain();
        MyViewPager pager = (MyViewPager) main.findViewById(R.id.pager);
        tapHomeLogo(main);
        String menu = StandIn.texts(main.slideMenu);
        assertTrue(menu, menu.contains("Home\nTell Friends\nAbout Popcorn\nLog out\n"));

        clickMenuRow(main, "About Popcorn");
        // 600 ms of looper time lets the delayed work after the menu click run before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertTrue(StandIn.texts(pager), StandIn.texts(pager).contains("This is the Explorer Badge."));
        // Picking a row removes the menu from the view tree.
        assertNull(main.slideMenu.getParent());

        tapHomeLogo(main);
        assertNotNull(main.slideMenu.getParent());
        long t = SystemClock.uptimeMillis();
        // The drag runs from x 600 to x 150 in 30 ms, 450 px to the left with y fixed at 400. That
        // makes a fast leftward fling, which must close the reopened menu.
        main.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 600, 400, 0));
        main.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 450, 400, 0));
        main.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 300, 400, 0));
        main.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 150, 400, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertNull(main.slideMenu.getParent());
    }
}
