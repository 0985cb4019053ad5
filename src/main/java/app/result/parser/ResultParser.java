/*
 * Turns the raw text of one scanned code into rows for a result screen and, unless told not to,
 * into a history entry. display picks a content kind from the text's prefix, testing them in a
 * fixed order from vCard down to plain text, and calls one build method for that kind. Contact and
 * event text is first parsed into a ResultDetails or CalendarEvent, which is then laid out as
 * rows. Each build method returns a list of ResultItem rows that the chosen activity receives as
 * the "row_models" extra, and along the way it writes the title field. saveToHistory runs after
 * the build step and stores that title together with the content field, so the build has to come
 * first.
 */
package app.result.parser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;
import android.util.Log;

import app.database.HistoryDatabase;
import app.model.Attribute;
import app.model.CalendarEvent;
import app.model.KeyValue;
import app.model.ResultDetails;
import app.model.ResultItem;
import app.model.ScanResult;

import com.dranotia.qrcodereader.activities.ContactActivity;
import com.dranotia.qrcodereader.activities.EventActivity;
import com.dranotia.qrcodereader.activities.ResultActivity;
import com.dranotia.qrcodereader.models.ContactAddressModel;
import com.dranotia.qrcodescanner.R;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.parameter.AddressType;
import ezvcard.parameter.EmailType;
import ezvcard.parameter.TelephoneType;
import ezvcard.property.Address;
import ezvcard.property.Email;
import ezvcard.property.FormattedName;
import ezvcard.property.StructuredName;
import ezvcard.property.Telephone;

import it.auron.library.mecard.MeCard;
import it.auron.library.mecard.MeCardParser;
import it.auron.library.wifi.WifiCard;
import it.auron.library.wifi.WifiCardParser;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * All state lives in three fields that every method shares, so one instance describes one scan.
 * Builders write title, and buildGeoRows may rewrite content, so a second display call on the same
 * instance would start from those changed values.
 */
public class ResultParser {

    /**
     * When true, display still shows the result but skips the call to saveToHistory in every
     * branch.
     */
    private boolean skipHistory;
    /**
     * Raw scanned text. Every prefix test calls startsWith on it, so it must not be null. For geo
     * codes it is shortened before saveToHistory reads it.
     */
    private String content;
    /**
     * Short label for the history entry. It is written by whichever parser or builder runs and
     * read by saveToHistory. It is null on a fresh instance until a method sets it, and
     * saveToHistory turns null into an empty string.
     */
    private String title;

    /**
     * Only stores the arguments; all parsing waits until display is called.
     */
    public ResultParser(String content, boolean skipHistory) {
        this.content = content;
        this.skipHistory = skipHistory;
    }

    /**
     * Matches the mailto scheme and the MATMSG form only in all upper or all lower case, so a
     * mixed form such as "Mailto:" falls through to plain text.
     */
    private boolean isEmail() {
        return content.startsWith("MATMSG:TO:")
                || content.startsWith("mailto:")
                || content.startsWith("MAILTO:")
                || content.startsWith("matmsg:to:");
    }

    /**
     * Same case rule as the other prefix tests: "Geo:" is not treated as a location.
     */
    private boolean isGeo() {
        return content.startsWith("geo:") || content.startsWith("GEO:");
    }

    /**
     * A match sends the text to buildPhoneRows, which keeps only the part between the first and
     * second ':'.
     */
    private boolean isPhone() {
        return content.startsWith("tel:") || content.startsWith("TEL:");
    }

    /**
     * Covers the SMSTO and SMS schemes in both cases. buildSmsRows strips whichever one matched by
     * cutting at the first ':'.
     */
    private boolean isSms() {
        return content.startsWith("SMSTO:")
                || content.startsWith("smsto:")
                || content.startsWith("SMS:")
                || content.startsWith("sms:");
    }

    private boolean isUrl() {
        return content.startsWith("http") || content.startsWith("HTTP")
                || content.startsWith("www.") || content.startsWith("WWW.");
    }

    /**
     * Lays out a contact as a header row, then phone, email and address rows, optional URL and
     * note rows, and the add-to-contacts and share actions. SECTION rows separate the groups, but
     * a group placed straight after the header gets none. With no phones, the first email follows
     * the header directly; with one phone, the email group opens with a section row.
     */
    private ArrayList<ResultItem> buildContactRows(ResultDetails resultDetails, Activity context) {
        ArrayList<ResultItem> rowModels = new ArrayList<>();
        // Organization goes into the hint and job title into the subtitle. Both are passed through
        // even when null, as they are for MeCard input.
        ResultItem headerItem = new ResultItem(
                ResultItem.ItemKind.HEADER, resultDetails.getDisplayName(), ResultItem.ItemAction.NONE);
        headerItem.setHint(resultDetails.getOrganization());
        headerItem.setSubtitle(resultDetails.getJobTitle());
        rowModels.add(headerItem);

        // The section test runs only when i is 0, so each group gets at most one section row, and
        // an empty list adds nothing.
        for (int i = 0; i < resultDetails.getPhones().size(); i++) {
            if (i == 0) {
                // Checks the last row added so far. For phones that row is always the header, so
                // phone rows never get their own section row.
                if (rowModels.get(rowModels.size() - 1).getKind() != ResultItem.ItemKind.HEADER) {
                    rowModels.add(new ResultItem(
                            ResultItem.ItemKind.SECTION,
                            context.getString(R.string.phone),
                            ResultItem.ItemAction.NONE));
                }
            }
            Attribute phone = resultDetails.getPhones().get(i);
            ResultItem resultItem = new ResultItem(
                    ResultItem.ItemKind.DATA, phone.getValue(), ResultItem.ItemAction.CALL);
            // The subtitle is the localized type label the parser stored as the key, for example
            // the work or mobile label.
            resultItem.setSubtitle(phone.getKey());
            resultItem.setIconResId(R.drawable.ic_list_phone);
            rowModels.add(resultItem);
        }
        // Emails open with a section row only when at least one phone row came before them.
        for (int i = 0; i < resultDetails.getEmails().size(); i++) {
            if (i == 0) {
                if (rowModels.get(rowModels.size() - 1).getKind() != ResultItem.ItemKind.HEADER) {
                    rowModels.add(new ResultItem(
                            ResultItem.ItemKind.SECTION,
                            context.getString(R.string.email),
                            ResultItem.ItemAction.NONE));
                }
            }
            Log.d("CodeReader", "Type: " + resultDetails.getEmails().get(i).getKey());
            ResultItem resultItem = new ResultItem(
                    ResultItem.ItemKind.DATA,
                    resultDetails.getEmails().get(i).getValue(),
                    ResultItem.ItemAction.EMAIL);
            resultItem.setSubtitle(resultDetails.getEmails().get(i).getKey());
            resultItem.setIconResId(R.drawable.ic_list_message);
            rowModels.add(resultItem);
        }
        // Address rows use ItemAction.NONE and no icon. The subtitle is the type label chosen by
        // the parser, and the row text is the joined multi-line address.
        for (int i = 0; i < resultDetails.getAddresses().size(); i++) {
            if (i == 0) {
                if (rowModels.get(rowModels.size() - 1).getKind() != ResultItem.ItemKind.HEADER) {
                    rowModels.add(new ResultItem(
                            ResultItem.ItemKind.SECTION,
                            context.getString(R.string.address),
                            ResultItem.ItemAction.NONE));
                }
            }
            ContactAddressModel addressEntry = resultDetails.getAddresses().get(i);
            ResultItem resultItem = new ResultItem(
                    ResultItem.ItemKind.DATA, addressEntry.getFormattedAddress(), ResultItem.ItemAction.NONE);
            resultItem.setSubtitle(addressEntry.getAddressType());
            rowModels.add(resultItem);
        }
        // The URL and note groups always open with their own section row, even right after the
        // header, because they skip the last-row test used by the groups above.
        if (resultDetails.getUrl() != null && !resultDetails.getUrl().isEmpty()) {
            rowModels.add(new ResultItem(
                    ResultItem.ItemKind.SECTION,
                    context.getString(R.string.address),
                    ResultItem.ItemAction.NONE));

            // The URL row carries OPEN_URL, the same action buildUrlRows gives a scanned link.
            ResultItem resultItem = new ResultItem(
                    ResultItem.ItemKind.DATA,
                    resultDetails.getUrl(),
                    ResultItem.ItemAction.OPEN_URL);
            resultItem.setSubtitle(context.getString(R.string.url));
            rowModels.add(resultItem);
        }
        if (resultDetails.getNote() != null && !resultDetails.getNote().isEmpty()) {
            rowModels.add(new ResultItem(
                    ResultItem.ItemKind.SECTION,
                    context.getString(R.string.address),
                    ResultItem.ItemAction.NONE));

            ResultItem resultItem = new ResultItem(
                    ResultItem.ItemKind.DATA,
                    resultDetails.getNote(),
                    ResultItem.ItemAction.NONE);
            resultItem.setSubtitle(context.getString(R.string.notes));
            rowModels.add(resultItem);
        }

        // Actions come last: a section row, add-to-contacts, share, then a closing section row.
        // This is the same frame the other builders use around their actions.
        rowModels.add(new ResultItem(
                ResultItem.ItemKind.SECTION,
                context.getString(R.string.actions),
                ResultItem.ItemAction.NONE));

        rowModels.add(new ResultItem(
                ResultItem.ItemKind.ACTION,
                context.getString(R.string.add_to_contacts),
                ResultItem.ItemAction.ADD_TO_CONTACTS));
        rowModels.add(new ResultItem(
                ResultItem.ItemKind.ACTION,
                context.getString(R.string.share),
                ResultItem.ItemAction.SHARE));

        rowModels.add(new ResultItem(
                ResultItem.ItemKind.SECTION,
                context.getString(R.string.actions),
                ResultItem.ItemAction.NONE));

        return rowModels;
    }

