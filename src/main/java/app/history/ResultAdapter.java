/*
 * Shows a scan result as a RecyclerView list of header, section, data and action rows, and turns
 * taps on those rows into system intents: dialing, text messages, mail, maps, web search and
 * pages, calendar and contact insertion, sharing and clipboard copies. Each ResultItem's kind
 * picks a view type, and the matching bind method fills a holder and installs its click listeners.
 * Action rows carry no payload of their own; on click they scan the whole item list for data rows,
 * matched by action tag or by localized subtitle, and pass what they find to the intent helpers.
 * Data rows instead store a set of menu actions in a shared field and open the activity's context
 * menu, which the data holder fills from that field. The same click records the row's position so
 * that getSelectedItem can return it later.
 */
package app.history;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.model.Attribute;
import app.model.CalendarEvent;
import app.model.KeyValue;
import app.model.ResultDetails;
import app.model.ResultItem;
import app.model.ResultItem.ItemAction;
import app.model.ResultItem.ItemKind;

import com.dranotia.qrcodereader.models.ContactAddressModel;

import com.dranotia.qrcodescanner.R;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Adapter state lives in the fields below; pendingActions and selectedPosition are written by
 * data-row clicks and read afterwards by the menu builder and getSelectedItem, so they always
 * describe the most recently clicked data row.
 */
public class ResultAdapter extends RecyclerView.Adapter<ResultAdapter.BaseViewHolder> {

    /**
     * Used for resources, system services, toasts and starting activities; data-row clicks cast it
     * to Activity to open and close the context menu, so any other Context type fails there with a
     * ClassCastException.
     */
    private Context context;
    /**
     * Rows in display order; positions passed to the bind methods index this list, and every
     * action handler reads the whole list at click time rather than a single row.
     */
    private List<ResultItem> items;
    /**
     * Read only by the ADD_TO_CONTACTS action and by bindHeader, where a non-null value selects
     * the contact icon.
     */
    private ResultDetails contact;
    /**
     * Read by ADD_TO_CALENDAR, by SHARE (a non-null event replaces the row-based text) and by
     * bindHeader, where it selects the event icon only when contact is null.
     */
    private CalendarEvent event;
    /**
     * Position of the last clicked data row; it starts at 0, so getSelectedItem returns the first
     * item if it is called before any data row was clicked.
     */
    private int selectedPosition;
    // Actions offered by the context menu of the last clicked data row
    private ItemAction[] pendingActions;

    /**
     * The ordinals of these constants are the RecyclerView view type ids: getItemViewType produces
     * them and onCreateViewHolder maps them back through values(), so both sides stay in step as
     * long as they use this enum.
     */
    public enum ViewType {
        HEADER, SECTION, DATA, ACTION,
    }

    /**
     * Keeps references to the given objects; contact and event are only touched by the actions and
     * header logic that use them, so they are only dereferenced when such a row is bound or
     * tapped.
     */
    public ResultAdapter(Context context, List<ResultItem> items, ResultDetails contact, CalendarEvent event) {
        this.context = context;
        this.items = items;
        this.contact = contact;
        this.event = event;
    }

    /**
     * Copies the title of the last DATA row tagged COPY_PASSWORD, scanning the whole list so a
     * later match overrides an earlier one; with no such row an empty string is copied. The text
     * also serves as the clip label, and a short toast confirms the copy.
     */
    private void copyPassword() {
        String password = "";
        for (ResultItem item : items) {
            if (item.getKind() == ItemKind.DATA && item.getAction() == ItemAction.COPY_PASSWORD)
                password = item.getTitle();
        }

        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(password, password);
        clipboard.setPrimaryClip(clip);
        showToast(context.getString(R.string.copied_to_clipboard));
    }

    /**
     * Same lookup as copyPassword but for the COPY_SSID row: the last match wins, an empty string
     * is copied when none exists, and the text doubles as the clip label.
     */
    private void copySsid() {
        String ssid = "";
        for (ResultItem item : items) {
            if (item.getKind() == ItemKind.DATA && item.getAction() == ItemAction.COPY_SSID)
                ssid = item.getTitle();
        }

        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(ssid, ssid);
        clipboard.setPrimaryClip(clip);
        showToast(context.getString(R.string.copied_to_clipboard));
    }


