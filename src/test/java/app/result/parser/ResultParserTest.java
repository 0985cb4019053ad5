/*
 * Checks how ResultParser turns raw scan text into a started screen and a saved history row.
 * display runs the parser on a plain Robolectric activity and pops the intent it started. rows
 * flattens that intent's row list into one string, so a whole screen is compared at once.
 * HistoryDatabase is reopened to read what was saved. The expected targets are ResultActivity for
 * plain content, ContactActivity for contacts and EventActivity for events.
 */
package app.result.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import app.database.HistoryDatabase;
import app.model.CalendarEvent;
import app.model.ResultDetails;
import app.model.ResultItem;
import app.model.ScanResult;
import com.dranotia.qrcodereader.activities.ContactActivity;
import com.dranotia.qrcodereader.activities.EventActivity;
import com.dranotia.qrcodereader.activities.ResultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ResultParserTest {

    /**
     * JUnit creates a new instance for each test method, so each test gets its own host activity
     * and its own started-intent queue.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private Intent display(String content, ScanResult.Category category) {
        new ResultParser(content, false).display(activity, category);
        // Pops the started intent, so later calls see only intents started after this one.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The rows of a result screen, "subtitle=title" for data rows and the action of action rows. */
    static String rows(Intent intent) {
        List<String> rows = new ArrayList<>();
        // Rows of any other kind, such as a contact header, are left out of the string.
        for (ResultItem item : intent.<ResultItem>getParcelableArrayListExtra("row_models")) {
            if (item.getKind() == ResultItem.ItemKind.DATA) {
                rows.add(item.getSubtitle() + "=" + item.getTitle());
            } else if (item.getKind() == ResultItem.ItemKind.ACTION) {
                rows.add(item.getAction().name());
            }
        }
        return String.join("; ", rows);
    }

    @Test
    public void eachContentKindGivesItsScreenRowsAndHistoryRow() {
        // Each case is content, scan category, expected title (also the saved row's text), saved
        // content type and expected rows. For example, the EAN-13 case opens a plain Text screen
        // titled EAN-13 while its type stays CONTENT_TEXT.
        Object[][] cases = {
                {"https://example.com", ScanResult.Category.CATEGORY_QR_CODE, "URL", ScanResult.ContentType.CONTENT_URL,
                        "URL=https://example.com; OPEN_URL; SHARE"},
                {"tel:+48123456789", ScanResult.Category.CATEGORY_QR_CODE, "Phone number", ScanResult.ContentType.CONTENT_CALL,
                        "Phone=+48123456789; CALL; CALL_SMS; SHARE"},
                {"SMSTO:+48111:Hello there", ScanResult.Category.CATEGORY_QR_CODE, "Text message", ScanResult.ContentType.CONTENT_SMS,
                        "Phone=+48111; Message=Hello there; SMS; CALL; SHARE"},
                {"sms:+48222", ScanResult.Category.CATEGORY_QR_CODE, "Text message", ScanResult.ContentType.CONTENT_SMS,
                        "Phone=+48222; SMS; CALL; SHARE"},
                {"geo:52,1,21,0?q=Office", ScanResult.Category.CATEGORY_QR_CODE, "Location", ScanResult.ContentType.CONTENT_LOCATION,
                        "Latitude=52.1; Longitude=21.0; Text=Office; SHOW_ON_MAP; SHARE"},
                {"mailto:jane@example.com", ScanResult.Category.CATEGORY_QR_CODE, "Email", ScanResult.ContentType.CONTENT_EMAIL,
                        "Email=jane@example.com; EMAIL; SHARE"},
                {"MATMSG:TO:jane@example.com;SUB:Hi;BODY:See you;;", ScanResult.Category.CATEGORY_QR_CODE, "Email",
                        ScanResult.ContentType.CONTENT_EMAIL, "Email=jane@example.com; Subject=Hi; Message body=See you; EMAIL; SHARE"},
                {"mailto:", ScanResult.Category.CATEGORY_QR_CODE, "Email", ScanResult.ContentType.CONTENT_EMAIL,
                        "Email=; EMAIL; SHARE"},
                {"WIFI:T:WPA;S:Home;P:se\\;cret;;", ScanResult.Category.CATEGORY_QR_CODE, "Wi-Fi network", ScanResult.ContentType.CONTENT_WIFI,
                        "Network name=Home; Encryption=WPA; Password=se;cret; COPY_SSID; COPY_PASSWORD; SHARE"},
                {"Just some words", ScanResult.Category.CATEGORY_QR_CODE, "Text", ScanResult.ContentType.CONTENT_TEXT,
                        "Text=Just some words; SEARCH_IN_BROWSER; SHARE; COPY_TO_CLIPBOARD"},
                {"5901234123457", ScanResult.Category.CATEGORY_EAN_13, "EAN-13", ScanResult.ContentType.CONTENT_TEXT,
                        "Text=5901234123457; SEARCH_IN_BROWSER; SHARE; COPY_TO_CLIPBOARD"},
        };
        // The Wi-Fi case expects the backslash-escaped semicolon to survive as a literal one in
        // the password, se;cret. The geo case expects its four comma-separated parts to become
        // latitude 52.1 and longitude 21.0.
        for (Object[] c : cases) {
            Intent intent = display((String) c[0], (ScanResult.Category) c[1]);

            assertEquals(ResultActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(c[2], intent.getStringExtra("title"));
            assertEquals(c[4], rows(intent));
            // Each pass saves one more row, so get(0) being this case's row relies on loadItems
            // listing the latest save first.
            ScanResult saved = new HistoryDatabase(activity).loadItems().get(0);
            assertEquals(c[3], saved.getContentType());
            assertEquals(c[2], saved.getText());
        }
    }

    @Test
    public void vCardAndMeCardOpenTheContactScreen() {
        // The ADR value is expected on three lines: street, postal code with town, and country,
        // with the empty region dropped. TEL, EMAIL and ADR TYPE parameters become the Mobile,
        // Work and Home subtitles.
        Intent vCard = display("BEGIN:VCARD\nVERSION:3.0\nFN:Jane Doe\nN:Doe;Jane;;;\nORG:Acme\nTITLE:Engineer\n"
                + "TEL;TYPE=CELL:+111\nTEL;TYPE=WORK:+222\nEMAIL;TYPE=WORK:jane@acme.example\n"
                + "ADR;TYPE=HOME:;;1 Main St;Town;;12345;Land\nURL:https://acme.example\nNOTE:Hello\nEND:VCARD",
                ScanResult.Category.CATEGORY_QR_CODE);

        assertEquals(ContactActivity.class.getName(), vCard.getComponent().getClassName());
        ResultDetails contact = vCard.getParcelableExtra("contact_model");
        assertEquals("Jane Doe", contact.getDisplayName());
        assertEquals("Acme", contact.getOrganization());
        ResultItem header = vCard.<ResultItem>getParcelableArrayListExtra("row_models").get(0);
        // The header row carries the name as title, the organization as hint and the job title as
        // subtitle.
        assertEquals("Jane Doe / Acme / Engineer", header.getTitle() + " / " + header.getHint() + " / " + header.getSubtitle());
        assertEquals("Mobile=+111; Work=+222; Work=jane@acme.example; Home=1 Main St\n12345 Town\nLand; "
                + "URL=https://acme.example; Notes=Hello; ADD_TO_CONTACTS; SHARE", rows(vCard));

        // MeCard entries carry no types, so every phone, email and address is expected under
        // Other. The backslash before the URL's colon is expected to go, and the name stays as
        // written, comma included.
        Intent meCard = display("MECARD:N:Doe,John;TEL:123;TEL:456;EMAIL:john@example.com;ADR:Street 1;"
                + "URL:http\\://example.com;NOTE:Hi;;", ScanResult.Category.CATEGORY_QR_CODE);

        assertEquals(ContactActivity.class.getName(), meCard.getComponent().getClassName());
        assertEquals("Doe,John", ((ResultDetails) meCard.getParcelableExtra("contact_model")).getDisplayName());
        assertEquals("Other=123; Other=456; Other=john@example.com; Other=Street 1; URL=http://example.com; Notes=Hi; "
                + "ADD_TO_CONTACTS; SHARE", rows(meCard));
        // Both saves share one database; the MeCard, saved last, comes first with CONTENT_MECARD.
        assertEquals(ScanResult.ContentType.CONTENT_MECARD, new HistoryDatabase(activity).loadItems().get(0).getContentType());
    }

    @Test
    public void vEventOpensTheEventScreen() {
        // Lines end in CRLF here, and the description keeps its inner colon, so only the first
        // colon on a line separates name from value.
        Intent intent = display("BEGIN:VEVENT\r\nSUMMARY:Meeting\r\nDTSTART:20260105T090000Z\r\n"
                + "DTEND:20260105T100000Z\r\nLOCATION:Room 1\r\nDESCRIPTION:Plan: agenda\r\nEND:VEVENT",
                ScanResult.Category.CATEGORY_QR_CODE);

        assertEquals(EventActivity.class.getName(), intent.getComponent().getClassName());
        CalendarEvent event = intent.getParcelableExtra("event_model");
        assertEquals("Meeting", event.getTitle());
        // The trailing Z makes these UTC times; the end comes 3,600,000 ms after the start, the
        // one hour between DTSTART and DTEND.
        assertEquals(1767603600000L, event.getStartMillis());
        assertEquals(1767607200000L, event.getEndMillis());
        assertFalse(event.isAllDay());
        assertEquals("Location=Room 1; Description=Plan: agenda; ADD_TO_CALENDAR; SHARE", rows(intent));
        assertEquals("Meeting", new HistoryDatabase(activity).loadItems().get(0).getDisplayValue());

        // Even with LF endings and no END line, the summary is still read.
        Intent truncated = display("BEGIN:VEVENT\nSUMMARY:Party", ScanResult.Category.CATEGORY_QR_CODE);
        assertEquals("Party", ((CalendarEvent) truncated.getParcelableExtra("event_model")).getTitle());
    }

    @Test
    public void geoWithoutCoordinatesShowsAnEmptyLocation() {
        // With nothing after geo: no rows at all are built, not even SHARE, yet the screen opens
        // titled Location and a row with an empty display value is saved.
        Intent intent = display("geo:", ScanResult.Category.CATEGORY_QR_CODE);

        assertEquals("Location", intent.getStringExtra("title"));
        assertTrue(rows(intent).isEmpty());
        assertEquals("", new HistoryDatabase(activity).loadItems().get(0).getDisplayValue());
    }
}