    /**
     * Lays out an event as a header that carries its title and time range, then optional location
     * and description rows, then the add-to-calendar and share actions.
     */
    private ArrayList<ResultItem> buildEventRows(CalendarEvent calendarEvent, Activity context) {
        ArrayList<ResultItem> rowModels = new ArrayList<>();

        ResultItem headerItem = new ResultItem(
                ResultItem.ItemKind.HEADER, calendarEvent.getTitle(), ResultItem.ItemAction.NONE);

        // Hint and subtitle are set only when both start and end are nonzero. An event whose
        // DTSTART or DTEND was missing or failed to parse shows the title alone.
        String startDate, endDate, startTime = null, endTime = null;
        if (calendarEvent.getStartMillis() != 0 && calendarEvent.getEndMillis() != 0) {
            // All-day events leave both time strings null, which selects the date-only branch
            // below.
            if (!calendarEvent.isAllDay()) {
                // Formatting uses the device's default locale and time zone, so a time parsed as
                // UTC is shown in local time.
                startTime = DateFormat.getTimeInstance(DateFormat.MEDIUM).format(new Date(calendarEvent.getStartMillis()));
                endTime = DateFormat.getTimeInstance(DateFormat.MEDIUM).format(new Date(calendarEvent.getEndMillis()));
            }
            startDate = DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(calendarEvent.getStartMillis()));
            endDate = DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(calendarEvent.getEndMillis()));
            // Same-day is decided by comparing the formatted date strings. For a timed event
            // within one day, the hint is the start time and the subtitle is the end time plus the
            // date. Across days, both hint and subtitle carry a time and a date.
            if (startTime != null && endTime != null) {
                if (startDate.equalsIgnoreCase(endDate)) {
                    headerItem.setHint(startTime);
                    headerItem.setSubtitle(endTime + ", " + endDate);
                } else {
                    headerItem.setHint(startTime + ", " + startDate);
                    headerItem.setSubtitle(endTime + ", " + endDate);
                }
            } else {
                // An all-day event on one day shows its date only in the subtitle. A multi-day one
                // shows the start date as hint and the end date as subtitle.
                if (startDate.equalsIgnoreCase(endDate)) {
                    headerItem.setSubtitle(startDate);
                } else {
                    headerItem.setHint(startDate);
                    headerItem.setSubtitle(endDate);
                }
            }
        }
        rowModels.add(headerItem);

        // A location row is added only for non-empty text and carries no action.
        if (calendarEvent.getLocation() != null && !calendarEvent.getLocation().isEmpty()) {
            ResultItem locationItem = new ResultItem(
                    ResultItem.ItemKind.DATA,
                    calendarEvent.getLocation(),
                    ResultItem.ItemAction.NONE);
            locationItem.setSubtitle(context.getString(R.string.location));
            rowModels.add(locationItem);
        }

        if (calendarEvent.getDescription() != null && !calendarEvent.getDescription().isEmpty()) {
            // A section row goes between location and description only when a location row sits
            // just above. Right after the header, the description follows directly.
            if (rowModels.get(rowModels.size() - 1).getKind() == ResultItem.ItemKind.DATA) {
                rowModels.add(new ResultItem(
                        ResultItem.ItemKind.SECTION,
                        context.getString(R.string.phone),
                        ResultItem.ItemAction.NONE));
            }

            ResultItem descItem = new ResultItem(
                    ResultItem.ItemKind.DATA,
                    calendarEvent.getDescription(),
                    ResultItem.ItemAction.NONE);
            descItem.setSubtitle(context.getString(R.string.description));
            rowModels.add(descItem);
        }
        // Puts one section row before the actions unless the list still ends in the header. An
        // event with neither location nor description therefore goes straight from header to
        // actions.
        if (rowModels.get(rowModels.size() - 1).getKind() != ResultItem.ItemKind.SECTION) {
            if (rowModels.get(rowModels.size() - 1).getKind() != ResultItem.ItemKind.HEADER) {
                rowModels.add(new ResultItem(
                        ResultItem.ItemKind.SECTION,
                        context.getString(R.string.phone),
                        ResultItem.ItemAction.NONE));
            }
        }
        rowModels.add(new ResultItem(
                ResultItem.ItemKind.ACTION,
                context.getString(R.string.add_to_calendar),
                ResultItem.ItemAction.ADD_TO_CALENDAR));
        rowModels.add(new ResultItem(
                ResultItem.ItemKind.ACTION,
                context.getString(R.string.share),
                ResultItem.ItemAction.SHARE));
        rowModels.add(new ResultItem(
                ResultItem.ItemKind.SECTION,
                context.getString(R.string.phone),
                ResultItem.ItemAction.NONE));

        return rowModels;
    }

    /**
     * Splits on whichever scheme prefix is present, then reads the receiver up to the first ';'
     * and the optional SUB: and BODY: fields. With no text after the prefix the receiver is empty.
     */
    private ArrayList<ResultItem> buildEmailRows(Context context) {
        ArrayList<ResultItem> rowModels = new ArrayList<>();

        // Splitting with limit -1 keeps trailing empty strings, so a bare prefix still yields a
        // comps[1], an empty string.
        String[] comps;
        // The MATMSG forms are tested first. The final else covers lower-case "mailto:", the only
        // prefix isEmail accepts that the earlier tests miss.
        if (content.contains("MATMSG:TO:")) {
            comps = content.split("MATMSG:TO:", -1);
        } else if (content.contains("matmsg:to:")) {
            comps = content.split("matmsg:to:", -1);
        } else if (content.contains("MAILTO:")) {
            comps = content.split("MAILTO:", -1);
        } else {
            comps = content.split("mailto:", -1);
        }
        String receiver = comps[1].split(";")[0];
        Log.d("CodeReader", "Comps: " + comps[1]);
        String subject = "";
        // The upper-case field name is tried first. The lower-case one is read only when "SUB:"
        // appears nowhere in the text. The value runs to the next ';' and stays empty when the
        // marker is followed by nothing or by ';'.
        if (content.contains("SUB:")) {
            String[] array = comps[1].split("SUB:", -1);
            String[] components = array[1].split(";");
            if (components.length > 0) {
                subject = components[0];
            }
        } else if (content.contains("sub:")) {
            String[] array = comps[1].split("sub:", -1);
            String[] components = array[1].split(";");
            if (components.length > 0) {
                subject = components[0];
            }
        }
        String body = "";
        // Reads the body the same way as the subject, with the BODY marker tried before the
        // lower-case one.
        if (content.contains("BODY:")) {
            String[] array = comps[1].split("BODY:", -1);
            String[] components = array[1].split(";");
            if (components.length > 0) {
                body = components[0];
            }
        } else if (content.contains("body:")) {
            String[] array = comps[1].split("body:", -1);
            String[] components = array[1].split(";");
            if (components.length > 0) {
                body = components[0];
            }
        }
        // Title prefers the body, then the receiver. With both empty, title keeps its earlier
        // value, which is null on a fresh instance.
        if (!body.isEmpty()) {
            title = body;
        } else if (receiver != null && !receiver.isEmpty()) {
            title = receiver;
        }
        // The receiver row is always added, even when it is empty, and it carries no action.
        // Sending is offered by the EMAIL action row below.
        ResultItem emailItem = new ResultItem(
                ResultItem.ItemKind.DATA, receiver, ResultItem.ItemAction.NONE);
        emailItem.setSubtitle(context.getString(R.string.email));
        rowModels.add(emailItem);

        if (!subject.isEmpty()) {
            ResultItem subjectItem = new ResultItem(
                    ResultItem.ItemKind.DATA, subject, ResultItem.ItemAction.NONE);
            subjectItem.setSubtitle(context.getString(R.string.subject));
            rowModels.add(subjectItem);
        }

        if (!body.isEmpty()) {
            ResultItem messageItem = new ResultItem(
                    ResultItem.ItemKind.DATA, body, ResultItem.ItemAction.NONE);
            messageItem.setSubtitle(context.getString(R.string.body));
            rowModels.add(messageItem);
        }

        // Standard frame: section, send-email and share actions, closing section.
        rowModels.add(new ResultItem(
                ResultItem.ItemKind.SECTION,
                context.getString(R.string.actions),
                ResultItem.ItemAction.NONE));

        rowModels.add(new ResultItem(
                ResultItem.ItemKind.ACTION,
                context.getString(R.string.send_email),
                ResultItem.ItemAction.EMAIL));
        rowModels.add(new ResultItem(
                ResultItem.ItemKind.ACTION,
                context.getString(R.string.share),
                ResultItem.ItemAction.SHARE));

        rowModels.add(new ResultItem(
                ResultItem.ItemKind.SECTION,
                context.getString(R.string.actions),
                ResultItem.ItemAction.NONE));

        return rowModels;
    }

    /**
     * Reads a geo URI into latitude, longitude and optional query-text rows, plus show-on-map and
     * share actions. Unlike the other builders, it changes the content field.
     */
    private ArrayList<ResultItem> buildGeoRows(Context context) {
        ArrayList<ResultItem> rowModels = new ArrayList<>();

        String text = "";
        // Example: "geo:52.1,21.0?q=Cafe" gives text "Cafe" and cuts content to "geo:52.1,21.0".
        // The text is everything after the first "q=", including any later '&' parameters.
        if (content.contains("?q=")) {
            String[] array = content.split("q=", -1);
            text = array[1];
            content = content.substring(0, content.indexOf("?q="));
        }

        // Without "?q=", content is used whole, so other query parts stay attached to the
        // longitude. A bare "geo:" splits into one element, since trailing empties are dropped,
        // and the method returns an empty list without setting title.
        String[] components = content.split(":");
        if (components.length <= 1) {
            return rowModels;
        }

        Log.d("CodeReader", "Comp: " + components[1]);
        String lat, lon;
        // Three parts, as in "52.1,21.0,100", keep the first two and drop the third. One part
        // gives an empty longitude.
        String[] parts = components[1].split(",");
        // Four parts mean both coordinates were written with a decimal comma
        if (parts.length > 3) {
            // For example, "52,1,21,0" becomes latitude "52.1" and longitude "21.0".
            lat = parts[0] + "." + parts[1];
            lon = parts[2] + "." + parts[3];
        } else {
            lat = parts[0];
            if (parts.length > 1) {
                lon = parts[1];
            } else {
                lon = "";
            }
        }
        // Title is the pair joined by a comma, for example "52.1,21.0". With an empty longitude it
        // ends in a bare comma.
        title = lat + "," + lon;
        ResultItem latitudeItem = new ResultItem(
                ResultItem.ItemKind.DATA, lat, ResultItem.ItemAction.NONE);
        latitudeItem.setSubtitle(context.getString(R.string.latitude));
        rowModels.add(latitudeItem);

        ResultItem longitudeItem = new ResultItem(
                ResultItem.ItemKind.DATA,
                lon,
                ResultItem.ItemAction.NONE);
        longitudeItem.setSubtitle(context.getString(R.string.longitude));
        rowModels.add(longitudeItem);

        // The text row appears only when a non-empty query was present.
        if (!text.equals("")) {
            ResultItem textItem = new ResultItem(
                    ResultItem.ItemKind.DATA, text, ResultItem.ItemAction.NONE);
            textItem.setSubtitle(context.getString(R.string.text));
            rowModels.add(textItem);
        }
        rowModels.add(new ResultItem(
                ResultItem.ItemKind.SECTION,
                context.getString(R.string.actions),
                ResultItem.ItemAction.NONE));

        rowModels.add(new ResultItem(
                ResultItem.ItemKind.ACTION,
                context.getString(R.string.show_on_map),
                ResultItem.ItemAction.SHOW_ON_MAP));
        rowModels.add(new ResultItem(
                ResultItem.ItemKind.ACTION,
                context.getString(R.string.share),
                ResultItem.ItemAction.SHARE));
        rowModels.add(new ResultItem(
                ResultItem.ItemKind.SECTION,
                context.getString(R.string.actions),
                ResultItem.ItemAction.NONE));

        return rowModels;
    }

    /**
     * Maps the library's MeCard onto ResultDetails. First and last name, organization and job
     * title stay null, and the birthday slot is 0. The lists hold at most one address and one
     * email, and these and every telephone get the 'other' type label.
     */
    private ResultDetails parseMeCard(Context context) {
        // Name, address and email are checked for null or empty before use, while url and note are
        // passed on as returned.
        MeCard meCard = MeCardParser.parse(content);
        Log.d("CodeReader", "parseMECard");

        String name = meCard.getName();
        if (name != null && !name.isEmpty()) {
            title = name;
        }
        List<ContactAddressModel> addresses = new ArrayList<>();
        if (meCard.getAddress() != null && !meCard.getAddress().isEmpty()) {
            // getTypeLabel with an empty custom label returns the platform's localized label for
            // the type, cast to String. The structured parts stay null because MeCard gives the
            // address as one string.
            addresses.add(new ContactAddressModel(meCard.getAddress(),
                    (String) ContactsContract.CommonDataKinds.StructuredPostal.getTypeLabel(
                            context.getResources(),
                            ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER, ""),
                    null,
                    null,
                    null,
                    null,
                    null));
        }
        List<KeyValue> emails = new ArrayList<>();
        if (meCard.getEmail() != null && !meCard.getEmail().isEmpty()) {
            KeyValue emailEntity = new KeyValue(
                    (String) ContactsContract.CommonDataKinds.Email.getTypeLabel(
                            context.getResources(),
                            ContactsContract.CommonDataKinds.Email.TYPE_OTHER, ""),
                    meCard.getEmail());
            Log.d("CodeReader", "Email type: " + emailEntity.getKey());
            emails.add(emailEntity);
        }
        List<Attribute> phones = new ArrayList<>();
        // A null telephone list yields an empty phone list.
        if (meCard.getTelephones() != null) {
            for (String phone : meCard.getTelephones()) {
                phones.add(new Attribute(
                        (String) ContactsContract.CommonDataKinds.Phone.getTypeLabel(
                                context.getResources(),
                                ContactsContract.CommonDataKinds.Phone.TYPE_OTHER, ""), phone));
            }
        }
        String url = meCard.getUrl();
        String note = meCard.getNote();
        return new ResultDetails(name, null, null, addresses,
                0, emails, null, phones, null, url, note);
    }

    /**
     * Shows the number from a tel: URI with call, text-message and share actions, and makes the
     * number the title.
     */
    private ArrayList<ResultItem> buildPhoneRows(Context context) {
        ArrayList<ResultItem> rowModels = new ArrayList<>();
        // Everything after the first ':' is ignored, so "tel:123:45" shows "123" and "tel:" shows
        // an empty number.
        String phone = content.split(":", -1)[1];
        ResultItem phoneItem = new ResultItem(
                ResultItem.ItemKind.DATA,
                phone,
                ResultItem.ItemAction.CALL);
        phoneItem.setSubtitle(context.getString(R.string.phone));
        rowModels.add(phoneItem);
        title = phone;

        // After the single data row comes the standard frame: section, call, send text, share,
        // closing section.
        rowModels.add(new ResultItem(
                ResultItem.ItemKind.SECTION,
                context.getString(R.string.actions),
                ResultItem.ItemAction.NONE));

        rowModels.add(new ResultItem(
                ResultItem.ItemKind.ACTION,
                context.getString(R.string.call),
                ResultItem.ItemAction.CALL));
        rowModels.add(new ResultItem(
                ResultItem.ItemKind.ACTION,
                context.getString(R.string.send_text_message),
                ResultItem.ItemAction.CALL_SMS));
        rowModels.add(new ResultItem(
                ResultItem.ItemKind.ACTION,
                context.getString(R.string.share),
                ResultItem.ItemAction.SHARE));
        rowModels.add(new ResultItem(
                ResultItem.ItemKind.SECTION,
                context.getString(R.string.actions),
                ResultItem.ItemAction.NONE));

        return rowModels;
    }

    /**
     * Drops the scheme prefix (SMSTO: or SMS:, in either case) and takes the text up to the next
     * ':' as the phone. The message is everything after that ':', so "SMSTO:123:a:b" gives phone
     * "123" and message "a:b".
     */
    private ArrayList<ResultItem> buildSmsRows(Context context) {
        ArrayList<ResultItem> rowModels = new ArrayList<>();
        // indexOf finds the colon that ends the scheme, because neither SMSTO nor SMS contains
        // one.
        String text = content.substring(content.indexOf(":") + 1);
        String phone = null;
        String message = "";
        if (text.contains(":")) {
            phone = text.substring(0, text.indexOf(":"));
            // The substring starts at the colon, and replaceFirst removes only that colon, so any
            // later colons stay in the message.
            message = text.substring(text.indexOf(":"), text.length())
                    .replaceFirst(":", "");
        } else {
            phone = text;
        }
        // A missing number, as in "SMSTO:" or "SMSTO::hi", adds no phone row, and the call action
        // below is skipped as well.
        if (phone != null && !phone.isEmpty()) {
            title = phone;
            ResultItem phoneItem = new ResultItem(
                    ResultItem.ItemKind.DATA,
                    phone,
                    ResultItem.ItemAction.CALL);
            phoneItem.setSubtitle(context.getString(R.string.phone));
            rowModels.add(phoneItem);
        }
        // When both phone and message are present, the message overwrites the phone as title.
        if (message != null && !message.isEmpty()) {
            title = message;
            ResultItem messageItem = new ResultItem(
                    ResultItem.ItemKind.DATA, message, ResultItem.ItemAction.NONE);
            messageItem.setSubtitle(context.getString(R.string.message));
            rowModels.add(messageItem);
            rowModels.add(new ResultItem(
                    ResultItem.ItemKind.SECTION,
                    context.getString(R.string.actions),
                    ResultItem.ItemAction.NONE));
        }
        // Ensures exactly one section row before the actions. It is added either after the
        // message, or here when the list is empty or ends with the phone row.
        if (rowModels.isEmpty()
                || rowModels.get(rowModels.size() - 1).getKind() != ResultItem.ItemKind.SECTION) {
            rowModels.add(new ResultItem(
                    ResultItem.ItemKind.SECTION,
                    context.getString(R.string.actions),
                    ResultItem.ItemAction.NONE));
        }

        rowModels.add(new ResultItem(
                ResultItem.ItemKind.ACTION,
                context.getString(R.string.send_text_message),
                ResultItem.ItemAction.SMS));
        if (phone != null && !phone.isEmpty()) {
            rowModels.add(new ResultItem(
                    ResultItem.ItemKind.ACTION,
                    context.getString(R.string.call),
                    ResultItem.ItemAction.CALL));
        }
        rowModels.add(new ResultItem(
                ResultItem.ItemKind.ACTION, context.getString(R.string.share),
                ResultItem.ItemAction.SHARE));
        rowModels.add(new ResultItem(
                ResultItem.ItemKind.SECTION,
                context.getString(R.string.actions),
                ResultItem.ItemAction.NONE));

        return rowModels;
    }

    /**
     * Fallback layout for any text no earlier test claimed. The whole content becomes the title
     * and a single data row, followed by search, share and copy actions.
     */
    private ArrayList<ResultItem> buildTextRows(Context context) {
        ArrayList<ResultItem> rowModels = new ArrayList<>();
        title = content;
        ResultItem textItem = new ResultItem(ResultItem.ItemKind.DATA,
                content,
                ResultItem.ItemAction.NONE);
        textItem.setSubtitle(context.getString(R.string.text));
        rowModels.add(textItem);

        rowModels.add(new ResultItem(
                ResultItem.ItemKind.SECTION,
                context.getString(R.string.actions),
                ResultItem.ItemAction.NONE));

        rowModels.add(new ResultItem(
                ResultItem.ItemKind.ACTION,
                context.getString(R.string.search_in_browser),
                ResultItem.ItemAction.SEARCH_IN_BROWSER));
        rowModels.add(new ResultItem(
                ResultItem.ItemKind.ACTION,
                context.getString(R.string.share),
                ResultItem.ItemAction.SHARE));
        rowModels.add(new ResultItem(
                ResultItem.ItemKind.ACTION,
                context.getString(R.string.copy_to_clipboard),
                ResultItem.ItemAction.COPY_TO_CLIPBOARD));
        rowModels.add(new ResultItem(
                ResultItem.ItemKind.SECTION,
                context.getString(R.string.actions),
                ResultItem.ItemAction.NONE));

        return rowModels;
    }

    private ArrayList<ResultItem> buildUrlRows(Context context) {
        ArrayList<ResultItem> rowModels = new ArrayList<>();
        ResultItem urlItem = new ResultItem(ResultItem.ItemKind.DATA,
                content,
                ResultItem.ItemAction.OPEN_URL);
        urlItem.setSubtitle(context.getString(R.string.url));
        rowModels.add(urlItem);
        title = content;

        rowModels.add(new ResultItem(
                ResultItem.ItemKind.SECTION,
                context.getString(R.string.actions),
                ResultItem.ItemAction.NONE));

        rowModels.add(new ResultItem(
                ResultItem.ItemKind.ACTION,
                context.getString(R.string.open_in_browser),
                ResultItem.ItemAction.OPEN_URL));
        rowModels.add(new ResultItem(
                ResultItem.ItemKind.ACTION,
                context.getString(R.string.share),
                ResultItem.ItemAction.SHARE));
        rowModels.add(new ResultItem(
                ResultItem.ItemKind.SECTION,
                context.getString(R.string.actions),
                ResultItem.ItemAction.NONE));

        return rowModels;
    }

    /**
     * Builds ResultDetails from the vCard library's model. The title is taken first from the
     * formatted name, then from the structured name, then from the first value of
     * vCard.getOrganization(), each step used only when the title is still empty.
     */
    private ResultDetails parseVCard(Context context) {
        // Only the first card in the text is read; any further cards are ignored.
        VCard vCard = Ezvcard.parse(content).first();
        List<ContactAddressModel> addresses = new ArrayList<>();
        List<KeyValue> emails = new ArrayList<>();
        List<Attribute> phones = new ArrayList<>();

        String name = null;
        String firstName = null;
        String lastName = null;
        Log.d("CodeReader", "Display name: " + name);
        // Each formatted name overwrites the one before, so the last FN property wins for both
        // name and title.
        for (FormattedName fn : vCard.getFormattedNames()) {
            name = fn.getValue();
            title = name;
        }
        // firstName and lastName end up from the last structured name. Title is taken from the
        // first structured name that has a given or family part, and only when no formatted name
        // filled it.
        for (StructuredName structuredName : vCard.getStructuredNames()) {
            firstName = structuredName.getGiven();
            lastName = structuredName.getFamily();
            if (title == null || title.isEmpty()) {
                if (firstName != null && lastName != null) {
                    title = firstName + " " + lastName;
                } else if (firstName != null) {
                    title = firstName;
                } else if (lastName != null) {
                    title = lastName;
                }
            }
        }
        for (Address address : vCard.getAddresses()) {
            String type = null;
            // The last type parameter decides the label. With TYPE=home,work the result is the
            // work label, and an unrecognised last value gives the 'other' label.
            for (AddressType parameter : address.getTypes()) {
                if (parameter.getValue().equalsIgnoreCase("work")) {
                    type = (String) ContactsContract.CommonDataKinds.StructuredPostal.getTypeLabel(
                            context.getResources(),
                            ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK, "");
                } else if (parameter.getValue().equalsIgnoreCase("home")) {
                    type = (String) ContactsContract.CommonDataKinds.StructuredPostal.getTypeLabel(
                            context.getResources(),
                            ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME, "");
                } else {
                    type = (String) ContactsContract.CommonDataKinds.StructuredPostal.getTypeLabel(
                            context.getResources(),
                            ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER, "");
                }
            }
            // An address with no type parameter also gets the 'other' label.
            if (type == null) {
                type = (String) ContactsContract.CommonDataKinds.StructuredPostal.getTypeLabel(
                        context.getResources(),
                        ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER, "");
            }
            String street = address.getStreetAddress();
            String city = address.getLocality();
            String region = address.getRegion();
            String postCode = address.getPostalCode();
            String country = address.getCountry();
            String value = "";
            // Builds a multi-line label, for example street "Main 1", post code "00-001", city
            // "Town" and country "PL" give "Main 1\n00-001 Town\nPL".
            if (street != null && !street.isEmpty()) {
                value += street + "\n";
            }
            if (postCode != null && !postCode.isEmpty()) {
                value += postCode;
                if (city != null && !city.isEmpty()) {
                    value += " " + city;
                }
                value += "\n";
            } else if (city != null && !city.isEmpty()) {
                value += city + "\n";
            }
            if (region != null && !region.isEmpty()) {
                value += region + "\n";
            }
            if (country != null && !country.isEmpty()) {
                value += country + "\n";
            }
            // Removes the single trailing newline left by whichever part was added last.
            if (value.endsWith("\n")) {
                value = value.substring(0, value.lastIndexOf("\n"));
            }

            // When all structured parts are empty, the address falls back to
            // address.getExtendedAddress().
            if (value.isEmpty()) {
                value = address.getExtendedAddress();
            }
            addresses.add(new ContactAddressModel(value, type, street, city, region, postCode, country));
        }
        Date date = null;
        // The birthday slot becomes 0 when there is no BDAY, or when the property holds no Date.
        if (vCard.getBirthday() != null) {
            date = vCard.getBirthday().getDate();
        }
        // Emails with a null or empty value are dropped. The type label follows the same
        // last-parameter rule as addresses.
        for (Email email : vCard.getEmails()) {
            if (email.getValue() != null && !email.getValue().isEmpty()) {
                Log.d("CodeReader", "Email: " + email);
                String type = null;
                for (EmailType parameter : email.getTypes()) {
                    if (parameter.getValue().equalsIgnoreCase("work")) {
                        type = (String) ContactsContract.CommonDataKinds.Email.getTypeLabel(
                                context.getResources(),
                                ContactsContract.CommonDataKinds.Email.TYPE_WORK, "");
                    } else if (parameter.getValue().equalsIgnoreCase("home")) {
                        type = (String) ContactsContract.CommonDataKinds.Email.getTypeLabel(
                                context.getResources(),
                                ContactsContract.CommonDataKinds.Email.TYPE_HOME, "");
                    } else {
                        type = (String) ContactsContract.CommonDataKinds.Email.getTypeLabel(
                                context.getResources(),
                                ContactsContract.CommonDataKinds.Email.TYPE_OTHER, "");
                    }
                }
                if (type == null) {
                    type = (String) ContactsContract.CommonDataKinds.Email.getTypeLabel(
                            context.getResources(),
                            ContactsContract.CommonDataKinds.Email.TYPE_OTHER, "");
                }
                String value = email.getValue();
                emails.add(new KeyValue(type, value));
            }
        }
        // Only the first organization value is kept. It becomes the title only when neither name
        // source produced one.
        String organization = null;
        if (vCard.getOrganization() != null) {
            if (vCard.getOrganization().getValues().size() > 0) {
                organization = vCard.getOrganization().getValues().get(0);
                if (title == null || title.isEmpty()) {
                    title = organization;
                }
            }
        }
        for (Telephone tel : vCard.getTelephoneNumbers()) {
            if (tel.getText() != null && !tel.getText().isEmpty()) {
                Log.d("CodeReader", "Phone: " + tel.getText());
                String value = tel.getText();
                String type = null;
                // Unlike addresses and emails, an unrecognised parameter here leaves type
                // unchanged. TYPE=cell,voice therefore still gives the mobile label, and only a
                // number with no recognised parameter gets 'other'.
                for (TelephoneType parameter : tel.getTypes()) {
                    if (parameter.getValue().equalsIgnoreCase("work")) {
                        type = (String) ContactsContract.CommonDataKinds.Phone.getTypeLabel(
                                context.getResources(),
                                ContactsContract.CommonDataKinds.Phone.TYPE_WORK, "");
                    } else if (parameter.getValue().equalsIgnoreCase("home")) {
                        type = (String) ContactsContract.CommonDataKinds.Phone.getTypeLabel(
                                context.getResources(),
                                ContactsContract.CommonDataKinds.Phone.TYPE_HOME, "");
                    } else if (parameter.getValue().equalsIgnoreCase("cell")) {
                        type = (String) ContactsContract.CommonDataKinds.Phone.getTypeLabel(
                                context.getResources(),
                                ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE, "");
                    } else if (parameter.getValue().equalsIgnoreCase("home fax")) {
                        type = (String) ContactsContract.CommonDataKinds.Phone.getTypeLabel(
                                context.getResources(),
                                ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME, "");
                    } else if (parameter.getValue().equalsIgnoreCase("mobile")) {
                        type = (String) ContactsContract.CommonDataKinds.Phone.getTypeLabel(
                                context.getResources(),
                                ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE, "");
                    } else if (parameter.getValue().equalsIgnoreCase("work fax")) {
                        type = (String) ContactsContract.CommonDataKinds.Phone.getTypeLabel(
                                context.getResources(),
                                ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK, "");
                    }
                }
                if (type == null) {
                    type = (String) ContactsContract.CommonDataKinds.Phone.getTypeLabel(
                            context.getResources(),
                            ContactsContract.CommonDataKinds.Phone.TYPE_OTHER, "");
                }

                phones.add(new Attribute(type, value));
            }
        }
        // Only the first title, URL and note of the card are kept; the rest are ignored.
        String jobTitle = null;
        if (vCard.getTitles().size() > 0) {
            jobTitle = vCard.getTitles().get(0).getValue();
        }
        String url = null;
        if (vCard.getUrls().size() > 0) {
            url = vCard.getUrls().get(0).getValue();
        }
        String note = null;
        if (vCard.getNotes().size() > 0) {
            note = vCard.getNotes().get(0).getValue();
        }
        // With no formatted name, the display name is built from the structured parts the same way
        // as the title: given "First" and family "Last" give "First Last".
        if (name == null && (firstName != null || lastName != null)) {
            if (firstName != null && lastName != null) {
                name = firstName + " " + lastName;
            } else if (firstName != null) {
                name = firstName;
            } else if (lastName != null) {
                name = lastName;
            }
        }
        // Arguments follow the constructor's order: name, first, last, addresses, birthday millis,
        // emails, organization, phones, job title, URL, note.
        return new ResultDetails(
                name, firstName, lastName, addresses, date == null ? 0 : date.getTime(),
                emails, organization, phones, jobTitle, url, note);
    }

    /**
     * Builds a CalendarEvent from iCalendar text. Start and end are epoch millis, where 0 means
     * the property was absent or could not be parsed.
     */
    private CalendarEvent parseVEvent() {
        // Reads the file line by line, matching property names in all upper case or all lower case
        // only. Values after the first ':' are rejoined, so times and text that contain ':'
        // survive intact. The first END:VEVENT or END:VCALENDAR line returns the event, so only
        // the first event is read; without such a line the event holds what was read.
        String[] lines = content.split("\n");
        long start = 0;
        long end = 0;
        String summary = null;
        String location = null;
        String description = null;
        boolean allDay = false;

        // Property parameters before the colon are accepted, as in "SUMMARY;LANGUAGE=en:Talk",
        // because the value is cut at the first ':'. Folded continuation lines that begin with a
        // space match no property and are dropped.
        for (String line : lines) {
            if (line.startsWith("SUMMARY") || line.startsWith("summary")) {
                String[] comp = line.split(":");
                if (comp.length > 1) {
                    // SUMMARY and TITLE both write summary and title, so whichever comes last
                    // wins. Title is overwritten even when LOCATION had set it earlier.
                    summary = line.substring(line.indexOf(":") + 1).replace("\r", "");
                    title = summary;
                }
            } else if (line.startsWith("TITLE") || line.startsWith("title")) {
                String[] comp = line.split(":");
                if (comp.length > 1) {
                    summary = line.substring(line.indexOf(":") + 1).replace("\r", "");
                    title = summary;
                }
            } else if (line.startsWith("DTSTART") || line.startsWith("dtstart")) {
                String[] comp = line.split(":");
                if (comp.length > 1) {
                    String value = "";
                    for (int j = 1 ; j < comp.length; j++) {
                        if (j != 1) {
                            value += ":" + comp[j];
                        } else {
                            value += comp[j];
                        }
                    }
                    value = value.replace("\n", "").replace("\r", "");

                    SimpleDateFormat format;
                    // A VALUE=DATE parameter, or a value without 'T', is parsed as a date at local
                    // midnight and marks the event all-day. allDay is never reset, so a date-only
                    // DTEND makes the event all-day even when DTSTART had a time.
                    if (comp[0].contains("VALUE=DATE") || comp[0].contains("value=date") ) {
                        format = new SimpleDateFormat("yyyyMMdd");
                        allDay = true;
                    } else if (value.contains("T")) {
                        format = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
                        // A trailing Z marks the time as UTC
                        format.setTimeZone(TimeZone.getTimeZone("UTC"));
                    } else {
                        format = new SimpleDateFormat("yyyyMMdd");
                        allDay = true;
                    }

                    // When the 'Z' is missing, the first pattern fails and the retry parses the
                    // same digits in the device's default time zone. If the retry also fails,
                    // start stays 0, which hides the time range in buildEventRows.
                    try {
                        start = format.parse(value).getTime();
                    } catch (ParseException e) {
                        e.printStackTrace();
                        format = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
                        try {
                            start = format.parse(value).getTime();
                        } catch (ParseException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            } else if (line.startsWith("DTEND") || line.startsWith("dtend")) {
                // DTEND goes through the same steps as DTSTART but writes end instead of start.
                String[] comp = line.split(":");
                if (comp.length > 1) {
                    String value = "";
                    for (int i = 1; i < comp.length; i++) {
                        if (i != 1) {
                            value += ":" + comp[i];
                        } else {
                            value += comp[i];
                        }
                    }
                    value = value.replace("\n", "").replace("\r", "");

                    SimpleDateFormat format;
                    if (comp[0].contains("VALUE=DATE") || comp[0].contains("value=date")) {
                        format = new SimpleDateFormat("yyyyMMdd");
                        allDay = true;
                    } else if (value.contains("T")) {
                        format = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
                        // A trailing Z marks the time as UTC
                        format.setTimeZone(TimeZone.getTimeZone("UTC"));
                    } else {
                        format = new SimpleDateFormat("yyyyMMdd");
                        allDay = true;
                    }

                    try {
                        end = format.parse(value).getTime();
                    } catch (ParseException e) {
                        e.printStackTrace();
                        format = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
                        try {
                            end = format.parse(value).getTime();
                        } catch (ParseException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            } else if (line.startsWith("LOCATION") || line.startsWith("location")) {
                String[] comp = line.split(":");
                if (comp.length > 1) {
                    String value = "";
                    for (int i = 1; i < comp.length; i++) {
                        if (i != 1) {
                            value += ":" + comp[i];
                        } else {
                            value += comp[i];
                        }
                    }
                    value = value.replace("\n", "").replace("\r", "");
                    location = value;
                    // Location serves as title only while no summary has been seen. A SUMMARY or
                    // TITLE line later in the text replaces it.
                    if (title == null || title.isEmpty()) {
                        title = location;
                    }
                }
            } else if (line.startsWith("DESCRIPTION") || line.startsWith("description")) {
                String[] comp = line.split(":");
                if (comp.length > 1) {
                    String value = "";
                    for (int i = 1; i < comp.length; i++) {
                        if (i != 1) {
                            value += ":" + comp[i];
                        } else {
                            value += comp[i];
                        }
                    }
                    value = value.replace("\n", "").replace("\r", "");
                    // Only the first physical line of a description is kept, and escaped sequences
                    // such as a backslash followed by n are kept as written.
                    description = value;
                }
            } else if (line.startsWith("END:VEVENT") || line.startsWith("end:vevent")
                    || line.startsWith("END:VCALENDAR") || line.startsWith("end:vcalendar")) {
                return new CalendarEvent(summary, start, end, location, description, allDay);
            }
        }
        return new CalendarEvent(summary, start, end, location, description, allDay);
    }

    /**
     * Parses the WIFI: text with the library and adds a row for each non-empty SSID, security type
     * and password. The two flags record which rows exist, so the copy actions appear only for
     * those; share is always offered.
     */
    private ArrayList<ResultItem> buildWifiRows(Context context) {
        WifiCard wiFi = WifiCardParser.parse(content);
        ArrayList<ResultItem> rowModels = new ArrayList<>();
        boolean hasName = false;
        boolean hasPassword = false;
        if (wiFi.getSid() != null && !wiFi.getSid().isEmpty()) {
            hasName = true;
            ResultItem ssidItem = new ResultItem(
                    ResultItem.ItemKind.DATA, wiFi.getSid(), ResultItem.ItemAction.COPY_SSID);
            ssidItem.setSubtitle(context.getString(R.string.ssid));
            rowModels.add(ssidItem);
            // Title is the SSID. Without one, title keeps its earlier value, which on a fresh
            // instance ends up stored as an empty string.
            title = wiFi.getSid();
        }

        if (wiFi.getType() != null && !wiFi.getType().isEmpty()) {
            ResultItem encryptionItem = new ResultItem(
                    ResultItem.ItemKind.DATA, wiFi.getType(), ResultItem.ItemAction.NONE);
            encryptionItem.setSubtitle(context.getString(R.string.encryption));
            rowModels.add(encryptionItem);
        }

        if (wiFi.getPassword() != null && !wiFi.getPassword().isEmpty()) {
            // The password is shown as plain text in its row and carries the COPY_PASSWORD action.
            ResultItem passwordItem = new ResultItem(
                    ResultItem.ItemKind.DATA, wiFi.getPassword(), ResultItem.ItemAction.COPY_PASSWORD);
            passwordItem.setSubtitle(context.getString(R.string.password));
            rowModels.add(passwordItem);
            hasPassword = true;
        }

        rowModels.add(new ResultItem(
                ResultItem.ItemKind.SECTION,
                context.getString(R.string.actions),
                ResultItem.ItemAction.NONE));
        if (hasName) {
            rowModels.add(new ResultItem(
                    ResultItem.ItemKind.ACTION,
                    context.getString(R.string.copy_ssid_to_clipboard),
                    ResultItem.ItemAction.COPY_SSID));
        }
        if (hasPassword) {
            rowModels.add(new ResultItem(
                    ResultItem.ItemKind.ACTION,
                    context.getString(R.string.copy_password_to_clipboard),
                    ResultItem.ItemAction.COPY_PASSWORD));
        }
        rowModels.add(new ResultItem(
                ResultItem.ItemKind.ACTION,
                context.getString(R.string.share),
                ResultItem.ItemAction.SHARE));
        rowModels.add(new ResultItem(
                ResultItem.ItemKind.SECTION,
                context.getString(R.string.actions),
                ResultItem.ItemAction.NONE));

        return rowModels;
    }

    /**
     * Writes one history entry for the current scan. The type column is itemTitle unless the
     * category is one of the five linear barcode formats in the switch, which replace it with the
     * format's name.
     */
    private void saveToHistory(Context context,
                               ScanResult.ContentType contentType,
                               String itemTitle,
                               ScanResult.Category category) {
        String type = itemTitle;
        switch (category) {
            case CATEGORY_EAN_8:
                type = context.getString(R.string.ean_8);
                break;
            case CATEGORY_EAN_13:
                type = context.getString(R.string.ean_13);
                break;
            case CATEGORY_UPC_A:
                type = context.getString(R.string.upc_a);
                break;
            case CATEGORY_CODE_39:
                type = context.getString(R.string.code_39);
                break;
            case CATEGORY_CODE_128:
                type = context.getString(R.string.code_128);
                break;
        }
        // Null and empty titles both become "", so the entry never stores null for the title.
        if (title == null || title.isEmpty()) {
            title = "";
        }
        // This stores the content field as it is now. buildGeoRows rewrites that field before this
        // runs, so for that kind the saved text differs from what was scanned.
        ScanResult scanResult = new ScanResult(
                -1, contentType, category, type, title,
                new Date(System.currentTimeMillis()), content);
        new HistoryDatabase(context).saveItem(scanResult);
    }


    /**
     * Dispatches on prefix in a fixed order: vCard, MeCard, WIFI, calendar, URL, tel, SMS, geo,
     * email, then plain text, and the first match wins. Each branch builds its rows, starts its
     * activity with them, and then saves to history unless skipHistory is set. The save has to
     * follow the build because the builders set title.
     */
    public void display(Activity context, ScanResult.Category category) {
        Log.d("CodeReader", "parse: " + content);
        // Only the all-upper and all-lower forms of the vCard marker are recognised; a mixed form
        // falls through to the later tests.
        if (content.startsWith("BEGIN:VCARD") || content.startsWith("begin:vcard")) {
            ResultDetails resultDetails = parseVCard(context);
            ArrayList<ResultItem> rowModels = buildContactRows(resultDetails, context);
            // Besides the row list, contact and event screens also receive the parsed model, under
            // "contact_model" or "event_model".
            Intent intent = new Intent(context, ContactActivity.class);
            intent.putParcelableArrayListExtra("row_models", rowModels);
            intent.putExtra("contact_model", resultDetails);
            context.startActivity(intent);

            if (!skipHistory) {
                saveToHistory(context,
                        ScanResult.ContentType.CONTENT_VCARD,
                        context.getString(R.string.contact),
                        category);
            }
        } else if (content.startsWith("MECARD") || content.startsWith("mecard")) {
            ResultDetails resultDetails = parseMeCard(context);
            ArrayList<ResultItem> rowModels = buildContactRows(resultDetails, context);
            Intent intent = new Intent(context, ContactActivity.class);
            intent.putParcelableArrayListExtra("row_models", rowModels);
            intent.putExtra("contact_model", resultDetails);
            context.startActivity(intent);

            if (!skipHistory) {
                saveToHistory(context,
                        ScanResult.ContentType.CONTENT_MECARD,
                        context.getString(R.string.contact),
                        category);
            }
        } else if (content.startsWith("WIFI:") || content.startsWith("wifi:")) {
            ArrayList<ResultItem> rowModels = buildWifiRows(context);
            Intent intent = new Intent(context, ResultActivity.class);
            // This branch and the other ResultActivity branches pass a fixed screen title string.
            // The title field only goes to history.
            intent.putExtra("title", context.getString(R.string.wifi_network));
            intent.putParcelableArrayListExtra("row_models", rowModels);
            context.startActivity(intent);

            if (!skipHistory) {
                saveToHistory(context,
                        ScanResult.ContentType.CONTENT_WIFI,
                        context.getString(R.string.wifi_network),
                        category);
            }
        } else if (content.startsWith("BEGIN:VEVENT") || content.startsWith("BEGIN:VCALENDAR")
                || content.startsWith("begin:vevent") || content.startsWith("begin:vcalendar")) {
            // Parsing sets the title from SUMMARY, TITLE or LOCATION. buildEventRows then works
            // from the returned CalendarEvent, not from the text.
            CalendarEvent event = parseVEvent();
            ArrayList<ResultItem> rowModels = buildEventRows(event, context);
            Intent intent = new Intent(context, EventActivity.class);
            intent.putParcelableArrayListExtra("row_models", rowModels);
            intent.putExtra("event_model", event);
            context.startActivity(intent);

            if (!skipHistory) {
                saveToHistory(context,
                        ScanResult.ContentType.CONTENT_VEVENT,
                        context.getString(R.string.event),
                        category);
            }
        } else if (isUrl()) {
            ArrayList<ResultItem> rowModels = buildUrlRows(context);
            Intent intent = new Intent(context, ResultActivity.class);
            intent.putExtra("title", context.getString(R.string.url));
            intent.putParcelableArrayListExtra("row_models", rowModels);
            context.startActivity(intent);

            if (!skipHistory) {
                saveToHistory(context,
                        ScanResult.ContentType.CONTENT_URL,
                        context.getString(R.string.url),
                        category);
            }
        } else if (isPhone()) {
            ArrayList<ResultItem> rowModels = buildPhoneRows(context);
            Intent intent = new Intent(context, ResultActivity.class);
            intent.putExtra("title", context.getString(R.string.phone_call));
            intent.putParcelableArrayListExtra("row_models", rowModels);
            context.startActivity(intent);

            if (!skipHistory) {
                saveToHistory(context,
                        ScanResult.ContentType.CONTENT_CALL,
                        context.getString(R.string.phone_call),
                        category);
            }
        } else if (isSms()) {
            ArrayList<ResultItem> rowModels = buildSmsRows(context);
            Intent intent = new Intent(context, ResultActivity.class);
            intent.putExtra("title", context.getString(R.string.text_message));
            intent.putParcelableArrayListExtra("row_models", rowModels);
            context.startActivity(intent);

            if (!skipHistory) {
                saveToHistory(context,
                        ScanResult.ContentType.CONTENT_SMS,
                        context.getString(R.string.text_message),
                        category);
            }
        } else if (isGeo()) {
            ArrayList<ResultItem> rowModels = buildGeoRows(context);
            Intent intent = new Intent(context, ResultActivity.class);
            intent.putExtra("title", context.getString(R.string.location));
            intent.putParcelableArrayListExtra("row_models", rowModels);
            context.startActivity(intent);

            if (!skipHistory) {
                saveToHistory(context,
                        ScanResult.ContentType.CONTENT_LOCATION,
                        context.getString(R.string.location),
                        category);
            }
        } else if (isEmail()) {
            ArrayList<ResultItem> rowModels = buildEmailRows(context);
            Intent intent = new Intent(context, ResultActivity.class);
            intent.putExtra("title", context.getString(R.string.email));
            intent.putParcelableArrayListExtra("row_models", rowModels);
            context.startActivity(intent);

            if (!skipHistory) {
                saveToHistory(context,
                        ScanResult.ContentType.CONTENT_EMAIL,
                        context.getString(R.string.email),
                        category);
            }
        } else {
            // Anything that reaches this branch, including every linear barcode payload, is shown
            // as plain text.
            ArrayList<ResultItem> rowModels = buildTextRows(context);

            // The screen title names the barcode format for the five linear categories and is the
            // generic text label otherwise.
            String type = context.getString(R.string.text);
            switch (category) {
                case CATEGORY_EAN_8:
                    type = context.getString(R.string.ean_8);
                    break;
                case CATEGORY_EAN_13:
                    type = context.getString(R.string.ean_13);
                    break;
                case CATEGORY_UPC_A:
                    type = context.getString(R.string.upc_a);
                    break;
                case CATEGORY_CODE_39:
                    type = context.getString(R.string.code_39);
                    break;
                case CATEGORY_CODE_128:
                    type = context.getString(R.string.code_128);
                    break;
            }

            Intent intent = new Intent(context, ResultActivity.class);
            intent.putExtra("title", type);
            intent.putParcelableArrayListExtra("row_models", rowModels);
            context.startActivity(intent);

            if (!skipHistory) {
                // R.string.text is passed as itemTitle. For barcode categories saveToHistory
                // replaces it with the format name, matching the screen title chosen above.
                saveToHistory(context,
                        ScanResult.ContentType.CONTENT_TEXT,
                        context.getString(R.string.text),
                        category);
            }
        }
    }
}
