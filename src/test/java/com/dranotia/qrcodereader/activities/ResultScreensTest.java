/*
 * Robolectric tests feed raw scan contents through ResultParser, open the screen it asks for, and
 * check the intents started and the clipboard text produced by tapping rows, context menu items
 * and toolbar items. open() is the entry point: the parser starts an activity from a plain host
 * activity, and the screen class named in that captured intent is built with the same intent. Rows
 * are located through the row_models list in the screen's intent, on the basis that its order
 * matches the RecyclerView adapter positions. Started intents are captured by the shadow activity
 * and read back with getNextStartedActivity.
 */
package com.dranotia.qrcodereader.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.model.ResultItem;
import app.model.ScanResult;
import app.result.parser.ResultParser;
import com.android.internal.view.menu.ContextMenuBuilder;
import com.dranotia.qrcodescanner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ResultScreensTest {

    /** Parses the content as a scan does and opens the screen that the parser asks for. */
    private static Activity open(String content) throws Exception {
        // A bare Activity serves only as the context the parser starts the screen from.
        Activity scanner = Robolectric.buildActivity(Activity.class).setup().get();
        new ResultParser(content, true).display(scanner, ScanResult.Category.CATEGORY_QR_CODE);
        Intent intent = shadowOf(scanner).getNextStartedActivity();
        // Resolves the screen class from the component name; asSubclass throws if that class is
        // not an Activity.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Opens the screen again with its rows and, first, a data row without subtitle. */
    private static Activity withBareRow(Activity screen) {
        // Copies the screen's rows, puts a DATA row titled "note" with no action first, and
        // rebuilds the same screen class with otherwise the same extras, so every real row moves
        // down by one position.
        ArrayList<ResultItem> rows = new ArrayList<>(screen.getIntent().<ResultItem>getParcelableArrayListExtra("row_models"));
        rows.add(0, new ResultItem(ResultItem.ItemKind.DATA, "note", ResultItem.ItemAction.NONE));
        Intent intent = new Intent(screen.getIntent()).putParcelableArrayListExtra("row_models", rows);
        Activity activity = Robolectric.buildActivity(screen.getClass(), intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Taps the row with the given title and returns what it started. */
    private static Intent tap(Activity activity, String title) {
        row(activity, title).performClick();
        ShadowLooper.idleMainLooper();
        // Returns null when the tap started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static View row(Activity activity, String title) {
        RecyclerView list = activity.findViewById(R.id.contact_recycler_view);
        List<ResultItem> items = activity.getIntent().getParcelableArrayListExtra("row_models");
        // Takes the first row whose title matches. Scrolling there and draining the looper makes
        // the RecyclerView bind a view holder for that position, which an off-screen position
        // lacks. Throws AssertionError when no title matches.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getTitle().equals(title)) {
                list.scrollToPosition(i);
                ShadowLooper.idleMainLooper();
                return list.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        throw new AssertionError("no row " + title);
    }

    private static Intent chosen(Intent chooser) {
        // Fails unless the intent is a chooser, then unwraps the intent the chooser offers.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static String clipboard(Activity activity) {
        // Reads the first item of the primary clip as text; this throws if nothing was ever
        // copied.
        return ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void actionRowsStartTheirApps() throws Exception {
        Activity url = open("https://example.com");
        // The browser row starts an intent whose data is the URL itself.
        assertEquals("https://example.com", tap(url, "Open in browser").getDataString());
        Intent share = chosen(tap(url, "Share"));
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is the "URL:" label, a line break, the URL and two trailing line breaks.
        assertEquals("URL:\nhttps://example.com\n\n", share.getStringExtra(Intent.EXTRA_TEXT));

        Activity phone = open("tel:+48123");
        Intent dial = tap(phone, "Call");
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+48123", dial.getDataString());
        // For a tel: result the SMS row carries the number in the "address" extra.
        assertEquals("+48123", tap(phone, "Send text message").getStringExtra("address"));

        Intent sms = tap(open("SMSTO:+48111:Hello"), "Send text message");
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        assertEquals("+48111", sms.getStringExtra("address"));
        assertEquals("Hello", sms.getStringExtra("sms_body"));

        Activity geo = open("geo:52.1,21.0");
        assertEquals("geo:52.1,21.0", tap(geo, "Show on map").getDataString());
        // Repeats the tap with an extra action-less row in first place, checking that the map
        // action is still found for its row.
        assertEquals("geo:52.1,21.0", tap(withBareRow(geo), "Show on map").getDataString());

        Activity mail = open("MATMSG:TO:jane@example.com;SUB:Hi;BODY:See you;;");
        Intent email = chosen(tap(mail, "Send email"));
        assertEquals("mailto:jane@example.com", email.getDataString());
        assertEquals("Hi", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("See you", email.getStringExtra(Intent.EXTRA_TEXT));
        // Likewise for the email action with the extra leading row.
        assertEquals("Hi", chosen(tap(withBareRow(mail), "Send email")).getStringExtra(Intent.EXTRA_SUBJECT));

        Intent search = tap(open("some words"), "Search the web");
        assertEquals(Intent.ACTION_WEB_SEARCH, search.getAction());
        assertEquals("some words", search.getStringExtra(SearchManager.QUERY));
    }

    @Test
    public void copyRowsFillTheClipboard() throws Exception {
        Activity text = open("some words");
        tap(text, "Copy to clipboard");
        assertEquals("some words", clipboard(text));

        Activity wifi = open("WIFI:T:WPA;S:Home;P:secret;;");
        tap(wifi, "Copy network name");
        assertEquals("Home", clipboard(wifi));
        tap(wifi, "Copy password");
        assertEquals("secret", clipboard(wifi));
    }

    @Test
    public void dataRowMenuActsOnTheTappedRow() throws Exception {
        // A MECARD with two TEL fields yields two phone rows titled "111" and "222".
        Activity contact = open("MECARD:N:Jo;TEL:111;TEL:222;;");
        View second = row(contact, "222");
        // The plain click marks "222" as the current row before its context menu is built.
        second.performClick();

        ContextMenuBuilder menu = new ContextMenuBuilder(contact);
        second.createContextMenu(menu);
        // A phone row's menu has four items; item 0 calls the number and item 2 copies it.
        assertEquals(4, menu.size());
        MenuItem call = menu.getItem(0);
        assertEquals("Call", call.getTitle().toString());
        contact.onContextItemSelected(call);
        assertEquals("tel:222", shadowOf(contact).getNextStartedActivity().getDataString());

        contact.onContextItemSelected(menu.getItem(2));
        assertEquals("222", clipboard(contact));

        // A long press on a row not tapped before acts on that row.
        View first = row(contact, "111");
        first.performLongClick();
        menu = new ContextMenuBuilder(contact);
        first.createContextMenu(menu);
        contact.onContextItemSelected(menu.getItem(0));
        assertEquals("tel:111", shadowOf(contact).getNextStartedActivity().getDataString());
    }

    @Test
    public void toolbarActionsAddTheContactAndTheEvent() throws Exception {
        Activity contact = open("MECARD:N:Jo Doe;TEL:111;EMAIL:jo@example.com;;");
        shadowOf(contact).clickMenuItem(R.id.action_add);
        Intent insert = shadowOf(contact).getNextStartedActivity();
        assertEquals(ContactsContract.Intents.Insert.ACTION, insert.getAction());
        assertEquals("Jo Doe", insert.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("111", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        assertEquals("jo@example.com", insert.getStringExtra(ContactsContract.Intents.Insert.EMAIL));

        // Date-only start and end values produce a calendar insert flagged as all-day.
        Activity event = open("BEGIN:VEVENT\nSUMMARY:Meeting\nDTSTART;VALUE=DATE:20260105\nDTEND;VALUE=DATE:20260106\nEND:VEVENT");
        shadowOf(event).clickMenuItem(R.id.action_add);
        Intent calendar = shadowOf(event).getNextStartedActivity();
        assertEquals("vnd.android.cursor.item/event", calendar.getType());
        assertEquals("Meeting", calendar.getStringExtra(CalendarContract.Events.TITLE));
        assertTrue(calendar.getBooleanExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false));
    }

    @Test
    public void homeGoesBack() throws Exception {
        // Plain text, a contact card and an event open three different screens; home finishes each
        // of them.
        for (String content : new String[]{"some words", "MECARD:N:Jo;;", "BEGIN:VEVENT\nSUMMARY:M\nEND:VEVENT"}) {
            Activity screen = open(content);
            shadowOf(screen).clickMenuItem(android.R.id.home);
            assertTrue(screen.isFinishing());
        }
    }
}
