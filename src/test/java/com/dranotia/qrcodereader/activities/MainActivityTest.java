/*
 * Robolectric tests drive MainActivity through its lifecycle and check the bottom bar, the page
 * pager, the toolbar's search item, the banner height, interstitial pacing on tab switches and the
 * keep-screen-on window flag. Each test builds a fresh activity, either with start() or with an
 * ActivityController, and drains the main looper before asserting, because layout, page changes
 * and delayed work run as posted messages. Tab clicks mostly go through tab(), which also lets a
 * second of looper time pass so posted transitions finish. Preferences written before an activity
 * is built shape what that activity shows.
 */
package com.dranotia.qrcodereader.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import app.ui.ScanFragment;
import com.applib.base.utils.AnalyticsPrefs;
import com.dranotia.qrcodescanner.R;
import com.roughike.bottombar.BottomBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Takes the activity through create, start, resume and visible, then runs every message queued
     * on the main looper, so work posted during setup has run before the caller asserts.
     */
    private static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Clicks the view with the given tab id, then advances the main looper clock by one second and
     * runs what falls due, so delayed work posted by the click completes.
     */
    private static void tab(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void startsWithBottomBarAndScanPage() {
        MainActivity activity = start();

        BottomBar bottomBar = activity.findViewById(R.id.bottom_bar);
        assertNotNull(bottomBar.findViewById(R.id.tab_scan));
        assertNotNull(bottomBar.findViewById(R.id.tab_history));
        // The scan tab is selected at launch, matching page 0 checked below.
        assertTrue(bottomBar.findViewById(R.id.tab_scan).isSelected());

        ViewPager pager = activity.findViewById(R.id.content_pager);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(activity.getSupportFragmentManager().getFragments().get(0) instanceof ScanFragment);
        assertNotNull(activity.findViewById(R.id.barcode_scanner));
    }

    @Test
    public void bottomBarSwitchesPagesAndSearchWhileSwipesDoNot() {
        MainActivity activity = start();
        ViewPager pager = activity.findViewById(R.id.content_pager);
        // The search item lives in the toolbar's menu and is hidden on the scan page and shown on
        // the history page.
        MenuItem search = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        assertFalse(search.isVisible());

        tab(activity, R.id.tab_history);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(search.isVisible());

        tab(activity, R.id.tab_scan);
        assertEquals(0, pager.getCurrentItem());
        assertFalse(search.isVisible());

        // Synthesises a right-to-left drag to show that swiping leaves the page alone. Down goes 5
        // px from the right edge, ten moves each a tenth of the width further left 10 ms apart,
        // and up at x 0 at 110 ms; for a 1000 px wide pager the moves run 895, 795, … down to -5.
        long start = SystemClock.uptimeMillis();
        float y = pager.getHeight() / 2f;
        pager.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, pager.getWidth() - 5, y, 0));
        for (int step = 1; step <= 10; step++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(start, start + step * 10, MotionEvent.ACTION_MOVE,
                    pager.getWidth() - 5 - step * pager.getWidth() / 10f, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(start, start + 110, MotionEvent.ACTION_UP, 0, y, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void bannerAreaFollowsScreenHeightAndIsGoneWhenPaid() {
        // Each pair is a screen height in dp and the banner height in dp expected for it, e.g. 640
        // dp gives 50 dp. The expected value is converted to pixels with the current density and
        // rounded, since the layout height is an int in px.
        int[][] heights = {{360, 32}, {640, 50}, {800, 90}};
        for (int[] height : heights) {
            // Qualifiers are set before start() so the new activity reads the configured screen
            // height.
            RuntimeEnvironment.setQualifiers("w360dp-h" + height[0] + "dp");
            MainActivity activity = start();
            int expected = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height[1],
                    activity.getResources().getDisplayMetrics()));
            assertEquals(expected, activity.findViewById(R.id.main_advert_layout).getLayoutParams().height);
        }

        // With the premium flag stored in the analytics preferences, a freshly started activity
        // sets the banner height to 0.
        AnalyticsPrefs.getPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("premium", true).commit();
        assertEquals(0, start().findViewById(R.id.main_advert_layout).getLayoutParams().height);
    }

    @Test
    public void tabSwitchesAskForAnInterstitialAtMostEveryThreeMinutes() {
        MainActivity activity = start();
        View loader = activity.findViewById(R.id.loader_view);

        // The first two switches only count.
        activity.findViewById(R.id.tab_history).performClick();
        activity.findViewById(R.id.tab_scan).performClick();
        assertEquals(View.GONE, loader.getVisibility());

        activity.findViewById(R.id.tab_history).performClick();
        assertEquals("loading while the ad is asked for", View.VISIBLE, loader.getVisibility());
        // Draining the looper delivers the answer to the ad request, which hides the loader again.
        ShadowLooper.idleMainLooper();
        assertEquals("the stand-in answers no ad", View.GONE, loader.getVisibility());

        tab(activity, R.id.tab_scan);
        tab(activity, R.id.tab_history);
        activity.findViewById(R.id.tab_scan).performClick();
        assertEquals("within three minutes", View.GONE, loader.getVisibility());

        // Backdates the stored last-show time to three minutes and one second ago, so the next
        // switch passes the interval check and the loader shows again.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putLong("inter_button_last_show_time",
                System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(3) - 1000).commit();
        activity.findViewById(R.id.tab_history).performClick();
        assertEquals(View.VISIBLE, loader.getVisibility());
    }

    @Test
    public void keepScreenOnPreferenceSetsTheFlagAfterResumeAndClearsItOnPause() throws Exception {
        // The preference is stored before any screen is built, so each activity can read it during
        // setup.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("keep_screen_on", true).commit();
        // Supplies an empty row_models list and a title, the extras the three result screens are
        // given here.
        Intent withRows = new Intent().putParcelableArrayListExtra("row_models", new ArrayList<>())
                .putExtra("title", "Text");
        ActivityController<?>[] screens = {
                Robolectric.buildActivity(MainActivity.class),
                Robolectric.buildActivity(ResultActivity.class, withRows),
                Robolectric.buildActivity(ContactActivity.class, withRows),
                Robolectric.buildActivity(EventActivity.class, withRows),
        };
        // For each screen, pausing leaves the flag clear and resuming does not set it at once;
        // only after a 1.5 s wait and a drained looper is it set, so the flag is applied by work
        // that runs some time after resume.
        for (ActivityController<?> screen : screens) {
            AppCompatActivity activity = (AppCompatActivity) screen.setup().get();
            screen.pause();
            assertFalse(keptOn(activity));

            screen.resume();
            assertFalse(keptOn(activity));
            Thread.sleep(1500);
            ShadowLooper.idleMainLooper();
            assertTrue(activity.getClass().getSimpleName(), keptOn(activity));
        }
    }

    /**
     * Tests the FLAG_KEEP_SCREEN_ON bit in the window's current layout attributes.
     */
    private static boolean keptOn(AppCompatActivity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }
}
