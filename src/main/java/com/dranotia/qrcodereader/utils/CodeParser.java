/*
 * Classifies decoded barcode text and routes it to a result screen, optionally recording it in
 * history. parse() checks vCard, MeCard, Wi-Fi and calendar prefixes first, then URL, phone, SMS,
 * geo and email prefixes, and treats anything else as plain text. Contact and event text is first
 * turned into a ContactModel or EventModel, which a createResultModelsFrom method flattens into
 * rows; the other formats build rows directly. The rows travel to the next activity under the
 * extra "row_models", with contacts and events also sending their model, and then saveToDatabase()
 * stores a DbModel unless the text came from history.
 */
package com.dranotia.qrcodereader.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.util.Log;

import com.dranotia.qrcodereader.R;
import com.dranotia.qrcodereader.activities.ContactActivity;
import com.dranotia.qrcodereader.activities.EventActivity;
import com.dranotia.qrcodereader.activities.ResultActivity;
import com.dranotia.qrcodereader.database.DbHelper;
import com.dranotia.qrcodereader.models.CodeResultRowModel;
import com.dranotia.qrcodereader.models.ContactAddressModel;
import com.dranotia.qrcodereader.models.ContactEmailModel;
import com.dranotia.qrcodereader.models.ContactModel;
import com.dranotia.qrcodereader.models.ContactPhoneModel;
import com.dranotia.qrcodereader.models.DbModel;
import com.dranotia.qrcodereader.models.EventModel;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.parameter.EmailType;
import ezvcard.parameter.TelephoneType;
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
 * Turns one scanned string into display rows and opens the matching screen. The format is chosen
 * by prefix in parse(). Every parse method also sets dbDescription as a side effect, and
 * saveToDatabase() reads it afterwards. An instance is therefore single-use: parseLocation()
 * overwrites textToParse, and that trimmed text is what gets stored.
 */
public class CodeParser {

    /**
     * Holds the scanned string that every parser reads. Only parseLocation() writes it, cutting
     * off a "?q=" tail before saveToDatabase() stores it as the record's raw content.
     */
    private String textToParse;
    /**
     * Short label for the history record. Each parser fills it with the most telling field it
     * finds. It stays null when none applies, and saveToDatabase() then stores an empty string.
     */
    private String dbDescription;
    /**
     * When true, parse() only displays the result and never calls saveToDatabase(), so no history
     * row is written.
     */
    private boolean fromHistory;

    /**
     * Keeps both arguments as given; nothing is parsed until parse() is called.
     */
    public CodeParser(String textToParse, boolean fromHistory) {
        this.textToParse = textToParse;
        this.fromHistory = fromHistory;
    }

    /**
     * Flattens a ContactModel into list rows in a fixed order: a header with name, organization
     * and title, then phones, emails and addresses, then URL and notes, then the action rows.
     * Phones carry CALL and emails EMAIL as row actions, while addresses carry NONE.
     */
    private ArrayList<CodeResultRowModel> createResultModelsFromContact(ContactModel contactModel, Activity activity) {
        ArrayList<CodeResultRowModel> list = new ArrayList<>();
        CodeResultRowModel headerObject = new CodeResultRowModel(CodeResultRowModel.RowType.HEADER, contactModel.getDisplayName(), CodeResultRowModel.ActionType.NONE);
        headerObject.setSecondaryText(contactModel.getOrganization());
        headerObject.setDescriptionText(contactModel.getTitle());
        list.add(headerObject);
        // A group's SECTION row is added only before its first item (i == 0), and only when the
        // row above is not the header. So the first non-empty group sits directly under the header
        // with no divider, and each later group gets one. For example, two phones and one email
        // give header, phone, phone, section, email. The header is always added first, so
        // list.get(list.size()-1) never reads an empty list. An empty group adds nothing, not even
        // a section.
        for(int i=0; i<contactModel.getPhonesList().size(); i++) {
            if(i == 0) {
                CodeResultRowModel model = list.get(list.size()-1);
                if(model.getRowType() != CodeResultRowModel.RowType.HEADER) {
                    list.add(new CodeResultRowModel(CodeResultRowModel.RowType.SECTION, activity.getString(R.string.phone), CodeResultRowModel.ActionType.NONE));
                }
            }
            ContactPhoneModel model = contactModel.getPhonesList().get(i);
            CodeResultRowModel phoneRow = new CodeResultRowModel(CodeResultRowModel.RowType.DATA, model.getPhoneNumber(), CodeResultRowModel.ActionType.CALL);
            phoneRow.setDescriptionText(model.getPhoneType());
            phoneRow.setIconResId(R.drawable.ic_list_phone);
            list.add(phoneRow);
        }
        // Same divider rule as phones: with no phones, the emails follow the header without a
        // SECTION row.
        for(int i=0; i<contactModel.getEmailsList().size(); i++) {
            if(i == 0) {
                CodeResultRowModel model = list.get(list.size()-1);
                if(model.getRowType() != CodeResultRowModel.RowType.HEADER) {
                    list.add(new CodeResultRowModel(CodeResultRowModel.RowType.SECTION, activity.getString(R.string.email), CodeResultRowModel.ActionType.NONE));
                }
            }
            ContactEmailModel model = contactModel.getEmailsList().get(i);
            Log.d("CodeReader", "Type: "+model.getEmailType());
            CodeResultRowModel emailRow = new CodeResultRowModel(CodeResultRowModel.RowType.DATA, model.getEmail(), CodeResultRowModel.ActionType.EMAIL);
            emailRow.setDescriptionText(model.getEmailType());
            emailRow.setIconResId(R.drawable.ic_list_message);
            list.add(emailRow);
        }
        // Address rows get neither an action nor an icon, unlike phone and email rows.
        for(int i=0; i<contactModel.getAddressesList().size(); i++) {
            if(i == 0) {
                CodeResultRowModel model = list.get(list.size()-1);
                if(model.getRowType() != CodeResultRowModel.RowType.HEADER) {
                    list.add(new CodeResultRowModel(CodeResultRowModel.RowType.SECTION, activity.getString(R.string.address), CodeResultRowModel.ActionType.NONE));
                }
            }
            ContactAddressModel model = contactModel.getAddressesList().get(i);
            CodeResultRowModel addressRow = new CodeResultRowModel(CodeResultRowModel.RowType.DATA, model.getFormattedAddress(), CodeResultRowModel.ActionType.NONE);
            addressRow.setDescriptionText(model.getAddressType());
            list.add(addressRow);
        }

        // URL and notes always get a SECTION row before them, even right after the header, because
        // they skip the header check used for the groups above. A null or empty value leaves both
        // rows out.
        if(contactModel.getUrl() != null && !contactModel.getUrl().isEmpty()) {
            list.add(new CodeResultRowModel(CodeResultRowModel.RowType.SECTION, activity.getString(R.string.address), CodeResultRowModel.ActionType.NONE));
            CodeResultRowModel urlRow = new CodeResultRowModel(CodeResultRowModel.RowType.DATA, contactModel.getUrl(), CodeResultRowModel.ActionType.OPEN_URL);
            urlRow.setDescriptionText(activity.getString(R.string.url));
            list.add(urlRow);
        }
        if(contactModel.getNotes() != null && !contactModel.getNotes().isEmpty()) {
            list.add(new CodeResultRowModel(CodeResultRowModel.RowType.SECTION, activity.getString(R.string.address), CodeResultRowModel.ActionType.NONE));
            CodeResultRowModel notesRow = new CodeResultRowModel(CodeResultRowModel.RowType.DATA, contactModel.getNotes(), CodeResultRowModel.ActionType.NONE);
            notesRow.setDescriptionText(activity.getString(R.string.notes));
            list.add(notesRow);
        }

        // Every contact list ends with an actions section holding add-to-contacts and share, then
        // a closing SECTION row. Every row builder in this class appends the same trailing
        // SECTION.
        list.add(new CodeResultRowModel(CodeResultRowModel.RowType.SECTION, activity.getString(R.string.actions), CodeResultRowModel.ActionType.NONE));
        list.add(new CodeResultRowModel(CodeResultRowModel.RowType.ACTION, activity.getString(R.string.add_to_contacts), CodeResultRowModel.ActionType.ADD_TO_CONTACTS));
        list.add(new CodeResultRowModel(CodeResultRowModel.RowType.ACTION, activity.getString(R.string.share), CodeResultRowModel.ActionType.SHARE));
        list.add(new CodeResultRowModel(CodeResultRowModel.RowType.SECTION, activity.getString(R.string.actions), CodeResultRowModel.ActionType.NONE));

        return list;
    }

