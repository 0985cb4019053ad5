/*
 * Drives the History tab of MainActivity through Robolectric: listing, reopening, swipe-to-delete
 * with undo, long-press delete and search. history saves scans through ResultParser in a throwaway
 * activity, then opens MainActivity, switches tab and waits a second. row, text and icon read
 * bound rows through the RecyclerView. savedRows rereads HistoryDatabase, so a test can tell a row
 * merely hidden from the list apart from one really deleted.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import app.database.HistoryDatabase;
import app.model.ScanResult;
import app.result.parser.ResultParser;
import com.dranotia.qrcodereader.activities.MainActivity;
import com.dranotia.qrcodescanner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.DateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HistoryFragmentTest {

    /** Saves scans as the scanner does, then opens the History tab. */
    private static MainActivity history(String... scans) {
        Activity scanner = Robolectric.buildActivity(Activity.class).setup().get();
        for (String scan : scans) {
            // A thirteen-digit string is saved as EAN-13 and anything else as QR code, which sets
            // the titles and icons the tests expect.
            ScanResult.Category category = scan.matches("\\d{13}")
                    ? ScanResult.Category.CATEGORY_EAN_13 : ScanResult.Category.CATEGORY_QR_CODE;
            new ResultParser(scan, false).display(scanner, category);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.tab_history).performClick();
        // A second of idle time lets work posted with a delay after the tab switch run before rows
        // are read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Empties the activity's started-intent queue, so later getNextStartedActivity calls see
        // only intents the test caused.
        while (shadowOf(activity).getNextStartedActivity() != null) {
        }
        return activity;
    }

    private static RecyclerView list(MainActivity activity) {
        return activity.findViewById(R.id.history_recycler);
    }

    private static View row(MainActivity activity, int position) {
        // findViewHolderForAdapterPosition gives null for a position not laid out, and this line
        // then throws.
        return list(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int savedRows(MainActivity activity) {
        return new HistoryDatabase(activity).loadItems().size();
    }

    /** Drags the row across the list and lets go; returns how far the row followed the finger. */
    private static float swipeLeft(MainActivity activity, int position) {
        RecyclerView list = list(activity);
        View row = row(activity, position);
        // The drag starts 5 px inside the right edge at the row's vertical middle. Ten moves each
        // step a tenth of the list width to the left, so the last one lands at x = -5, past the
        // left edge.
        float y = row.getTop() + row.getHeight() / 2f;
        float x = list.getWidth() - 5;
        long start = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(start, start + step * 10, MotionEvent.ACTION_MOVE,
                    x - step * list.getWidth() / 10f, y, 0));
        }
        // Drawing the list once gives the row its dragged translation before it is read. The
        // finger then lifts at x 0, and a second of idle lets the release play out.
        list.draw(new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888)));
        float followed = row.getTranslationX();
        list.dispatchTouchEvent(MotionEvent.obtain(start, start + 110, MotionEvent.ACTION_UP, 0, y, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return followed;
    }

    @Test
    public void listsSavedScansNewestFirstOrShowsTheEmptyLabel() {
        MainActivity empty = history();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.history_no_data_tv).getVisibility());

        // Saved in the order Wi-Fi, EAN-13, URL, so row 0 is the URL, row 1 the EAN-13 and row 2
        // the Wi-Fi network, each with its own icon. The date column holds today's date in the
        // locale's short format.
        MainActivity activity = history("WIFI:S:Home;;", "5901234123457", "https://example.com");
        assertEquals(View.GONE, activity.findViewById(R.id.history_no_data_tv).getVisibility());
        assertEquals(3, list(activity).getAdapter().getItemCount());
        View newest = row(activity, 0);
        assertEquals("URL", text(newest, R.id.history_title_tv));
        assertEquals("https://example.com", text(newest, R.id.history_description_tv));
        assertEquals(DateFormat.getDateInstance(DateFormat.SHORT).format(new Date()), text(newest, R.id.history_date_tv));
        assertEquals(R.drawable.ico_hist_url, icon(newest));
        assertEquals("EAN-13", text(row(activity, 1), R.id.history_title_tv));
        assertEquals(R.drawable.ico_hist_code, icon(row(activity, 1)));
        assertEquals("Wi-Fi network", text(row(activity, 2), R.id.history_title_tv));
        assertEquals(R.drawable.ico_hist_wifi, icon(row(activity, 2)));
    }

    private static int icon(View row) {
        // Compares the resource id the ImageView's drawable was created from, read through
        // Robolectric's drawable shadow.
        return shadowOf(((ImageView) row.findViewById(R.id.history_ico_view)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tappingARowOpensItsScreenAgainWithoutANewRow() {
        // Newest first, row 1 is the SMS scan; tapping it reopens its screen titled Text message
        // while the saved count stays at two.
        MainActivity activity = history("SMSTO:+48111:Hello", "https://example.com");

        row(activity, 1).findViewById(R.id.history_container).performClick();

        Intent shown = shadowOf(activity).getNextStartedActivity();
        assertEquals("Text message", shown.getStringExtra("title"));
        assertEquals(2, savedRows(activity));
    }

    @Test
    public void swipedRowCanBeUndoneDeletedOrGoesAfterThreeSeconds() {
        // Rows start as three, two, one. Swiping row 0 shows its undo panel. Undoing, then idling
        // 4 s past the timeout, keeps all three.
        MainActivity activity = history("one", "two", "three");

        assertTrue(swipeLeft(activity, 0) < 0);
        View undoPanel = row(activity, 0).findViewById(R.id.list_row_history_session_background_view);
        assertEquals(View.VISIBLE, undoPanel.getVisibility());
        assertEquals("a row showing its undo panel cannot be swiped again", 0f, swipeLeft(activity, 0), 0f);
        row(activity, 0).findViewById(R.id.list_row_history_session_undo_tv).performClick();
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, row(activity, 0).findViewById(R.id.history_container).getVisibility());
        assertEquals(3, savedRows(activity));

        // The panel's delete button removes three at once, from both the list and the database.
        swipeLeft(activity, 0);
        row(activity, 0).findViewById(R.id.list_row_history_session_delete_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, list(activity).getAdapter().getItemCount());
        assertEquals(2, savedRows(activity));

        // Row 1 is now one. Left alone, it is still saved after 2 s and gone after 3 s, leaving
        // two.
        swipeLeft(activity, 1);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(2, savedRows(activity));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, list(activity).getAdapter().getItemCount());
        assertEquals("two", new HistoryDatabase(activity).loadItems().get(0).getRawValue());
    }

    @Test
    public void longPressDeleteRemovesTheRow() {
        MainActivity activity = history("one", "two");

        // Rows are two and one; long-pressing row 1 opens a list dialog whose first item deletes
        // one.
        row(activity, 1).findViewById(R.id.history_container).performLongClick();
        ShadowLooper.idleMainLooper();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete", menu.getListView().getAdapter().getItem(0).toString());
        shadowOf(menu).clickOnItem(0);
        ShadowLooper.idleMainLooper();

        assertEquals(1, list(activity).getAdapter().getItemCount());
        assertEquals("two", new HistoryDatabase(activity).loadItems().get(0).getRawValue());
    }

    @Test
    public void searchOnTheHistoryTabFiltersIgnoringCase() {
        // Matching covers titles as well as content: EXAMPLE finds only the URL, ean finds the
        // EAN-13 row by its title, and an empty query shows all three again.
        MainActivity activity = history("Hello World", "5901234123457", "https://Example.com");
        MenuItem search = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        assertTrue(search.isVisible());
        search.expandActionView();
        SearchView searchView = (SearchView) search.getActionView();

        searchView.setQuery("EXAMPLE", false);
        assertEquals(1, list(activity).getAdapter().getItemCount());
        searchView.setQuery("ean", false);
        assertEquals(1, list(activity).getAdapter().getItemCount());
        searchView.setQuery("", false);
        assertEquals(3, list(activity).getAdapter().getItemCount());

        activity.findViewById(R.id.tab_scan).performClick();
        assertEquals(false, search.isVisible());

        // Rebuilt, as on rotation: the restored history page still filters.
        MainActivity rebuilt = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
        ShadowLooper.idleMainLooper();
        rebuilt.findViewById(R.id.tab_history).performClick();
        ((SearchView) ((Toolbar) rebuilt.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search)
                .getActionView()).setQuery("EXAMPLE", false);
        // The three rows saved above are still in the database, so the rebuilt page filters them
        // down to the one URL.
        assertEquals(1, list(rebuilt).getAdapter().getItemCount());
    }
}
