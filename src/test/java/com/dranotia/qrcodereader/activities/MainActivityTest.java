package com.dranotia.qrcodereader.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.viewpager.widget.ViewPager;

import app.ui.ScanFragment;
import com.dranotia.qrcodescanner.R;
import com.roughike.bottombar.BottomBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsWithBottomBarAndScanPage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        BottomBar bottomBar = activity.findViewById(R.id.bottom_bar);
        assertNotNull(bottomBar.findViewById(R.id.tab_scan));
        assertNotNull(bottomBar.findViewById(R.id.tab_history));
        assertTrue(bottomBar.findViewById(R.id.tab_scan).isSelected());

        ViewPager pager = activity.findViewById(R.id.content_pager);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(activity.getSupportFragmentManager().getFragments().get(0) instanceof ScanFragment);
        assertNotNull(activity.findViewById(R.id.barcode_scanner));
    }
}