    /**
     * Binds an action row: its label, its bottom divider and a click listener that dispatches on
     * the row's action. The listener captures this bind's item, and a new listener replaces the
     * old one on each bind, so a recycled holder never acts for its previous row.
     */
    private void bindAction(ActionViewHolder holder, int position) {
        final ResultItem item = items.get(position);

        holder.mainText.setText(item.getTitle());

        // The bottom divider is hidden on the last action of a run: when the next item is not an
        // action or when this is the last item. Views are recycled, so it is made visible first.
        holder.dividerBottom.setVisibility(View.VISIBLE);
        if (position + 1 < items.size()) {
            if (items.get(position + 1).getKind() != ItemKind.ACTION)
                holder.dividerBottom.setVisibility(View.GONE);
        } else
            holder.dividerBottom.setVisibility(View.GONE);

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each branch gathers its input from the DATA rows when the click happens, not
                // when the row is bound, so the values used are those in the list at tap time.
                if (item.getAction() == ItemAction.ADD_TO_CONTACTS)
                    addContact(contact);
                else if (item.getAction() == ItemAction.ADD_TO_CALENDAR)
                    addCalendarEvent(event);
                else if (item.getAction() == ItemAction.COPY_SSID)
                    copySsid();
                else if (item.getAction() == ItemAction.COPY_PASSWORD)
                    copyPassword();
                else if (item.getAction() == ItemAction.OPEN_URL) {
                    // Every DATA row is passed to openUrl regardless of its own action tag, one
                    // intent per row; a list with two data rows starts two view intents in turn.
                    for (ResultItem indexItem : items) {
                        if (indexItem.getKind() == ItemKind.DATA)
                            openUrl(indexItem.getTitle());
                    }
                } else if (item.getAction() == ItemAction.CALL) {
                    // Only DATA rows tagged CALL are dialed, so the number comes from the data row
                    // and the action row's own title is ignored.
                    for (ResultItem indexItem : items) {
                        if (indexItem.getKind() == ItemKind.DATA && indexItem.getAction() == ItemAction.CALL)
                            dialNumber(indexItem.getTitle());
                    }

                } else if (item.getAction() == ItemAction.CALL_SMS) {
                    // CALL_SMS opens the messaging app for every DATA row, whatever its tag, with
                    // an empty message body.
                    for (ResultItem indexItem : items) {
                        if (indexItem.getKind() == ItemKind.DATA)
                            sendSms(indexItem.getTitle(), "");
                    }

                } else if (item.getAction() == ItemAction.SMS) {

                    String number = "";
                    String message = "";
                    // Scanned message
                    for (ResultItem indexItem : items) {
                        // The CALL-tagged data row supplies the recipient and an untagged (NONE)
                        // data row supplies the body; when several rows match, the last one wins,
                        // and a missing one leaves an empty string.
                        if (indexItem.getKind() == ItemKind.DATA && indexItem.getAction() == ItemAction.CALL) {
                            number = indexItem.getTitle();
                        } else if (indexItem.getKind() == ItemKind.DATA && indexItem.getAction() == ItemAction.NONE) {
                            message = indexItem.getTitle();
                        }
                    }
                    sendSms(number, message);
                } else if (item.getAction() == ItemAction.SHOW_ON_MAP) {
                    String lat = "";
                    String lng = "";
                    // Latitude and longitude are found by comparing row subtitles with localized
                    // strings, so the subtitle text must match those resources in the current
                    // locale; a missing match leaves an empty coordinate in the geo URI. A data row
                    // with a null subtitle matches neither.
                    for (ResultItem indexItem : items) {
                        if (indexItem.getKind() == ItemKind.DATA && context.getString(R.string.latitude).equalsIgnoreCase(indexItem.getSubtitle())) {
                            lat = indexItem.getTitle();
                        } else if (indexItem.getKind() == ItemKind.DATA && context.getString(R.string.longitude).equalsIgnoreCase(indexItem.getSubtitle())) {
                            lng = indexItem.getTitle();
                        }
                    }
                    showMap(lat, lng);

                } else if (item.getAction() == ItemAction.EMAIL) {
                    String emailTo = "";
                    String subject = "";
                    String message = "";
                    // Recipient, subject and body are matched by localized subtitle text; the last
                    // matching row of each wins and unmatched fields stay empty; a null subtitle
                    // matches none.
                    for (ResultItem indexItem : items) {
                        if (indexItem.getKind() == ItemKind.DATA && context.getString(R.string.email).equalsIgnoreCase(indexItem.getSubtitle())) {
                            emailTo = indexItem.getTitle();
                        } else if (indexItem.getKind() == ItemKind.DATA && context.getString(R.string.subject).equalsIgnoreCase(indexItem.getSubtitle())) {
                            subject = indexItem.getTitle();
                        } else if (indexItem.getKind() == ItemKind.DATA && context.getString(R.string.body).equalsIgnoreCase(indexItem.getSubtitle())) {
                            message = indexItem.getTitle();
                        }
                    }
                    sendEmail(emailTo, subject, message);

                } else if (item.getAction() == ItemAction.SEARCH_IN_BROWSER) {
                    // One web search intent is started per DATA row, using the row title as the
                    // query.
                    for (ResultItem indexItem : items) {
                        if (indexItem.getKind() == ItemKind.DATA)
                            searchInBrowser(indexItem.getTitle());
                    }
                } else if (item.getAction() == ItemAction.COPY_TO_CLIPBOARD) {
                    // Each DATA row is copied in turn; every copy replaces the clipboard's primary
                    // clip, so after the loop only the last row's title remains, and one toast is
                    // shown per row.
                    for (ResultItem indexItem : items) {
                        if (indexItem.getKind() == ItemKind.DATA)
                            copyToClipboard(indexItem.getTitle());
                    }
                } else if (item.getAction() == ItemAction.SHARE) {
                    // The shared text is built from the event's fields when an event is set,
                    // otherwise from all DATA rows; header, section and action rows never
                    // contribute.
                    String content = "";
                    // Each non-empty event field adds one block made of the localized label, a
                    // colon, a newline, the value and a blank line, so an event titled Meeting
                    // contributes its event label followed by ":\nMeeting\n\n".
                    if (event != null) {
                        if (event.getTitle() != null && !event.getTitle().isEmpty())
                            content += context.getString(R.string.event) + ":\n" + event.getTitle() + "\n\n";
                        if (event.getLocation() != null && !event.getLocation().isEmpty())
                            content += context.getString(R.string.location) + ":\n" + event.getLocation() + "\n\n";
                        if (event.getDescription() != null && !event.getDescription().isEmpty())
                            content += context.getString(R.string.description) + ":\n" + event.getDescription() + "\n\n";

                        // A start or end time of zero counts as unset and is skipped. All-day
                        // events show only the medium date; others show the medium time, a comma
                        // and the medium date, both formatted in the default locale and time zone.
                        if (event.getStartMillis() != 0)
                            if (event.isAllDay())
                                content += context.getString(R.string.start_date) + ":\n" + DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(event.getStartMillis())) + "\n\n";
                            else
                                content += context.getString(R.string.start_date) + ":\n" + DateFormat.getTimeInstance(DateFormat.MEDIUM).format(new Date(event.getStartMillis())) + ", "
                                        + DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(event.getStartMillis())) + "\n\n";
                        if (event.getEndMillis() != 0)
                            if (event.isAllDay())
                                content += context.getString(R.string.end_date) + ":\n" + DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(event.getEndMillis())) + "\n\n";
                            else
                                content += context.getString(R.string.end_date) + ":\n" + DateFormat.getTimeInstance(DateFormat.MEDIUM).format(new Date(event.getEndMillis())) + ", "
                                        + DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(event.getEndMillis())) + "\n\n";
                    } else {
                        // Without an event, each DATA row becomes its subtitle, a colon, a newline
                        // and its title, or just the title when the subtitle is null or empty,
                        // each followed by a blank line.
                        for (ResultItem indexItem : items) {
                            if (indexItem.getKind() == ItemKind.DATA) {
                                if (indexItem.getSubtitle() != null && !indexItem.getSubtitle().isEmpty())
                                    content += indexItem.getSubtitle() + ":\n" + indexItem.getTitle() + "\n\n";
                                else
                                    content += indexItem.getTitle() + "\n\n";
                            }
                        }
                    }

                    // If no field or row contributed, an empty string is still handed to the share
                    // chooser.
                    shareText(content);
                }
            }
        });
    }

    /**
     * Binds a data row's texts, colors, divider and its click and long-click handlers; the
     * position captured by the click listener is the one given at bind time.
     */
    private void bindData(final DataViewHolder holder, final int position) {
        final ResultItem item = items.get(position);

        holder.mainText.setText(item.getTitle());


        // Only OPEN_URL rows get the link color; other rows get the layout's text color back, as
        // holders are recycled.
        if (item.getAction() == ItemAction.OPEN_URL)
            holder.mainText.setTextColor(context.getResources().getColor(R.color.LinkColor));
        else
            holder.mainText.setTextColor(context.getResources().getColor(R.color.colorText));

        // A row with no subtitle hides the description view; it is made visible first, as holders
        // are recycled.
        holder.descText.setVisibility(View.VISIBLE);
        if (item.getSubtitle() != null && !item.getSubtitle().isEmpty())
            holder.descText.setText(item.getSubtitle());
        else
            holder.descText.setVisibility(View.GONE);

        // Same divider rule for data rows: hidden when the next item is not a data row or there is
        // no next item; it is made visible first on every bind.
        holder.dividerBottom.setVisibility(View.VISIBLE);
        if (position + 1 < items.size()) {
            if (items.get(position + 1).getKind() != ItemKind.DATA)
                holder.dividerBottom.setVisibility(View.GONE);
        } else
            holder.dividerBottom.setVisibility(View.GONE);

        // Clickable and focusable are set on every bind before the listeners so the container
        // takes both the click and the long-click events below.
        holder.container.setClickable(true);
        holder.container.setFocusable(true);
        holder.container.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d("CodeReader", "Clicked");
                // Rows tagged CALL, OPEN_URL or EMAIL get their own action ahead of copy and
                // share; every other tag, NONE included, gets only copy and share.
                if (item.getAction() != ItemAction.NONE) {
                    switch (item.getAction()) {
                        case CALL:
                            // A phone row offers four entries: call, text message, copy and share.
                            pendingActions = new ItemAction[]{ItemAction.CALL, ItemAction.SMS, ItemAction.COPY_TO_CLIPBOARD, ItemAction.SHARE};
                            break;
                        case OPEN_URL:
                            pendingActions = new ItemAction[]{ItemAction.OPEN_URL, ItemAction.COPY_TO_CLIPBOARD, ItemAction.SHARE};
                            break;
                        case EMAIL:
                            pendingActions = new ItemAction[]{ItemAction.EMAIL, ItemAction.COPY_TO_CLIPBOARD, ItemAction.SHARE};
                            break;
                        default:
                            pendingActions = new ItemAction[]{ItemAction.COPY_TO_CLIPBOARD, ItemAction.SHARE};
                            break;
                    }
                } else {
                    pendingActions = new ItemAction[]{ItemAction.COPY_TO_CLIPBOARD, ItemAction.SHARE};
                }

                ((Activity) context).openContextMenu(v);
                // pendingActions is assigned before the menu is opened, because the holder's
                // onCreateContextMenu reads it while the menu is being built.
                Log.d("CodeReader", "Should show context menu: " + pendingActions.length);
                // Written after the menu is shown; it is read when a menu entry is chosen, which
                // happens later, so it still refers to the row that was just clicked.
                selectedPosition = position;
            }
        });

        // A long click closes any open context menu and is handled as a click on this row, so the
        // menu it opens offers this row's actions and acts on this row.
        holder.container.setOnLongClickListener(new View.OnLongClickListener() {
            // Returning the result of performClick reports the long click as consumed whenever the
            // click listener ran.
            @Override
            public boolean onLongClick(View v) {
                ((Activity) context).closeContextMenu();
                return v.performClick();
            }
        });
    }

    /**
     * Header texts come from the item itself: title as name, hint as organization and subtitle as
     * the title line. The icon is set only when contact or event is non-null; otherwise the image
     * view keeps whatever it already shows.
     */
    private void bindHeader(HeaderViewHolder holder, int position) {
        if (contact != null)
            holder.contactImage.setImageResource(R.drawable.ico_contact);
        else if (event != null)
            holder.contactImage.setImageResource(R.drawable.ico_event);
        holder.nameText.setText(items.get(position).getTitle());
        holder.organizationText.setText(items.get(position).getHint());
        holder.titleText.setText(items.get(position).getSubtitle());
    }

    private void bindSection(SectionViewHolder holder, int position) {
        // A section followed by a data row uses the small height, any other follower uses the
        // regular height. For the last item in the list the view at index 1 of the container (the
        // bottom divider) is hidden instead; other sections show it again, as views are recycled.
        if (position + 1 < items.size()) {
            // The holder's own layout params are changed and set back, which makes the container
            // request a new layout with the new height.
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.container.getLayoutParams();
            if (items.get(position + 1).getKind() == ItemKind.DATA)
                params.height = context.getResources().getDimensionPixelSize(R.dimen.list_section_height_small);
            else
                params.height = context.getResources().getDimensionPixelSize(R.dimen.list_section_height);
            holder.container.setLayoutParams(params);
            holder.container.getChildAt(1).setVisibility(View.VISIBLE);
        } else {
            // getChildAt returns null when the container has fewer than two children; the
            // resulting exception is printed and binding continues without hiding anything.
            try {
                if (holder.container != null)
                    holder.container.getChildAt(1).setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Inflates one of four layouts according to the view type ordinal, passing attachToRoot as
     * false because RecyclerView attaches the item view itself.
     */
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Indexing values() is valid because getItemViewType only returns ordinals of this enum.
        ViewType type = ViewType.values()[viewType];
        BaseViewHolder viewHolder = null;

        switch (type) {
            case HEADER:
                viewHolder = new HeaderViewHolder(LayoutInflater.from(context).inflate(R.layout.list_header_contact, parent, false));
                break;
            case SECTION:
                viewHolder = new SectionViewHolder(LayoutInflater.from(context).inflate(R.layout.list_section, parent, false));
                break;
            case DATA:
                viewHolder = new DataViewHolder(LayoutInflater.from(context).inflate(R.layout.list_data, parent, false));
                break;
            case ACTION:
                viewHolder = new ActionViewHolder(LayoutInflater.from(context).inflate(R.layout.list_action, parent, false));
                break;
        }

        return viewHolder;
    }

    /**
     * Short toast on the adapter's context; used for the clipboard confirmations.
     */
    private void showToast(String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Dispatches by view type; each cast matches because onCreateViewHolder creates exactly one
     * holder class for each view type id.
     */
    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        if (holder.getItemViewType() == ViewType.HEADER.ordinal()) {
            bindHeader((HeaderViewHolder) holder, position);
        } else if (holder.getItemViewType() == ViewType.SECTION.ordinal()) {
            bindSection((SectionViewHolder) holder, position);
        } else if (holder.getItemViewType() == ViewType.DATA.ordinal()) {
            bindData((DataViewHolder) holder, position);
        } else if (holder.getItemViewType() == ViewType.ACTION.ordinal()) {
            bindAction((ActionViewHolder) holder, position);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Maps the item's kind to a view type ordinal; any kind other than the four listed falls back
     * to a data row.
     */
    @Override
    public int getItemViewType(int position) {
        int type;
        switch (items.get(position).getKind()) {
            case HEADER:
                type = ViewType.HEADER.ordinal();
                break;
            case SECTION:
                type = ViewType.SECTION.ordinal();
                break;
            case DATA:
                type = ViewType.DATA.ordinal();
                break;
            case ACTION:
                type = ViewType.ACTION.ordinal();
                break;
            default:
                type = ViewType.DATA.ordinal();
                break;
        }

        return type;
    }

    /**
     * Shared base type so the adapter can return any of its four holders; it adds nothing beyond
     * RecyclerView.ViewHolder.
     */
    public class BaseViewHolder extends RecyclerView.ViewHolder {

        public BaseViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Looks up the header views once when the holder is created; bindHeader only changes their
     * content and icon.
     */
    public class HeaderViewHolder extends BaseViewHolder {
        public RelativeLayout container;
        public ImageView contactImage;
        public TextView nameText;
        public TextView organizationText;
        public TextView titleText;

        public HeaderViewHolder(View holderLayout) {
            super(holderLayout);

            container = holderLayout.findViewById(R.id.list_header_container);
            contactImage = holderLayout.findViewById(R.id.list_header_contact_img);
            nameText = holderLayout.findViewById(R.id.list_header_name_tv);
            organizationText = holderLayout.findViewById(R.id.list_header_organization_tv);
            titleText = holderLayout.findViewById(R.id.list_header_title_tv);
        }
    }

    /**
     * Holds the section container whose height and second child bindSection adjusts on every bind.
     */
    public class SectionViewHolder extends BaseViewHolder {
        public RelativeLayout container;

        public SectionViewHolder(View holderLayout) {
            super(holderLayout);

            container = holderLayout.findViewById(R.id.list_section_container);
        }
    }

    /**
     * Registers itself as the item view's context-menu listener, so the menu opened by a data-row
     * click is filled from the adapter's shared pendingActions.
     */
    public class DataViewHolder extends BaseViewHolder implements View.OnCreateContextMenuListener {
        public RelativeLayout container;
        public TextView mainText;
        public TextView descText;
        public View dividerBottom;

        public DataViewHolder(View holderLayout) {
            super(holderLayout);
            holderLayout.setOnCreateContextMenuListener(this);

            container = holderLayout.findViewById(R.id.list_data_container);
            mainText = holderLayout.findViewById(R.id.list_data_main_tv);
            descText = holderLayout.findViewById(R.id.list_data_desc_tv);
            dividerBottom = holderLayout.findViewById(R.id.list_data_divider_bottom);
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            // Before any data row has been clicked the field is null and the menu receives no
            // entries.
            if (pendingActions == null) {
                return;
            }
            // Entries follow the array order, each using order 0 and the clicked view's id as item
            // id, with titles from string resources; an action without a case here adds no entry.
            for (ItemAction action : pendingActions) {
                switch (action) {
                    case EMAIL:
                        menu.add(Menu.NONE, v.getId(), 0, R.string.send_email);
                        break;
                    case OPEN_URL:
                        menu.add(Menu.NONE, v.getId(), 0, R.string.open_in_browser);
                        break;
                    case SHARE:
                        menu.add(Menu.NONE, v.getId(), 0, R.string.share);
                        break;
                    case SMS:
                        menu.add(Menu.NONE, v.getId(), 0, R.string.send_text_message);
                        break;
                    case CALL:
                        menu.add(Menu.NONE, v.getId(), 0, R.string.call);
                        break;
                    case SEARCH_IN_BROWSER:
                        menu.add(Menu.NONE, v.getId(), 0, R.string.search_in_browser);
                        break;
                    case COPY_TO_CLIPBOARD:
                        menu.add(Menu.NONE, v.getId(), 0, R.string.copy_to_clipboard);
                        break;
                }
            }
        }
    }

    /**
     * Looks up the label, container and bottom divider once; bindAction sets the label and divider
     * visibility and attaches the click listener to the container.
     */
    public class ActionViewHolder extends BaseViewHolder {
        public RelativeLayout container;
        public TextView mainText;
        public View dividerBottom;

        public ActionViewHolder(View holderLayout) {
            super(holderLayout);

            container = holderLayout.findViewById(R.id.list_action_container);
            mainText = holderLayout.findViewById(R.id.list_action_tv);
            dividerBottom = holderLayout.findViewById(R.id.list_action_divider_bottom);
        }
    }

    /**
     * Fills a ContactsContract insert intent from result and starts it, so the contacts app opens
     * its new-contact screen prefilled with these values.
     */
    public void addContact(ResultDetails result) {
        int contactIndex = 0;
        final Intent contactIntent = new Intent(ContactsContract.Intents.Insert.ACTION);
        contactIntent.setType(ContactsContract.RawContacts.CONTENT_TYPE);

        if (result.getDisplayName() != null && !result.getDisplayName().isEmpty())
            contactIntent.putExtra(ContactsContract.Intents.Insert.NAME, result.getDisplayName());
        // Email types are found by comparing each entry's key, ignoring case, with the platform's
        // localized labels for work and home; any other non-empty key becomes TYPE_OTHER, and a
        // null or empty key sets no type extra.
        String workEmailTypeName = (String) ContactsContract.CommonDataKinds.Email.getTypeLabel(context.getResources(), ContactsContract.CommonDataKinds.Email.TYPE_WORK, "");
        String homeEmailTypeName = (String) ContactsContract.CommonDataKinds.Email.getTypeLabel(context.getResources(), ContactsContract.CommonDataKinds.Email.TYPE_HOME, "");
        String emailKey;
        String emailTypeKey;
        // Index 0 maps to the primary email keys, 1 to the secondary and 2 or more to the tertiary
        // keys; with four emails the fourth replaces the third, since an intent keeps one value
        // per extra key.
        for (contactIndex = 0; contactIndex < result.getEmails().size(); contactIndex++) {
            KeyValue email = result.getEmails().get(contactIndex);
            if (contactIndex == 0) {
                emailKey = ContactsContract.Intents.Insert.EMAIL;
                emailTypeKey = ContactsContract.Intents.Insert.EMAIL_TYPE;
            } else if (contactIndex == 1) {
                emailKey = ContactsContract.Intents.Insert.SECONDARY_EMAIL;
                emailTypeKey = ContactsContract.Intents.Insert.SECONDARY_EMAIL_TYPE;
            } else {
                emailKey = ContactsContract.Intents.Insert.TERTIARY_EMAIL;
                emailTypeKey = ContactsContract.Intents.Insert.TERTIARY_EMAIL_TYPE;
            }

            contactIntent.putExtra(emailKey, email.getValue());
            if (email.getKey() != null && !email.getKey().isEmpty()) {
                if (email.getKey().equalsIgnoreCase(workEmailTypeName))
                    contactIntent.putExtra(emailTypeKey, ContactsContract.CommonDataKinds.Email.TYPE_WORK);
                else if (email.getKey().equalsIgnoreCase(homeEmailTypeName))
                    contactIntent.putExtra(emailTypeKey, ContactsContract.CommonDataKinds.Email.TYPE_HOME);
                else
                    contactIntent.putExtra(emailTypeKey, ContactsContract.CommonDataKinds.Email.TYPE_OTHER);
            }

        }
        // Phone keys are compared with six localized labels: work, home, mobile, work fax, home
        // fax and other; an unmatched non-empty key also maps to TYPE_OTHER, and a null or empty
        // key sets no type.
        String workPhoneTypeName = (String) ContactsContract.CommonDataKinds.Phone.getTypeLabel(context.getResources(), ContactsContract.CommonDataKinds.Phone.TYPE_WORK, "");
        String homePhoneTypeName = (String) ContactsContract.CommonDataKinds.Phone.getTypeLabel(context.getResources(), ContactsContract.CommonDataKinds.Phone.TYPE_HOME, "");
        String mobilePhoneTypeName = (String) ContactsContract.CommonDataKinds.Phone.getTypeLabel(context.getResources(), ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE, "");
        String workFaxTypeName = (String) ContactsContract.CommonDataKinds.Phone.getTypeLabel(context.getResources(), ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK, "");
        String homeFaxTypeName = (String) ContactsContract.CommonDataKinds.Phone.getTypeLabel(context.getResources(), ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME, "");
        String otherPhoneTypeName = (String) ContactsContract.CommonDataKinds.Phone.getTypeLabel(context.getResources(), ContactsContract.CommonDataKinds.Phone.TYPE_OTHER, "");
        String phoneKey;
        String phoneTypeKey;
        // Phones use the same slotting as emails: first, second, then the tertiary keys for every
        // later entry.
        for (contactIndex = 0; contactIndex < result.getPhones().size(); contactIndex++) {
            Attribute phone = result.getPhones().get(contactIndex);
            if (contactIndex == 0) {
                phoneKey = ContactsContract.Intents.Insert.PHONE;
                phoneTypeKey = ContactsContract.Intents.Insert.PHONE_TYPE;
            } else if (contactIndex == 1) {
                phoneKey = ContactsContract.Intents.Insert.SECONDARY_PHONE;
                phoneTypeKey = ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE;
            } else {
                phoneKey = ContactsContract.Intents.Insert.TERTIARY_PHONE;
                phoneTypeKey = ContactsContract.Intents.Insert.TERTIARY_PHONE_TYPE;
            }

            contactIntent.putExtra(phoneKey, phone.getValue());
            if (phone.getKey() != null && !phone.getKey().isEmpty()) {
                if (phone.getKey().equalsIgnoreCase(workPhoneTypeName))
                    contactIntent.putExtra(phoneTypeKey, ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
                else if (phone.getKey().equalsIgnoreCase(homePhoneTypeName))
                    contactIntent.putExtra(phoneTypeKey, ContactsContract.CommonDataKinds.Phone.TYPE_HOME);
                else if (phone.getKey().equalsIgnoreCase(mobilePhoneTypeName))
                    contactIntent.putExtra(phoneTypeKey, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
                else if (phone.getKey().equalsIgnoreCase(workFaxTypeName))
                    contactIntent.putExtra(phoneTypeKey, ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK);
                else if (phone.getKey().equalsIgnoreCase(homeFaxTypeName))
                    contactIntent.putExtra(phoneTypeKey, ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME);
                else if (phone.getKey().equalsIgnoreCase(otherPhoneTypeName))
                    contactIntent.putExtra(phoneTypeKey, ContactsContract.CommonDataKinds.Phone.TYPE_OTHER);
                else
                    contactIntent.putExtra(phoneTypeKey, ContactsContract.CommonDataKinds.Phone.TYPE_OTHER);
            }
        }


        // Company and job title are added only when non-null and non-empty, so blank values leave
        // the editor fields untouched.
        if (result.getOrganization() != null && !result.getOrganization().isEmpty())
            contactIntent.putExtra(ContactsContract.Intents.Insert.COMPANY, result.getOrganization());
        if (result.getJobTitle() != null && !result.getJobTitle().isEmpty())
            contactIntent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, result.getJobTitle());
        // Website, note and postal address are passed as ContentValues rows in the DATA extra,
        // each row tagged with the MIME type that names its kind of data.
        ArrayList<ContentValues> data = new ArrayList<ContentValues>();
        if (result.getUrl() != null && !result.getUrl().isEmpty()) {
            ContentValues row = new ContentValues();
            row.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE);
            row.put(ContactsContract.CommonDataKinds.Website.URL, result.getUrl());
            data.add(row);
            Log.d("CodeReader", "adding url");
        }
        if (result.getNote() != null && !result.getNote().isEmpty()) {
            ContentValues row = new ContentValues();
            row.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE);
            row.put(ContactsContract.CommonDataKinds.Note.NOTE, result.getNote());
            data.add(row);
        }
        // Address types are matched against the localized work and home postal labels; a missing,
        // empty or unmatched type becomes TYPE_OTHER, whereas for emails and phones an empty key
        // sets no type at all.
        String workTypeName = (String) ContactsContract.CommonDataKinds.StructuredPostal.getTypeLabel(context.getResources(), ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK, "");
        String homeTypeName = (String) ContactsContract.CommonDataKinds.StructuredPostal.getTypeLabel(context.getResources(), ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME, "");
        for (ContactAddressModel address : result.getAddresses()) {
            ContentValues row = new ContentValues();
            row.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
            row.put(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS, address.getFormattedAddress());
            if (address.getAddressType() != null && !address.getAddressType().isEmpty()) {
                if (address.getAddressType().equalsIgnoreCase(workTypeName))
                    row.put(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK);
                else if (address.getAddressType().equalsIgnoreCase(homeTypeName))
                    row.put(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME);
                else
                    row.put(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER);
            } else
                row.put(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER);
            data.add(row);
            Log.d("CodeReader", "adding address");
        }
        // The DATA extra is attached only when at least one website, note or address row was
        // built.
        if (data.size() > 0)
            contactIntent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, data);

        context.startActivity(contactIntent);
    }

    /**
     * Opens the calendar's insert screen prefilled with the event; start and end go in as the
     * epoch milliseconds stored on the event, and the all-day flag is passed along as it is.
     */
    public void addCalendarEvent(CalendarEvent e) {
        Intent calIntent = new Intent(Intent.ACTION_INSERT);
        calIntent.setType("vnd.android.cursor.item/event");
        calIntent.putExtra(CalendarContract.Events.TITLE, e.getTitle());
        calIntent.putExtra(CalendarContract.Events.EVENT_LOCATION, e.getLocation());
        calIntent.putExtra(CalendarContract.Events.DESCRIPTION, e.getDescription());
        calIntent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, e.isAllDay());
        calIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, e.getStartMillis());
        calIntent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, e.getEndMillis());
        context.startActivity(calIntent);
    }

    /**
     * ACTION_DIAL only fills in the dialer and places no call by itself; any failure, such as no
     * dialer being available, is printed and shown as a long toast.
     */
    public void dialNumber(String number) {
        try {
            Intent callIntent = new Intent(Intent.ACTION_DIAL);
            // The number is encoded, keeping '+', so characters such as '#' stay part of it.
            callIntent.setData(Uri.parse("tel:" + Uri.encode(number, "+")));
            context.startActivity(callIntent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "Can't make calls", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The copied text also serves as the clip label; each call replaces the current primary clip
     * and shows the confirmation toast.
     */
    public void copyToClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(text, text);
        clipboard.setPrimaryClip(clip);
        showToast(context.getString(R.string.copied_to_clipboard));
    }

    /**
     * Reads selectedPosition, which is 0 until a data row is clicked and afterwards the position
     * that row had when it was bound.
     */
    public ResultItem getSelectedItem() {
        return items.get(selectedPosition);
    }

    public void openUrl(String url) {
        try {

            Log.d("CodeReader", "Open urL: " + url);
            if (!url.toLowerCase().startsWith("http"))
                url = "http://" + url;

            Intent urlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url).normalizeScheme());
            context.startActivity(urlIntent);
        } catch (Exception e) {
            Toast.makeText(context, context.getString(R.string.error_occured), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Starts ACTION_WEB_SEARCH with the text as SearchManager.QUERY; if no activity handles it,
     * the generic error toast is shown.
     */
    public void searchInBrowser(String text) {
        try {
            Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
            intent.putExtra(SearchManager.QUERY, text);
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, context.getString(R.string.error_occured), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Builds a mailto: URI with the recipient appended as given, puts subject and body in the
     * standard extras, and opens the result through a chooser with an empty title.
     */
    public void sendEmail(String emailTo, String title, String text) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:" + emailTo));
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, ""));
    }

    /**
     * Opens the messaging app through the MMS/SMS directory type, passing recipient and body in
     * the "address" and "sms_body" extras; failures show the generic error toast.
     */
    public void sendSms(String number, String text) {
        try {
            Intent sendIntent = new Intent(Intent.ACTION_VIEW);
            sendIntent.setType("vnd.android-dir/mms-sms");
            sendIntent.putExtra("address", number);
            sendIntent.putExtra("sms_body", text);
            context.startActivity(sendIntent);
        } catch (Exception e) {
            Toast.makeText(context, context.getString(R.string.error_occured), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Sends the text as plain-text ACTION_SEND through a chooser titled with the share string;
     * only ActivityNotFoundException is caught, and it is reported with the mail_not_found
     * message.
     */
    public void shareText(String text) {
        try {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, text);
            context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.share)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.mail_not_found, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds "geo:" plus latitude, comma and longitude, so "52.5" and "13.4" give "geo:52.5,13.4"
     * and two empty values give "geo:,". The intent is bound to a single package, so when that
     * package is missing the exception is caught and the generic error toast shown.
     */
    public void showMap(String lat, String lng) {
        try {
            String geo = "geo:" + lat + "," + lng;
            Uri gmmIntentUri = Uri.parse(geo);
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            mapIntent.setPackage("com.google.android.apps.maps");
            context.startActivity(mapIntent);
        } catch (Exception e) {
            Toast.makeText(context, context.getString(R.string.error_occured), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }
}