    /**
     * Builds the event screen rows: a header with the title and date range, optional location and
     * description rows, then add-to-calendar and share actions.
     */
    private ArrayList<CodeResultRowModel> createResultModelsFromEvent(EventModel eventModel, Activity activity) {
        ArrayList<CodeResultRowModel> list = new ArrayList<>();
        CodeResultRowModel headerObject = new CodeResultRowModel(CodeResultRowModel.RowType.HEADER, eventModel.getTitle(), CodeResultRowModel.ActionType.NONE);
        // Dates are shown only when both start and end are non-zero. parseVEvent() leaves a date
        // at 0 when its line is missing or fails both patterns, so one unreadable date hides both.
        if(eventModel.getDateStart() != 0 && eventModel.getDateEnd() != 0) {
            String timeStart = null;
            String timeEnd = null;
            // All-day events skip times, and the null times then select the date-only branch
            // below. Times and dates use the default locale's MEDIUM style and the device's
            // default time zone.
            if(!eventModel.isAllDay()) {
                DateFormat dateFormatter = DateFormat.getTimeInstance(DateFormat.MEDIUM);
                timeStart = dateFormatter.format(new Date(eventModel.getDateStart()));
                timeEnd = dateFormatter.format(new Date(eventModel.getDateEnd()));
            }
            String dateStart = DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(eventModel.getDateStart()));
            String dateEnd = DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(eventModel.getDateEnd()));
            if(timeStart != null && timeEnd != null) {
                // Dates are compared as formatted strings, so two instants on the same local
                // calendar day count as one date. For a timed event on one day, the secondary text
                // is the start time and the description is "end time, date". On different days,
                // each side carries its own date. An all-day event on one day shows only the date
                // as its description. When it spans days, the start date is the secondary text and
                // the end date is the description.
                if(dateStart.equalsIgnoreCase(dateEnd)) {
                    headerObject.setSecondaryText(timeStart);
                    headerObject.setDescriptionText(timeEnd+", "+dateEnd);
                } else {
                    headerObject.setSecondaryText(timeStart+", "+dateStart);
                    headerObject.setDescriptionText(timeEnd+", "+dateEnd);
                }
            } else {
                if(dateStart.equalsIgnoreCase(dateEnd)) {
                    headerObject.setDescriptionText(dateStart);
                } else {
                    headerObject.setSecondaryText(dateStart);
                    headerObject.setDescriptionText(dateEnd);
                }
            }
        }
        list.add(headerObject);
        if(eventModel.getLocation() != null && !eventModel.getLocation().isEmpty()) {
            CodeResultRowModel locationRow = new CodeResultRowModel(CodeResultRowModel.RowType.DATA, eventModel.getLocation(), CodeResultRowModel.ActionType.NONE);
            locationRow.setDescriptionText(activity.getString(R.string.location));
            list.add(locationRow);
        }
        // A divider goes before the description only when a location row is above it. With no
        // location the last row is the header, and the description follows it directly.
        if(eventModel.getDescription() != null && !eventModel.getDescription().isEmpty()) {
            CodeResultRowModel model = list.get(list.size()-1);
            if(model.getRowType() == CodeResultRowModel.RowType.DATA) {
                list.add(new CodeResultRowModel(CodeResultRowModel.RowType.SECTION, activity.getString(R.string.phone), CodeResultRowModel.ActionType.NONE));
            }
            CodeResultRowModel descriptionRow = new CodeResultRowModel(CodeResultRowModel.RowType.DATA, eventModel.getDescription(), CodeResultRowModel.ActionType.NONE);
            descriptionRow.setDescriptionText(activity.getString(R.string.description));
            list.add(descriptionRow);
        }
        // The actions divider is skipped when the header is still the last row, that is, with
        // neither location nor description, so the actions sit right under the header. After a
        // location or description row (DATA) a divider is added.
        CodeResultRowModel model = list.get(list.size()-1);
        if(model.getRowType() != CodeResultRowModel.RowType.SECTION && model.getRowType() != CodeResultRowModel.RowType.HEADER) {
            list.add(new CodeResultRowModel(CodeResultRowModel.RowType.SECTION, activity.getString(R.string.phone), CodeResultRowModel.ActionType.NONE));
        }
        list.add(new CodeResultRowModel(CodeResultRowModel.RowType.ACTION, activity.getString(R.string.add_to_calendar), CodeResultRowModel.ActionType.ADD_TO_CALENDAR));
        list.add(new CodeResultRowModel(CodeResultRowModel.RowType.ACTION, activity.getString(R.string.share), CodeResultRowModel.ActionType.SHARE));
        list.add(new CodeResultRowModel(CodeResultRowModel.RowType.SECTION, activity.getString(R.string.phone), CodeResultRowModel.ActionType.NONE));

        return list;
    }

    /**
     * Reads a VEVENT line by line. Each known property name is matched at the line start in all
     * upper or all lower case only, so "Summary" is ignored. Values are taken after the first
     * colon, so colons inside a value survive. Later lines overwrite earlier ones, so with both
     * SUMMARY and TITLE the last one wins. isAllDay becomes true if either date is a plain date,
     * and nothing sets it back.
     */
    private EventModel parseVEvent() {
        String title = null;
        long dateStart = 0;
        long dateEnd = 0;
        String location = null;
        String description = null;
        boolean isAllDay = false;
        // Splits on "\n" only. A "\r" from CRLF text stays at each line end and is stripped from
        // each value below. Folded continuation lines are read as separate lines and match no
        // property.
        String [] lines = textToParse.split("\n");
        for(String line: lines) {
            // The title also becomes dbDescription, replacing a location read earlier. A location
            // only fills dbDescription while it is still empty.
            if(line.startsWith("SUMMARY") || line.startsWith("summary")) {
                String [] comp = line.split(":");
                // comp.length > 1 skips a line with nothing after its colon, such as "SUMMARY:",
                // because String.split drops trailing empty strings. The title then keeps any
                // earlier value.
                if(comp.length > 1) {
                    title = line.substring(line.indexOf(":") + 1).replace("\r", "");
                    dbDescription = title;
                }
            } else if(line.startsWith("TITLE") || line.startsWith("title")) {
                String [] comp = line.split(":");
                if(comp.length > 1) {
                    title = line.substring(line.indexOf(":") + 1).replace("\r", "");
                    dbDescription = title;
                }
            } else if(line.startsWith("DTSTART") || line.startsWith("dtstart")) {
                String [] comp = line.split(":");
                if(comp.length > 1) {
                    // Rejoining comp[1..] with ":" restores the text after the first colon, so a
                    // value containing colons is kept whole. comp[0] keeps the name with its
                    // parameters, such as "DTSTART;VALUE=DATE", which the test below inspects.
                    String field = "";
                    for(int i=1; i<comp.length; i++) {
                        if(i != 1) field += (":" + comp[i]);
                        else field += comp[i];
                    }
                    String value = field.replace("\n", "").replace("\r", "");
                    SimpleDateFormat simpleDateFormat;
                    // VALUE=DATE among the parameters forces the eight-digit date pattern and
                    // marks the event all-day. It is matched only in all upper or all lower case.
                    if(comp[0].contains("VALUE=DATE") || comp[0].contains("value=date")) {
                        simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
                        isAllDay = true;
                    } else {
                        // When there is no VALUE=DATE, a "T" in the value selects the date-time
                        // pattern; otherwise the value is treated as a plain date and the event as
                        // all-day. The trailing 'Z' marks the time as UTC.
                        if(value.contains("T")) {
                            simpleDateFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
                            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                        } else {
                            simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
                            isAllDay = true;
                        }
                    }
                    // The first pattern fails on a date-time without its trailing 'Z', and the
                    // second pattern then reads it with no zone, so in the device's default time
                    // zone. If that also fails, dateStart stays 0 and
                    // createResultModelsFromEvent() shows no dates. A date-only value that fails
                    // "yyyyMMdd" also reaches the second pattern, which fails for lack of a 'T'.
                    try {
                        dateStart = simpleDateFormat.parse(value).getTime();
                    } catch (ParseException e) {
                        e.printStackTrace();
                        simpleDateFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
                        try {
                            dateStart = simpleDateFormat.parse(value).getTime();
                        } catch (ParseException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            } else if(line.startsWith("DTEND") || line.startsWith("dtend")) {
                String [] comp = line.split(":");
                if(comp.length > 1) {
                    String field = "";
                    for(int i=1; i<comp.length; i++) {
                        if(i != 1) field += (":" + comp[i]);
                        else field += comp[i];
                    }
                    String value = field.replace("\n", "").replace("\r", "");
                    SimpleDateFormat simpleDateFormat;
                    if(comp[0].contains("VALUE=DATE") || comp[0].contains("value=date")) {
                        simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
                        isAllDay = true;
                    } else {
                        if(value.contains("T")) {
                            simpleDateFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
                            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                        } else {
                            simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
                            isAllDay = true;
                        }
                    }
                    try {
                        dateEnd = simpleDateFormat.parse(value).getTime();
                    } catch (ParseException e) {
                        e.printStackTrace();
                        simpleDateFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
                        try {
                            dateEnd = simpleDateFormat.parse(value).getTime();
                        } catch (ParseException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            } else if(line.startsWith("LOCATION") || line.startsWith("location")) {
                String [] comp = line.split(":");
                if(comp.length > 1) {
                    String field = "";
                    for(int i=1; i<comp.length; i++) {
                        if(i != 1) field += (":" + comp[i]);
                        else field += comp[i];
                    }
                    location = field.replace("\n", "").replace("\r", "");
                    if(dbDescription == null || dbDescription.isEmpty())
                        dbDescription = location;
                }
            } else if(line.startsWith("DESCRIPTION") || line.startsWith("description")) {
                String [] comp = line.split(":");
                if(comp.length > 1) {
                    String field = "";
                    for(int i=1; i<comp.length; i++) {
                        if(i != 1) field += (":" + comp[i]);
                        else field += comp[i];
                    }
                    description = field.replace("\n", "").replace("\r", "");
                }
            } else if(line.startsWith("END:VEVENT") || line.startsWith("end:vevent") ||
                    line.startsWith("END:VCALENDAR") || line.startsWith("end:vcalendar")) {
                return new EventModel(title, dateStart, dateEnd, location, description, isAllDay);
            }
        }
        // No closing line was found; the caller receives what was read.
        return new EventModel(title, dateStart, dateEnd, location, description, isAllDay);
    }

    /**
     * Fallback for text that matches no prefix. The whole string is both the single data row and
     * the history description.
     */
    private ArrayList<CodeResultRowModel> parseText(Context context) {
        ArrayList<CodeResultRowModel> list = new ArrayList<>();
        dbDescription = textToParse;

        CodeResultRowModel textRow = new CodeResultRowModel(CodeResultRowModel.RowType.DATA, textToParse, CodeResultRowModel.ActionType.NONE);
        textRow.setDescriptionText(context.getString(R.string.text));
        list.add(textRow);

        list.add(new CodeResultRowModel(CodeResultRowModel.RowType.SECTION, context.getString(R.string.actions), CodeResultRowModel.ActionType.NONE));
        list.add(new CodeResultRowModel(CodeResultRowModel.RowType.ACTION, context.getString(R.string.search_in_browser), CodeResultRowModel.ActionType.SEARCH_IN_BROWSER));
        list.add(new CodeResultRowModel(CodeResultRowModel.RowType.ACTION, context.getString(R.string.share), CodeResultRowModel.ActionType.SHARE));
        list.add(new CodeResultRowModel(CodeResultRowModel.RowType.ACTION, context.getString(R.string.copy_to_clipboard), CodeResultRowModel.ActionType.COPY_TO_CLIPBOARD));
        list.add(new CodeResultRowModel(CodeResultRowModel.RowType.SECTION, context.getString(R.string.actions), CodeResultRowModel.ActionType.NONE));

        return list;
    }

    /**
     * Reads "geo:" text. For "geo:48.85,2.35?q=cafe" the query is "cafe", textToParse becomes
     * "geo:48.85,2.35", the latitude is "48.85" and the longitude is "2.35".
     */
    private ArrayList<CodeResultRowModel> parseLocation(Context context) {
        ArrayList<CodeResultRowModel> list = new ArrayList<>();

        String query = "";
        // The query is the piece after the first "q=". Because split uses -1, empty pieces are
        // kept: "geo:1,2?q=" gives an empty query and no query row. The "?q=" tail is then cut
        // from textToParse itself, which changes what saveToDatabase() stores.
        if(textToParse.contains("?q=")) {
            String [] components = textToParse.split("q=", -1);
            query = components[1];
            textToParse = textToParse.substring(0, textToParse.indexOf("?q="));
        }
        // comp[1] is the text between the first and second colon. With nothing after "geo:" there
        // is a single piece, so the block is skipped, the list stays empty and dbDescription is
        // not set.
        String [] comp = textToParse.split(":");
        if(comp.length > 1) {
            Log.d("CodeReader", "Comp: "+comp[1]);
            String [] componentsLatLon = comp[1].split(",");
            String latitude = "";
            String longitude = "";
            // More than three comma pieces are read as decimal-comma coordinates: "geo:48,85,2,35"
            // gives latitude "48.85" and longitude "2.35", and any pieces beyond four are ignored.
            // Otherwise the first two pieces are used, so "geo:1,2,3" gives "1" and "2", and
            // "geo:1" gives an empty longitude.
            if(componentsLatLon.length > 3) {
                latitude = componentsLatLon[0]+"."+componentsLatLon[1];
                longitude = componentsLatLon[2]+"."+componentsLatLon[3];
            } else {
                latitude = componentsLatLon[0];
                if(componentsLatLon.length > 1)
                    longitude = componentsLatLon[1];
            }
            // The history description is "lat,lon"; the first example above stores "48.85,2.35".
            dbDescription = (latitude + "," + longitude);
            CodeResultRowModel latitudeRow = new CodeResultRowModel(CodeResultRowModel.RowType.DATA, latitude, CodeResultRowModel.ActionType.NONE);
            latitudeRow.setDescriptionText(context.getString(R.string.latitude));
            list.add(latitudeRow);

            CodeResultRowModel longitudeRow = new CodeResultRowModel(CodeResultRowModel.RowType.DATA, longitude, CodeResultRowModel.ActionType.NONE);
            longitudeRow.setDescriptionText(context.getString(R.string.longitude));
            list.add(longitudeRow);

            if(!query.equals("")) {
                CodeResultRowModel queryRow = new CodeResultRowModel(CodeResultRowModel.RowType.DATA, query, CodeResultRowModel.ActionType.NONE);
                queryRow.setDescriptionText(context.getString(R.string.text));
                list.add(queryRow);
            }

            list.add(new CodeResultRowModel(CodeResultRowModel.RowType.SECTION, context.getString(R.string.actions), CodeResultRowModel.ActionType.NONE));
            list.add(new CodeResultRowModel(CodeResultRowModel.RowType.ACTION, context.getString(R.string.show_on_map), CodeResultRowModel.ActionType.SHOW_ON_MAP));
            list.add(new CodeResultRowModel(CodeResultRowModel.RowType.ACTION, context.getString(R.string.share), CodeResultRowModel.ActionType.SHARE));
            list.add(new CodeResultRowModel(CodeResultRowModel.RowType.SECTION, context.getString(R.string.actions), CodeResultRowModel.ActionType.NONE));
        }



        return list;
    }

    /**
     * Builds the rows for a "tel:" number. The number row itself carries CALL, and the actions
     * offer call, text message (CALL_SMS) and share.
     */
    private ArrayList<CodeResultRowModel> parsePhone(Context context) {
        ArrayList<CodeResultRowModel> list = new ArrayList<>();
        // The number is the text between the first and second colon. For example, "tel:+123" gives
        // "+123", and "tel:" gives an empty number.
        String number = textToParse.split(":", -1)[1];
        CodeResultRowModel phoneRow = new CodeResultRowModel(CodeResultRowModel.RowType.DATA, number, CodeResultRowModel.ActionType.CALL);
        phoneRow.setDescriptionText(context.getString(R.string.phone));
        list.add(phoneRow);
        dbDescription = number;
        list.add(new CodeResultRowModel(CodeResultRowModel.RowType.SECTION, context.getString(R.string.actions), CodeResultRowModel.ActionType.NONE));
        list.add(new CodeResultRowModel(CodeResultRowModel.RowType.ACTION, context.getString(R.string.call), CodeResultRowModel.ActionType.CALL));
        list.add(new CodeResultRowModel(CodeResultRowModel.RowType.ACTION, context.getString(R.string.send_text_message), CodeResultRowModel.ActionType.CALL_SMS));
        list.add(new CodeResultRowModel(CodeResultRowModel.RowType.ACTION, context.getString(R.string.share), CodeResultRowModel.ActionType.SHARE));
        list.add(new CodeResultRowModel(CodeResultRowModel.RowType.SECTION, context.getString(R.string.actions), CodeResultRowModel.ActionType.NONE));
        return list;
    }

    private ArrayList<CodeResultRowModel> parseSMS(Context context) {
        ArrayList<CodeResultRowModel> list = new ArrayList<>();
        // The scheme prefix (SMSTO: or SMS:, in either case) is dropped. The number is whatever
        // precedes the next colon, and the body is the rest. For example, "SMSTO:555:Hi: there"
        // gives number "555" and body "Hi: there".
        String text = textToParse.substring(textToParse.indexOf(":") + 1);
        String number = null;
        String body = "";
        // Without a second colon, the whole rest is the number and the body stays empty. "SMSTO:"
        // alone gives an empty number, so neither the phone row nor the call action is added.
        if(text.contains(":")) {
            number = text.substring(0, text.indexOf(":"));
            body = text.substring(text.indexOf(":"), text.length()).replaceFirst(":", "");
        } else {
            number = text;
        }
        if(number != null && !number.isEmpty()) {
            dbDescription = number;
            CodeResultRowModel phoneRow = new CodeResultRowModel(CodeResultRowModel.RowType.DATA, number, CodeResultRowModel.ActionType.CALL);
            phoneRow.setDescriptionText(context.getString(R.string.phone));
            list.add(phoneRow);
        }
        // When both are present, the body replaces the number as dbDescription. A body row brings
        // its own SECTION row, and the check below relies on it to avoid a second divider.
        if(body != null && !body.isEmpty()) {
            dbDescription = body;
            CodeResultRowModel messageRow = new CodeResultRowModel(CodeResultRowModel.RowType.DATA, body, CodeResultRowModel.ActionType.NONE);
            messageRow.setDescriptionText(context.getString(R.string.message));
            list.add(messageRow);
            list.add(new CodeResultRowModel(CodeResultRowModel.RowType.SECTION, context.getString(R.string.actions), CodeResultRowModel.ActionType.NONE));
        }
        // Adds the actions divider unless the body step already did. "SMSTO:555" gives phone row
        // then divider; "SMSTO:555:Hi" gives phone, message, divider. The SMS action is always
        // offered, the call action only with a number.
        if(list.isEmpty() || list.get(list.size()-1).getRowType() != CodeResultRowModel.RowType.SECTION)
            list.add(new CodeResultRowModel(CodeResultRowModel.RowType.SECTION, context.getString(R.string.actions), CodeResultRowModel.ActionType.NONE));
        list.add(new CodeResultRowModel(CodeResultRowModel.RowType.ACTION, context.getString(R.string.send_text_message), CodeResultRowModel.ActionType.SMS));
        if(number != null && !number.isEmpty())
            list.add(new CodeResultRowModel(CodeResultRowModel.RowType.ACTION, context.getString(R.string.call), CodeResultRowModel.ActionType.CALL));
        list.add(new CodeResultRowModel(CodeResultRowModel.RowType.ACTION, context.getString(R.string.share), CodeResultRowModel.ActionType.SHARE));
        list.add(new CodeResultRowModel(CodeResultRowModel.RowType.SECTION, context.getString(R.string.actions), CodeResultRowModel.ActionType.NONE));

        return list;
    }

    /**
     * Handles "MATMSG:TO:" and "mailto:" text. checkIfEmail() requires one of the four prefixes,
     * so the split with -1 yields at least two pieces and comp[1] exists. Upper-case markers are
     * tried before lower-case ones.
     */
    private ArrayList<CodeResultRowModel> parseEmail(Context context) {
        ArrayList<CodeResultRowModel> list = new ArrayList<>();
        String [] comp  = null;
        if(textToParse.contains("MATMSG:TO:")) comp = textToParse.split("MATMSG:TO:", -1);
        else if(textToParse.contains("matmsg:to:")) comp = textToParse.split("matmsg:to:", -1);
        else if(textToParse.contains("MAILTO:")) comp = textToParse.split("MAILTO:", -1);
        else comp = textToParse.split("mailto:", -1);
        String email = comp[1].split(";")[0];
        String subject = "";
        String body = "";
        Log.d("CodeReader", "Comps: " + comp[1]);
        // The marker is looked for in the full text, but the value is cut from comp[1], between
        // the marker and the next ";". The example above gives subject "Hi" and body "Yo". A
        // marker with an empty value leaves the default empty string, and the length check covers
        // a split that returns no pieces at all. When both cases of a marker appear, the
        // upper-case one is used.
        if(textToParse.contains("SUB:")) {
            String [] comp2 = comp[1].split("SUB:", -1)[1].split(";");
            if(comp2.length > 0)
                subject = comp2[0];
        } else if(textToParse.contains("sub:")) {
            String [] comp2 = comp[1].split("sub:", -1)[1].split(";");
            if(comp2.length > 0)
                subject = comp2[0];
        }
        if(textToParse.contains("BODY:")) {
            String [] comp3 = comp[1].split("BODY:", -1)[1].split(";");
            if(comp3.length > 0)
                body = comp3[0];
        } else if(textToParse.contains("body:")) {
            String [] comp3 = comp[1].split("body:", -1)[1].split(";");
            if(comp3.length > 0)
                body = comp3[0];
        }
        // The body is preferred over the address as the history description. The subject is never
        // used for it.
        if(!body.isEmpty())
            dbDescription = body;
        else if(email != null && !email.isEmpty())
            dbDescription = email;


        // The address row always appears, even when empty, and carries no action. Sending goes
        // through the EMAIL action row.
        CodeResultRowModel addressRow = new CodeResultRowModel(CodeResultRowModel.RowType.DATA, email, CodeResultRowModel.ActionType.NONE);
        addressRow.setDescriptionText(context.getString(R.string.email));
        list.add(addressRow);

        if(!subject.isEmpty()) {
            CodeResultRowModel subjectRow = new CodeResultRowModel(CodeResultRowModel.RowType.DATA, subject, CodeResultRowModel.ActionType.NONE);
            subjectRow.setDescriptionText(context.getString(R.string.subject));
            list.add(subjectRow);
        }

        if(!body.isEmpty()) {
            CodeResultRowModel bodyRow = new CodeResultRowModel(CodeResultRowModel.RowType.DATA, body, CodeResultRowModel.ActionType.NONE);
            bodyRow.setDescriptionText(context.getString(R.string.body));
            list.add(bodyRow);
        }

        list.add(new CodeResultRowModel(CodeResultRowModel.RowType.SECTION, context.getString(R.string.actions), CodeResultRowModel.ActionType.NONE));
        list.add(new CodeResultRowModel(CodeResultRowModel.RowType.ACTION, context.getString(R.string.send_email), CodeResultRowModel.ActionType.EMAIL));
        list.add(new CodeResultRowModel(CodeResultRowModel.RowType.ACTION, context.getString(R.string.share), CodeResultRowModel.ActionType.SHARE));
        list.add(new CodeResultRowModel(CodeResultRowModel.RowType.SECTION, context.getString(R.string.actions), CodeResultRowModel.ActionType.NONE));

        return list;
    }

    private ArrayList<CodeResultRowModel> parseUrl(Context context) {
        ArrayList<CodeResultRowModel> list = new ArrayList<>();
        CodeResultRowModel urlRow = new CodeResultRowModel(CodeResultRowModel.RowType.DATA, textToParse, CodeResultRowModel.ActionType.OPEN_URL);
        urlRow.setDescriptionText(context.getString(R.string.url));
        list.add(urlRow);
        dbDescription = textToParse;
        list.add(new CodeResultRowModel(CodeResultRowModel.RowType.SECTION, context.getString(R.string.actions), CodeResultRowModel.ActionType.NONE));
        list.add(new CodeResultRowModel(CodeResultRowModel.RowType.ACTION, context.getString(R.string.open_in_browser), CodeResultRowModel.ActionType.OPEN_URL));
        list.add(new CodeResultRowModel(CodeResultRowModel.RowType.ACTION, context.getString(R.string.share), CodeResultRowModel.ActionType.SHARE));
        list.add(new CodeResultRowModel(CodeResultRowModel.RowType.SECTION, context.getString(R.string.actions), CodeResultRowModel.ActionType.NONE));

        return list;
    }

    /**
     * Shows the fields WifiCardParser finds, each only when non-empty, and offers a copy action
     * only for a field that is present. The SSID becomes the history description; without one
     * dbDescription stays unset and an empty string is stored.
     */
    private ArrayList<CodeResultRowModel> parseWifi(Context context) {
        WifiCard wifiCard = WifiCardParser.parse(textToParse);
        ArrayList<CodeResultRowModel> list = new ArrayList<>();

        boolean hasSSID = false;
        boolean hasPassword = false;
        if(wifiCard.getSid() != null && !wifiCard.getSid().isEmpty()) {
            CodeResultRowModel ssidRow = new CodeResultRowModel(CodeResultRowModel.RowType.DATA, wifiCard.getSid(), CodeResultRowModel.ActionType.COPY_SSID);
            ssidRow.setDescriptionText(context.getString(R.string.ssid));
            list.add(ssidRow);
            hasSSID = true;
            dbDescription = wifiCard.getSid();
        }
        if(wifiCard.getType() != null && !wifiCard.getType().isEmpty()) {
            CodeResultRowModel typeRow = new CodeResultRowModel(CodeResultRowModel.RowType.DATA, wifiCard.getType(), CodeResultRowModel.ActionType.NONE);
            typeRow.setDescriptionText(context.getString(R.string.encryption));
            list.add(typeRow);
        }
        if(wifiCard.getPassword() != null && !wifiCard.getPassword().isEmpty()) {
            CodeResultRowModel passwordRow = new CodeResultRowModel(CodeResultRowModel.RowType.DATA, wifiCard.getPassword(), CodeResultRowModel.ActionType.COPY_PASSWORD);
            passwordRow.setDescriptionText(context.getString(R.string.password));
            list.add(passwordRow);
            hasPassword = true;
        }

        list.add(new CodeResultRowModel(CodeResultRowModel.RowType.SECTION, context.getString(R.string.actions), CodeResultRowModel.ActionType.NONE));
        if(hasSSID) list.add(new CodeResultRowModel(CodeResultRowModel.RowType.ACTION, context.getString(R.string.copy_ssid_to_clipboard), CodeResultRowModel.ActionType.COPY_SSID));
        if(hasPassword) list.add(new CodeResultRowModel(CodeResultRowModel.RowType.ACTION, context.getString(R.string.copy_password_to_clipboard), CodeResultRowModel.ActionType.COPY_PASSWORD));
        list.add(new CodeResultRowModel(CodeResultRowModel.RowType.ACTION, context.getString(R.string.share), CodeResultRowModel.ActionType.SHARE));
        list.add(new CodeResultRowModel(CodeResultRowModel.RowType.SECTION, context.getString(R.string.actions), CodeResultRowModel.ActionType.NONE));

        return list;
    }

    /**
     * Builds a contact from a MeCard. It holds at most one address and one email, each with the
     * platform's "other" type label, plus every telephone, also labelled "other". The birthday is
     * 0, and first name, last name, organization and title are null.
     */
    private ContactModel parseMECard(Context context) {
        MeCard meCard = MeCardParser.parse(textToParse);
        Log.d("CodeReader", "parseMECard");

        String displayName = null;
        String notes = null;
        String website = null;

        List<ContactAddressModel> addressModels = new ArrayList<>();
        List<ContactEmailModel> emailModels = new ArrayList<>();
        List<ContactPhoneModel> phoneModels = new ArrayList<>();

        displayName = meCard.getName();
        if(displayName != null && !displayName.isEmpty())
            dbDescription = displayName;
        // getTypeLabel returns a CharSequence, hence the String casts here and in parseVCard().
        if(meCard.getAddress() != null && !meCard.getAddress().isEmpty()) {
            addressModels.add(new ContactAddressModel(meCard.getAddress(),
                    (String)StructuredPostal.getTypeLabel(context.getResources(),StructuredPostal.TYPE_OTHER,""), null, null, null, null, null));
        }
        if(meCard.getEmail() != null && !meCard.getEmail().isEmpty()) {
            String type = (String)ContactsContract.CommonDataKinds.Email.getTypeLabel(context.getResources(),ContactsContract.CommonDataKinds.Email.TYPE_OTHER,"");
            ContactEmailModel model = new ContactEmailModel(type, meCard.getEmail());
            Log.d("CodeReader", "Email type: "+model.getEmailType());
            emailModels.add(model);
        }

        // A null telephone list adds no phones. Each number keeps its order from the card.
        if(meCard.getTelephones() != null) {
            for(String s: meCard.getTelephones()) {
                phoneModels.add(new ContactPhoneModel((String)Phone.getTypeLabel(context.getResources(),Phone.TYPE_OTHER,""),s));
            }
        }

        // URL and note are passed on as returned, possibly null; createResultModelsFromContact()
        // skips null or empty values.
        website = meCard.getUrl();
        notes = meCard.getNote();

        return new ContactModel(displayName, null, null, addressModels, 0, emailModels, null, phoneModels, null, website, notes);
    }

    /**
     * Builds a contact from the first vCard that the Ezvcard library finds in the text. For
     * repeated properties, the last FN and last N win, while organization, title, URL and note
     * take the first value.
     */
    private ContactModel parseVCard(Context context) {
        VCard vcard = Ezvcard.parse(textToParse).first();

        String firstName = null;
        String lastName = null;
        String displayName = null;
        String organization = null;
        String title = null;
        String notes = null;
        String website = null;

        List<ContactAddressModel> addressModels = new ArrayList<>();
        List<ContactEmailModel> emailModels = new ArrayList<>();
        List<ContactPhoneModel> phoneModels = new ArrayList<>();

        Date birthday = null;

        Log.d("CodeReader", "Display name: "+displayName);
        // A formatted name always sets dbDescription, even over an earlier value. The history
        // description prefers it, then the structured name, then the organization.
        for(FormattedName n: vcard.getFormattedNames()) {
            displayName = n.getValue();
            dbDescription = displayName;
        }

        // The structured name fills dbDescription only when no formatted name did. Given and
        // family names are joined with a space when both exist.
        for(StructuredName n: vcard.getStructuredNames()) {
            firstName = n.getGiven();
            lastName = n.getFamily();
            if (dbDescription == null || dbDescription.isEmpty()) {
                if (firstName != null && lastName != null) {
                    dbDescription = firstName + " " + lastName;
                } else if (firstName != null) {
                    dbDescription = firstName;
                } else if (lastName != null) {
                    dbDescription = lastName;
                }
            }
        }

        // Each address takes its label from its last TYPE parameter: work and home map to those
        // platform labels, and anything else maps to "other". An address with no TYPE at all also
        // gets "other".
        for(ezvcard.property.Address a: vcard.getAddresses()) {
            String addressType = null;
            for(ezvcard.parameter.AddressType at: a.getTypes()) {
                if(at.getValue().equalsIgnoreCase("work")) {
                    addressType = (String)StructuredPostal.getTypeLabel(context.getResources(),StructuredPostal.TYPE_WORK,"");
                } else if(at.getValue().equalsIgnoreCase("home")) {
                    addressType = (String)StructuredPostal.getTypeLabel(context.getResources(),StructuredPostal.TYPE_HOME,"");
                } else {
                    addressType = (String)StructuredPostal.getTypeLabel(context.getResources(),StructuredPostal.TYPE_OTHER,"");
                }
            }
            if(addressType == null)
                addressType = (String)StructuredPostal.getTypeLabel(context.getResources(),StructuredPostal.TYPE_OTHER,"");
            String street = a.getStreetAddress();
            String city = a.getLocality();
            String state = a.getRegion();
            String postalCode = a.getPostalCode();
            String country = a.getCountry();
            // The display string puts each non-empty part on its own line: street, postal code
            // with city, region, country. With street S, postal code P, city C and country N it
            // reads "S\nP C\nN". Without a postal code the city stands alone on its line.
            String address = "";
            if(street != null && !street.isEmpty()) {
                 address += street+"\n";
            }

            // The trailing-newline trim below only removes a final "\n".
            if(postalCode != null && !postalCode.isEmpty()) {
                address += postalCode;
                if(city != null && !city.isEmpty()) {
                    address += " "+city;
                }
                address += "\n";
            } else {
                if(city != null && !city.isEmpty()) {
                    address += city+"\n";
                }
            }

            if(state != null && !state.isEmpty()) {
                address += state+"\n";
            }

            if(country != null && !country.isEmpty()) {
                address += country+"\n";
            }

            if(address.endsWith("\n")) {
                address = address.substring(0, address.lastIndexOf("\n"));
            }

            // When every part is empty, the extended address becomes the display text; it may
            // itself be null.
            if(address.isEmpty()) {
                address = a.getExtendedAddress();
            }
            addressModels.add(new ContactAddressModel(address, addressType, street, city, state, postalCode, country));
        }

        // The birthday goes into the model as epoch milliseconds, or 0 when the card has none or
        // getDate() yields null.
        if(vcard.getBirthday() != null) {
            birthday = vcard.getBirthday().getDate();
        }

        // Emails with empty values are dropped. As with addresses, the last TYPE decides the
        // label, and any type other than work or home, such as internet or pref, maps to "other".
        for(Email e: vcard.getEmails()) {
            if(e.getValue() != null && !e.getValue().isEmpty()) {
                Log.d("CodeReader", "Email: " + e);
                String emailType = null;
                for(EmailType t: e.getTypes()) {
                    if(t.getValue().equalsIgnoreCase("work")) {
                        emailType = (String)ContactsContract.CommonDataKinds.Email.getTypeLabel(context.getResources(),ContactsContract.CommonDataKinds.Email.TYPE_WORK,"");
                    } else if(t.getValue().equalsIgnoreCase("home")) {
                        emailType = (String)ContactsContract.CommonDataKinds.Email.getTypeLabel(context.getResources(),ContactsContract.CommonDataKinds.Email.TYPE_HOME,"");
                    } else {
                        emailType = (String)ContactsContract.CommonDataKinds.Email.getTypeLabel(context.getResources(),ContactsContract.CommonDataKinds.Email.TYPE_OTHER,"");
                    }
                }
                if(emailType == null) {
                    emailType = (String) ContactsContract.CommonDataKinds.Email.getTypeLabel(context.getResources(), ContactsContract.CommonDataKinds.Email.TYPE_OTHER, "");
                }
                String address = e.getValue();

                emailModels.add(new ContactEmailModel(emailType, address));
            }
        }

        // Only the first organization value is kept. It is the last fallback for dbDescription.
        if(vcard.getOrganization() != null) {
            if(vcard.getOrganization().getValues().size() > 0) {
                organization = vcard.getOrganization().getValues().get(0);
                if(dbDescription == null || dbDescription.isEmpty())
                    dbDescription = organization;
            }
        }

        // Phones with empty text are dropped. Only the listed types set a label, so an unlisted
        // type such as voice leaves an earlier match in place, and a phone with no listed type
        // gets "other". Both cell and mobile map to the mobile label.
        for(Telephone p: vcard.getTelephoneNumbers()) {
            if(p.getText() != null && !p.getText().isEmpty()) {
                Log.d("CodeReader", "Phone: " + p.getText());
                String phoneType = null;
                String phone = p.getText();
                for(TelephoneType t: p.getTypes()) {
                    if(t.getValue().equalsIgnoreCase("work")) {
                        phoneType = (String) Phone.getTypeLabel(context.getResources(), Phone.TYPE_WORK, "");
                    } else if(t.getValue().equalsIgnoreCase("home")) {
                        phoneType = (String)Phone.getTypeLabel(context.getResources(),Phone.TYPE_HOME,"");
                    } else if(t.getValue().equalsIgnoreCase("cell")) {
                        phoneType = (String) Phone.getTypeLabel(context.getResources(), Phone.TYPE_MOBILE, "");
                    } else if(t.getValue().equalsIgnoreCase("home fax")) {
                        phoneType = (String) Phone.getTypeLabel(context.getResources(), Phone.TYPE_FAX_HOME, "");
                    } else if(t.getValue().equalsIgnoreCase("mobile")) {
                        phoneType = (String) Phone.getTypeLabel(context.getResources(), Phone.TYPE_MOBILE, "");
                    } else if(t.getValue().equalsIgnoreCase("work fax")) {
                        phoneType = (String) Phone.getTypeLabel(context.getResources(), Phone.TYPE_FAX_WORK, "");
                    }
                }
                if(phoneType == null)
                    phoneType = (String)Phone.getTypeLabel(context.getResources(),Phone.TYPE_OTHER,"");

                phoneModels.add(new ContactPhoneModel(phoneType, phone));
            }
        }

        // Title, URL and note each keep their first entry only.
        if(vcard.getTitles().size() > 0) {
            title = vcard.getTitles().get(0).getValue();
        }
        if(vcard.getUrls().size() > 0) {
            website = vcard.getUrls().get(0).getValue();
        }
        if(vcard.getNotes().size() > 0) {
            notes = vcard.getNotes().get(0).getValue();
        }
        // The display name falls back to the structured name, joined the same way as
        // dbDescription, so a card without FN still gets a header title.
        if(displayName == null && (firstName != null || lastName != null)) {
            if(firstName != null && lastName != null) {
                displayName = firstName+" "+lastName;
            } else if(firstName != null) {
                displayName = firstName;
            } else if(lastName != null) {
                displayName = lastName;
            }
        }

        // The arguments run display name, first name, last name, addresses, birthday millis,
        // emails, organization, phones, title, website, notes, the same order parseMECard() uses.
        return new ContactModel(displayName, firstName, lastName, addressModels, (birthday != null)?birthday.getTime(): 0, emailModels, organization, phoneModels, title, website, notes);
    }

    /**
     * Writes one history record. The type string doubles as the category label, except for the
     * five listed barcode categories, which take their barcode name. Any other category keeps the
     * type string. Each call creates a new DbHelper.
     */
    private void saveToDatabase(Context context, DbModel.ContentType contentType, String contentTypeString, DbModel.ContentCategory category) {
        String contentCategoryString = contentTypeString;
        switch (category) {
            case CATEGORY_EAN_8:
                contentCategoryString = context.getString(R.string.ean_8);
                break;
            case CATEGORY_EAN_13:
                contentCategoryString = context.getString(R.string.ean_13);
                break;
            case CATEGORY_UPC_A:
                contentCategoryString = context.getString(R.string.upc_a);
                break;
            case CATEGORY_CODE_39:
                contentCategoryString = context.getString(R.string.code_39);
                break;
            case CATEGORY_CODE_128:
                contentCategoryString = context.getString(R.string.code_128);
                break;
        }
        // Both null and empty become "", so the record never holds a null description.
        if(dbDescription == null || dbDescription.isEmpty()) dbDescription = "";
        // The timestamp is the moment of saving. textToParse is stored as the raw content, which
        // for locations is the text without its "?q=" tail.
        DbModel model = new DbModel(-1, contentType, category, contentCategoryString, dbDescription, new Date(System.currentTimeMillis()), textToParse);
        DbHelper dbHelper = new DbHelper(context);
        dbHelper.saveData(model);
    }

    private boolean checkIfUrl() {
        // Prefix test in lower or upper case. "http" also covers "https", so any text beginning
        // with those letters counts as a URL.
        return (textToParse.startsWith("http") || textToParse.startsWith("HTTP") || textToParse.startsWith("www.") || textToParse.startsWith("WWW."));
    }

    /**
     * Case is matched only as all lower or all upper, so "Tel:" fails every later check as well
     * and ends up as plain text.
     */
    private boolean checkIfPhone() {
        return (textToParse.startsWith("tel:") || textToParse.startsWith("TEL:"));
    }

    /**
     * Either prefix passes. parseSMS() then strips whichever one is present, up to the first
     * colon.
     */
    private boolean checkIfSMS() {
        return (textToParse.startsWith("SMSTO:") || textToParse.startsWith("smsto:") || textToParse.startsWith("SMS:") || textToParse.startsWith("sms:"));
    }

    /**
     * Only these four exact spellings count. "MATMSG:" without "TO:" is not treated as email.
     */
    private boolean checkIfEmail() {
        return (textToParse.startsWith("MATMSG:TO:") || textToParse.startsWith("mailto:") || textToParse.startsWith("MAILTO:") || textToParse.startsWith("matmsg:to:"));
    }

    private boolean checkIfLocation() {
        return (textToParse.startsWith("geo:") || textToParse.startsWith("GEO:"));
    }

    /**
     * Entry point. The first matching prefix decides the format, and text that matches none is
     * shown as plain text. Each branch starts its screen first and then, unless fromHistory is
     * true, saves the record.
     */
    public void parse(Activity activity, DbModel.ContentCategory contentCategory) {
        Log.d("CodeReader", "parse: "+textToParse);
        // The structured formats are tested on the very start of the text, in all upper or all
        // lower case only. Leading whitespace or mixed case sends such text on to the later
        // checks.
        if(textToParse.startsWith("BEGIN:VCARD") || textToParse.startsWith("begin:vcard")) {
            ContactModel model = parseVCard(activity);
            ArrayList<CodeResultRowModel> rows = createResultModelsFromContact(model, activity);
            Intent intent = new Intent(activity, ContactActivity.class);
            // The rows and the model travel as two extras under "row_models" and "contact_model".
            // putExtra needs the model to be Parcelable or Serializable.
            intent.putParcelableArrayListExtra("row_models", rows);
            intent.putExtra("contact_model", model);
            activity.startActivity(intent);
            // With fromHistory true, only the screen opens and nothing is written.
            if(!fromHistory) saveToDatabase(activity, DbModel.ContentType.CONTENT_VCARD, activity.getString(R.string.contact), contentCategory);
        } else if(textToParse.startsWith("MECARD") || textToParse.startsWith("mecard")) {
            ContactModel model = parseMECard(activity);
            ArrayList<CodeResultRowModel> models = createResultModelsFromContact(model, activity);
            Intent intent2 = new Intent(activity, ContactActivity.class);
            intent2.putParcelableArrayListExtra("row_models", models);
            intent2.putExtra("contact_model", model);
            activity.startActivity(intent2);
            if(!fromHistory) saveToDatabase(activity, DbModel.ContentType.CONTENT_MECARD, activity.getString(R.string.contact), contentCategory);
        } else if(textToParse.startsWith("WIFI:") || textToParse.startsWith("wifi:")) {
            ArrayList<CodeResultRowModel> models = parseWifi(activity);
            Intent intent = new Intent(activity, ResultActivity.class);
            intent.putExtra("title", activity.getString(R.string.wifi_network));
            intent.putParcelableArrayListExtra("row_models", models);
            activity.startActivity(intent);
            if(!fromHistory) saveToDatabase(activity, DbModel.ContentType.CONTENT_WIFI, activity.getString(R.string.wifi_network), contentCategory);
        } else if(textToParse.startsWith("BEGIN:VEVENT") || textToParse.startsWith("BEGIN:VCALENDAR") || textToParse.startsWith("begin:vevent") || textToParse.startsWith("begin:vcalendar")) {
            EventModel model = parseVEvent();
            ArrayList<CodeResultRowModel> models = createResultModelsFromEvent(model, activity);
            Intent i = new Intent(activity, EventActivity.class);
            i.putParcelableArrayListExtra("row_models", models);
            i.putExtra("event_model", model);
            activity.startActivity(i);
            if(!fromHistory) saveToDatabase(activity, DbModel.ContentType.CONTENT_VEVENT, activity.getString(R.string.event), contentCategory);
        } else {
            if(checkIfUrl()) {
                ArrayList<CodeResultRowModel> models = parseUrl(activity);
                Intent intent = new Intent(activity, ResultActivity.class);
                intent.putExtra("title", activity.getString(R.string.url));
                intent.putParcelableArrayListExtra("row_models", models);
                activity.startActivity(intent);
                if(!fromHistory) saveToDatabase(activity, DbModel.ContentType.CONTENT_URL, activity.getString(R.string.url), contentCategory);
            } else if(checkIfPhone()) {
                ArrayList<CodeResultRowModel> models = parsePhone(activity);
                Intent intent = new Intent(activity, ResultActivity.class);
                intent.putExtra("title", activity.getString(R.string.phone_call));
                intent.putParcelableArrayListExtra("row_models", models);
                activity.startActivity(intent);
                if(!fromHistory) saveToDatabase(activity, DbModel.ContentType.CONTENT_CALL, activity.getString(R.string.phone_call), contentCategory);
            } else if(checkIfSMS()) {
                ArrayList<CodeResultRowModel> models = parseSMS(activity);
                Intent intent = new Intent(activity, ResultActivity.class);
                intent.putExtra("title", activity.getString(R.string.text_message));
                intent.putParcelableArrayListExtra("row_models", models);
                activity.startActivity(intent);
                if(!fromHistory) saveToDatabase(activity, DbModel.ContentType.CONTENT_SMS, activity.getString(R.string.text_message), contentCategory);
            } else if(checkIfLocation()) {
                // Saving runs after parseLocation() has cut textToParse. The stored raw content
                // therefore lacks any "?q=" part, while the query still shows as a row.
                ArrayList<CodeResultRowModel> models = parseLocation(activity);
                Intent intent = new Intent(activity, ResultActivity.class);
                intent.putExtra("title", activity.getString(R.string.location));
                intent.putParcelableArrayListExtra("row_models", models);
                activity.startActivity(intent);
                if(!fromHistory) saveToDatabase(activity, DbModel.ContentType.CONTENT_LOCATION, activity.getString(R.string.location), contentCategory);
            } else if(checkIfEmail()) {
                ArrayList<CodeResultRowModel> models = parseEmail(activity);
                Intent intent = new Intent(activity, ResultActivity.class);
                intent.putExtra("title", activity.getString(R.string.email));
                intent.putParcelableArrayListExtra("row_models", models);
                activity.startActivity(intent);
                if(!fromHistory) saveToDatabase(activity, DbModel.ContentType.CONTENT_EMAIL, activity.getString(R.string.email), contentCategory);
            } else {
                ArrayList<CodeResultRowModel> models = parseText(activity);
                String title = activity.getString(R.string.text);
                // For plain text, the screen title names the barcode symbology when the category
                // is one of the five listed, and stays "text" otherwise. The history record still
                // uses the text type and label, and saveToDatabase() applies the same category
                // mapping.
                switch (contentCategory) {
                    case CATEGORY_EAN_8:
                        title = activity.getString(R.string.ean_8);
                        break;
                    case CATEGORY_EAN_13:
                        title = activity.getString(R.string.ean_13);
                        break;
                    case CATEGORY_UPC_A:
                        title = activity.getString(R.string.upc_a);
                        break;
                    case CATEGORY_CODE_39:
                        title = activity.getString(R.string.code_39);
                        break;
                    case CATEGORY_CODE_128:
                        title = activity.getString(R.string.code_128);
                        break;
                }
                Intent intent = new Intent(activity, ResultActivity.class);
                intent.putExtra("title", title);
                intent.putParcelableArrayListExtra("row_models", models);
                activity.startActivity(intent);
                if(!fromHistory) saveToDatabase(activity, DbModel.ContentType.CONTENT_TEXT, activity.getString(R.string.text), contentCategory);
            }
        }
    }
}
