/*
 * Robolectric tests drive MainActivity's navigation drawer: opening it with the toolbar toggle,
 * reading and clicking its rows, and checking the settings, about and rate-us dialogs as well as
 * the rate-us prompt shown on launch. The drawer is a ListView taken from the DrawerLayout, and
 * rows() renders its adapter items as "id title" strings with a badge marker. The drawer slides
 * only while frames are drawn, so settle() draws the decor view repeatedly with looper time
 * advancing in between. Preferences written before start() or by dialog buttons decide which rows
 * and badges the next menu shows.
 */
package com.dranotia.qrcodereader.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.DialogFragment;

import app.receivers.RateUsReceiver;
import com.applib.base.utils.AnalyticsPrefs;
import com.dranotia.qrcodescanner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SideMenuTest {

    /**
     * Builds and resumes the activity, drains the looper, then pops every intent started during
     * launch, so later getNextStartedActivity calls see only intents the test itself caused.
     */
    private static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        while (shadowOf(activity).getNextStartedActivity() != null) {
        }
        return activity;
    }

    private static ListView sideMenu(MainActivity activity) {
        // The drawer list is taken as child 1 of the DrawerLayout, after the main content at child
        // 0.
        return (ListView) activity.getDrawerLayout().getChildAt(1);
    }

    /** Opens the drawer with the toolbar's toggle. */
    private static void openMenu(MainActivity activity) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The navigation toggle is an ImageButton child of the toolbar; every ImageButton child
        // found is clicked.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        settle(activity);
    }

    /** Runs the drawer's slide, which moves only as the screen is drawn. */
    private static void settle(MainActivity activity) {
        View screen = activity.getWindow().getDecorView();
        // Draws into a bitmap the size of the decor view. Fifty frames of 20 ms give the slide one
        // second of looper time, drawing after each step so the drawer's animation advances.
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 50; frame++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            screen.draw(canvas);
        }
    }

    /** Each row as "id title" with "+badge" when its badge shows. */
    private static List<String> rows(MainActivity activity) {
        ListAdapter adapter = sideMenu(activity).getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Builds each row view fresh from the adapter rather than from the list's children, so
            // off-screen rows are read too; a row reads like "1500 Rate us OOOOO +badge".
            View row = adapter.getView(i, null, sideMenu(activity));
            String badge = row.findViewById(R.id.menu_row_badge).getVisibility() == View.VISIBLE ? " +badge" : "";
            rows.add(adapter.getItemId(i) + " " + ((TextView) row.findViewById(R.id.menu_row_title)).getText() + badge);
        }
        return rows;
    }

    private static void clickRow(MainActivity activity, long id) {
        if (!activity.getDrawerLayout().isDrawerOpen(GravityCompat.START)) {
            openMenu(activity);
        }
        ListView list = sideMenu(activity);
        for (int i = 0; i < list.getChildCount(); i++) {
            // ListView children are indexed from the first visible position, so the adapter
            // position is that offset plus i; only rows whose item id matches get their title
            // clicked.
            if (list.getAdapter().getItemId(list.getFirstVisiblePosition() + i) == id) {
                list.getChildAt(i).findViewById(R.id.menu_row_title).performClick();
            }
        }
        settle(activity);
    }

    private static AlertDialog dialog() {
        // Relies on ShadowDialog tracking the most recently shown dialog; the cast expects an
        // androidx AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(int button) {
        dialog().getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void toggleOpensTheMenuAndARowClosesItAndRunsItsAction() {
        MainActivity activity = start();
        openMenu(activity);
        assertTrue(activity.getDrawerLayout().isDrawerOpen(GravityCompat.START));
        // At first launch there are four rows with ids 0, 1000, 1400 and 1500, and the header and
        // rate rows carry badges.
        assertEquals(List.of("0 Code Scanner +badge", "1000 Settings", "1400 About", "1500 Rate us OOOOO +badge"), rows(activity));
        View header = sideMenu(activity).getAdapter().getView(0, null, sideMenu(activity));
        // The header row shows the logo as its left compound drawable and has colorPrimaryDark as
        // its colour strip.
        assertEquals(R.drawable.logo, shadowOf(((TextView) header.findViewById(R.id.menu_row_title))
                .getCompoundDrawables()[0]).getCreatedFromResId());
        assertEquals(activity.getResources().getColor(R.color.colorPrimaryDark),
                ((ColorDrawable) header.findViewById(R.id.menu_row_color).getBackground()).getColor());

        // Clicking the settings row closes the drawer and shows a DialogFragment tagged
        // SettingsDialog.
        clickRow(activity, 1000);
        assertFalse(activity.getDrawerLayout().isDrawerOpen(GravityCompat.START));
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("SettingsDialog") instanceof DialogFragment);
    }

    @Test
    public void settingsStoreTheirChoicesAndApplyKeepScreenOnAtOnce() {
        MainActivity activity = start();
        clickRow(activity, 1000);
        DialogFragment settings = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("SettingsDialog");
        CheckBox keepScreenOn = settings.getDialog().findViewById(R.id.dialog_keep_screen_on_cbx);
        CheckBox analytics = settings.getDialog().findViewById(R.id.dialog_settings_analytics_cbx);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        assertTrue(analytics.isChecked());

        // Each click toggles the box, stores keep_screen_on at once and sets or clears the window
        // flag without a pause and resume.
        keepScreenOn.performClick();
        assertTrue(preferences.getBoolean("keep_screen_on", false));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        keepScreenOn.performClick();
        assertFalse(preferences.getBoolean("keep_screen_on", true));
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        analytics.performClick();
        // Unchecking analytics stores the choice that isAnalyticsEnabled reads, so it returns
        // false despite the true default passed in.
        assertFalse(AnalyticsPrefs.isAnalyticsEnabled(activity, true));

        ((AlertDialog) settings.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The positive button dismisses the dialog and the fragment leaves the manager once the
        // looper runs.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("SettingsDialog"));
    }

    @Test
    public void aboutShowsVersionLinkAndSupportMail() {
        MainActivity activity = start();
        clickRow(activity, 1400);
        TextView version = dialog().findViewById(R.id.about_version);
        assertEquals("v 1.0.1", version.getText().toString());
        TextView www = dialog().findViewById(R.id.about_us_www);
        assertTrue(www.getMovementMethod() instanceof LinkMovementMethod);
        assertEquals("https://www.example.com", ((Spanned) www.getText()).getSpans(0, www.length(), URLSpan.class)[0].getURL());

        dialog().findViewById(R.id.about_email_exa).performClick();
        // The mail goes through a chooser, so the mail intent is the EXTRA_INTENT of the started
        // intent.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("help@support.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The body lists app name and version, OS release and device model, each on its own line.
        assertTrue(text, text.contains("APP: Code Scanner v.1.0.1\nVersion: " + Build.VERSION.RELEASE + "\nModel: " + Build.MODEL));
    }

    @Test
    public void rateUsOutcomesRebuildTheMenu() {
        MainActivity activity = start();
        clickRow(activity, 1500);
        // The negative button keeps the rate row but drops its badge, and the About row gains a
        // badge.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(List.of("0 Code Scanner +badge", "1000 Settings", "1400 About +badge", "1500 Rate us OOOOO"), rows(activity));

        clickRow(activity, 1500);
        // The neutral button removes the rate row altogether and stores RATE_US_CANCELED as false.
        press(AlertDialog.BUTTON_NEUTRAL);
        assertEquals(List.of("0 Code Scanner +badge", "1000 Settings", "1400 About"), rows(activity));
        settle(activity);
        assertNull("the recycled About row drops the badge row's colour",
                sideMenu(activity).getChildAt(2).findViewById(R.id.menu_row_color).getBackground());
        assertFalse(AnalyticsPrefs.getPreferences(activity).getBoolean("RATE_US_CANCELED", true));

        // A new user rates at once; a later launch keeps the rate row away.
        AnalyticsPrefs.getPreferences(activity).edit().putBoolean("RATE_US_CANCELED", true).commit();
        // With RATE_US_CANCELED stored as true again, a newly started activity offers the rate
        // row, and the positive button removes it and opens the market URI.
        MainActivity rater = start();
        clickRow(rater, 1500);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(List.of("0 Code Scanner +badge", "1000 Settings", "1400 About"), rows(rater));
        assertEquals(rater.getString(R.string.applib_app_market_uri), shadowOf(rater).getNextStartedActivity().getDataString());

        // A broadcast with an unrecognised action leaves the menu as it is, and a fresh start also
        // keeps the rate row away.
        new RateUsReceiver(rater).onReceive(rater, new Intent("broadcast_rate_us_unknown"));
        assertEquals(List.of("0 Code Scanner +badge", "1000 Settings", "1400 About"), rows(rater));
        assertEquals(List.of("0 Code Scanner +badge", "1000 Settings", "1400 About"), rows(start()));
    }

    @Test
    public void rateUsShowsItselfOnceAfterTwentyHoursAndASecondOpening() {
        SharedPreferences preferences = AnalyticsPrefs.getPreferences(RuntimeEnvironment.getApplication());
        // A first enter time 19 h ago shows no prompt on start, while 21 h ago does, so the
        // threshold lies between the two.
        preferences.edit().putLong("APP_FIRST_ENTER_TIME", System.currentTimeMillis() - TimeUnit.HOURS.toMillis(19)).commit();
        start();
        assertNull(ShadowDialog.getLatestDialog());

        preferences.edit().putLong("APP_FIRST_ENTER_TIME", System.currentTimeMillis() - TimeUnit.HOURS.toMillis(21)).commit();
        start();
        assertTrue(dialog().isShowing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.rate_us_message),
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        // Clears the shadow's dialog record, so the third start proves the prompt does not show a
        // second time.
        ShadowDialog.reset();

        start();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
