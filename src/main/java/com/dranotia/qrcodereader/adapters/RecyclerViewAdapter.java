/*
 * Shows the rows of a decoded code result in a RecyclerView and turns taps on them into system
 * actions such as dialling, mailing, mapping, sharing and adding a contact or event. The
 * constructor takes the row list plus an optional contact or event model; getItemViewType maps
 * each row's RowType to a ViewType ordinal, onCreateViewHolder inflates the matching layout and
 * onBindViewHolder hands the holder to one setup method per kind. A tap on a DATA row stores a set
 * of action types in the shared actionTypes field and the row position in clickedPosition, then
 * opens the host Activity's context menu, which DataViewHolder fills from that field. A tap on an
 * ACTION row scans the DATA rows for the values it needs and passes them to one of the intent
 * helpers further down. The context is cast to Activity on DATA clicks and long presses, so it
 * must be an Activity there.
 */
package com.dranotia.qrcodereader.adapters;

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
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranotia.qrcodereader.R;
import com.dranotia.qrcodereader.models.CodeResultRowModel;
import com.dranotia.qrcodereader.models.ContactAddressModel;
import com.dranotia.qrcodereader.models.ContactEmailModel;
import com.dranotia.qrcodereader.models.ContactModel;
import com.dranotia.qrcodereader.models.ContactPhoneModel;
import com.dranotia.qrcodereader.models.EventModel;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Keeps the row list by reference, so getItemCount and every bind read it as it is at that moment;
 * the list must not be null.
 */
public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.MainViewHolder> {

    /**
     * Used to inflate layouts, read resources and start activities; DATA row listeners cast it to
     * Activity to open and close the context menu.
     */
    private Context context;
    /**
     * Rows in display order; section, data and action binding also read the next row to pick
     * heights and divider visibility.
     */
    private List<CodeResultRowModel> codeResultRowModels;
    /**
     * One array for the whole adapter, written by a DATA row click just before the menu opens and
     * read by onCreateContextMenu; it stays null until the first such click.
     */
    private CodeResultRowModel.ActionType actionTypes[];
    /**
     * Position of the last clicked DATA row; an int field, so it reads 0 until a DATA row is
     * clicked.
     */
    private int clickedPosition;
    /**
     * May be null; when set it wins over eventModel for the header icon and is what
     * ADD_TO_CONTACTS passes to addContact.
     */
    private ContactModel contactModel;
    /**
     * May be null; when set, SHARE builds its text from it instead of from the DATA rows, and
     * ADD_TO_CALENDAR passes it to addEvent.
     */
    private EventModel eventModel;

    /**
     * Common base so onCreateViewHolder can return any of the four holder kinds through one type
     * parameter.
     */
    public class MainViewHolder extends RecyclerView.ViewHolder{

        public MainViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holds the header's icon and three text lines, looked up once when the holder is made.
     */
    public class HeaderViewHolder extends MainViewHolder{

        public RelativeLayout container;
        public ImageView icoView;
        public TextView nameTv;
        public TextView organizationTv;
        public TextView titleTv;

        public HeaderViewHolder(View itemView) {
            super(itemView);

            container = itemView.findViewById(R.id.list_header_container);
            icoView = itemView.findViewById(R.id.list_header_contact_img);
            nameTv = itemView.findViewById(R.id.list_header_name_tv);
            organizationTv = itemView.findViewById(R.id.list_header_organization_tv);
            titleTv = itemView.findViewById(R.id.list_header_title_tv);
        }
    }

    /**
     * Only the container is kept; setupSectionView toggles its child at index 1 and changes its
     * height.
     */
    public class SectionViewHolder extends MainViewHolder{

        public RelativeLayout container;

        public SectionViewHolder(View itemView) {
            super(itemView);

            container = itemView.findViewById(R.id.list_section_container);
        }
    }

    /**
     * Besides holding the views, it builds the context menu for its row from the adapter's current
     * actionTypes.
     */
    public class DataViewHolder extends MainViewHolder implements View.OnCreateContextMenuListener{

        public RelativeLayout container;
        public TextView dataTv;
        public TextView descriptionTv;
        public View bottomDivider;

        public DataViewHolder(View itemView) {
            super(itemView);

            // Registered once per holder rather than per bind, so each recycled holder keeps
            // building menus from whatever actionTypes holds when the menu opens.
            itemView.setOnCreateContextMenuListener(this);

            container = itemView.findViewById(R.id.list_data_container);
            dataTv = itemView.findViewById(R.id.list_data_main_tv);
            descriptionTv = itemView.findViewById(R.id.list_data_desc_tv);
            bottomDivider = itemView.findViewById(R.id.list_data_divider_bottom);
        }

        /**
         * Adds one item per entry of actionTypes in array order, all in group 0 with order 0 and
         * the clicked view's id as item id, so the items differ only by title. Types with no case,
         * such as NONE, add nothing. Example: after a click on a CALL row the array is CALL, SMS,
         * COPY_TO_CLIPBOARD, SHARE, giving four items in that order.
         */
        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

            // Null before any DATA row was clicked, in which case the menu gets no items.
            if(actionTypes != null) {
                for (CodeResultRowModel.ActionType type : actionTypes) {
                    switch (type) {
                        case OPEN_URL:
                            menu.add(0, v.getId(), 0, R.string.open_in_browser);break;
                        case EMAIL:
                            menu.add(0, v.getId(), 0, R.string.send_email);break;
                        case CALL:
                            menu.add(0, v.getId(), 0, R.string.call);break;
                        case SMS:
                            menu.add(0, v.getId(), 0, R.string.send_text_message);break;
                        case SEARCH_IN_BROWSER:
                            menu.add(0, v.getId(), 0, R.string.search_in_browser);break;
                        case COPY_TO_CLIPBOARD:
                            menu.add(0, v.getId(), 0, R.string.copy_to_clipboard);break;
                        case SHARE:
                            menu.add(0, v.getId(), 0, R.string.share);break;
                    }
                }
            }
        }
    }

    /**
     * Holds an action row's label and its bottom divider.
     */
    public class ActionViewHolder extends MainViewHolder{

        public RelativeLayout container;
        public TextView actionNameTv;
        public View bottomDivider;

        public ActionViewHolder(View itemView){
            super(itemView);

            container = itemView.findViewById(R.id.list_action_container);
            actionNameTv = itemView.findViewById(R.id.list_action_tv);
            bottomDivider = itemView.findViewById(R.id.list_action_divider_bottom);
        }
    }

    /**
     * The ordinals of these values are the int view types exchanged with RecyclerView;
     * getItemViewType and onCreateViewHolder both rely on them, so the order only needs to agree
     * between those two.
     */
    public enum ViewType{HEADER, SECTION, DATA, ACTION}

    /**
     * No data is copied; the list and both models are kept as given, and either model may be null.
     */
    public RecyclerViewAdapter(Context context, List<CodeResultRowModel> resultRowModels, ContactModel contactModel, EventModel eventModel){
        this.context = context;
        this.codeResultRowModels = resultRowModels;
        this.contactModel = contactModel;
        this.eventModel = eventModel;
    }

    /**
     * Turns the int back into a ViewType by indexing values(); an int outside 0..3 would throw
     * ArrayIndexOutOfBoundsException. Each of the four values has a case, so the holder returned
     * is never null.
     */
    @Override
    public MainViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        ViewType type = ViewType.values()[viewType];
        MainViewHolder viewHolder = null;

        switch(type){

            case HEADER:{
                // Passing the parent with attachToRoot false lets the layout's params be built for
                // the RecyclerView while leaving the attaching to the RecyclerView itself.
                viewHolder = new HeaderViewHolder(LayoutInflater.from(context).inflate(R.layout.list_header_contact, parent, false));
                break;
            }

            case SECTION:{
                viewHolder = new SectionViewHolder(LayoutInflater.from(context).inflate(R.layout.list_section, parent, false));
                break;
            }

            case DATA:{
                viewHolder = new DataViewHolder(LayoutInflater.from(context).inflate(R.layout.list_data, parent, false));
                break;
            }

            case ACTION:{
                viewHolder = new ActionViewHolder(LayoutInflater.from(context).inflate(R.layout.list_action, parent, false));
                break;
            }
        }

        return viewHolder;
    }

    /**
     * Dispatches by the holder's own view type, which is the type it was created for, so each cast
     * matches the holder class made in onCreateViewHolder.
     */
    @Override
    public void onBindViewHolder(MainViewHolder holder, final int position) {

        if(holder.getItemViewType() == ViewType.HEADER.ordinal()){
            setupHeaderView((HeaderViewHolder) holder, position);
        }else if(holder.getItemViewType() == ViewType.SECTION.ordinal()){
            setupSectionView((SectionViewHolder) holder, position);
        }else if(holder.getItemViewType() == ViewType.DATA.ordinal()){
            setupDataView((DataViewHolder) holder, position);
        }else if(holder.getItemViewType() == ViewType.ACTION.ordinal()){
            setupActionView((ActionViewHolder) holder, position);
        }
    }

    /**
     * A contact icon wins when contactModel is set, then an event icon; with neither set the icon
     * stays as the layout or a previous bind left it. The row's main, secondary and description
     * texts fill the name, organization and title lines.
     */
    private void setupHeaderView(HeaderViewHolder headerViewHolder, int position){

        if(contactModel != null){
            headerViewHolder.icoView.setImageResource(R.drawable.ico_contact);
        }else if(eventModel != null){
            headerViewHolder.icoView.setImageResource(R.drawable.ico_event);
        }

        headerViewHolder.nameTv.setText(codeResultRowModels.get(position).getMainText());
        headerViewHolder.organizationTv.setText(codeResultRowModels.get(position).getSecondaryText());
        headerViewHolder.titleTv.setText(codeResultRowModels.get(position).getDescriptionText());

    }

    @Override
    public int getItemCount() {

        // The row count is read straight from the list, so rows added to it show only after the
        // adapter is told of the change.
        return codeResultRowModels.size();
    }

    /**
     * Maps the row's RowType to a ViewType ordinal with the same name; any row type without its
     * own case falls back to DATA.
     */
    @Override
    public int getItemViewType(int position) {

        int type;

        // Switching on an enum throws NullPointerException if a row's type is null.
        switch(codeResultRowModels.get(position).getRowType()){
            case HEADER: type = ViewType.HEADER.ordinal();break;
            case SECTION: type = ViewType.SECTION.ordinal();break;
            case DATA: type = ViewType.DATA.ordinal();break;
            case ACTION: type = ViewType.ACTION.ordinal();break;
            default: type = ViewType.DATA.ordinal();
        }

        return type;
    }

    /**
     * Sizes a section by what follows it: a section directly followed by a DATA row gets
     * list_section_height_small, any other next row gets list_section_height. Example: rows
     * SECTION, ACTION gives the section the regular height. A section that is the last row keeps
     * its height and has its second child hidden.
     */
    private void setupSectionView(SectionViewHolder sectionViewHolder, int position){

        if(position + 1 < codeResultRowModels.size()) {

            // The cast needs the container's params to be RecyclerView.LayoutParams, which holds
            // for a view placed directly in the RecyclerView.
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) sectionViewHolder.container.getLayoutParams();

            if (codeResultRowModels.get(position + 1).getRowType() == CodeResultRowModel.RowType.DATA) {
                params.height = context.getResources().getDimensionPixelSize(R.dimen.list_section_height_small);
            } else {
                params.height = context.getResources().getDimensionPixelSize(R.dimen.list_section_height);
            }

            // Setting the params back asks for a new layout pass, so the changed height is
            // applied.
            sectionViewHolder.container.setLayoutParams(params);
            // Shown again here because a recycled holder may have had it hidden while bound to the
            // last row.
            sectionViewHolder.container.getChildAt(1).setVisibility(View.VISIBLE);

        }else{

            // The view at index 1 is hidden only when the section is the final row; other sections
            // show it again, as views are recycled. If the container lacks a second child, the
            // exception is logged and binding carries on.
            try { // last item in the list: hide the container's second child
                // The null check avoids the call when the layout lacked the container id; a
                // missing child instead throws and lands in the catch below.
                if (sectionViewHolder.container != null) {
                    sectionViewHolder.container.getChildAt(1).setVisibility(View.GONE);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Binds text, colour, description and divider, then wires the click that chooses the row's
     * menu actions and the long press that routes to it. Every visible property is set on both
     * branches, since the holder may still carry values from another row.
     */
    private void setupDataView(DataViewHolder dataViewHolder, final int position){

        final CodeResultRowModel codeResultRowModel = codeResultRowModels.get(position);

        dataViewHolder.dataTv.setText(codeResultRowModel.getMainText());

        // Rows whose action is OPEN_URL get the link colour, other rows the layout's text colour.
        if(codeResultRowModel.getActionType() == CodeResultRowModel.ActionType.OPEN_URL){
            dataViewHolder.dataTv.setTextColor(context.getResources().getColor(R.color.LinkColor));
        }else{
            dataViewHolder.dataTv.setTextColor(context.getResources().getColor(R.color.colorText));
        }

        // A null or empty description hides the second line entirely, so the row shrinks to its
        // main text.
        if(codeResultRowModel.getDescriptionText() == null || codeResultRowModel.getDescriptionText().isEmpty()) {
            dataViewHolder.descriptionTv.setVisibility(View.GONE);
        }else{
            dataViewHolder.descriptionTv.setText(codeResultRowModel.getDescriptionText());
            dataViewHolder.descriptionTv.setVisibility(View.VISIBLE);
        }

        // Reset to visible first for recycled holders, then hidden when the next row is not DATA
        // or when this is the last row. Example: rows DATA, DATA, SECTION show the divider under
        // the first row and hide it under the second.
        dataViewHolder.bottomDivider.setVisibility(View.VISIBLE);
        if(position + 1 < codeResultRowModels.size()) {

            if (codeResultRowModels.get(position + 1).getRowType() != CodeResultRowModel.RowType.DATA) {
                dataViewHolder.bottomDivider.setVisibility(View.GONE);
            }

        }else{

            dataViewHolder.bottomDivider.setVisibility(View.GONE);
        }

        // Made clickable and focusable so the container takes the taps and long presses wired
        // below.
        dataViewHolder.container.setClickable(true);
        dataViewHolder.container.setFocusable(true);

        // Picks the action set from the row's action type and writes it to actionTypes before the
        // context menu is opened, so onCreateContextMenu reads this row's set rather than the
        // previous one.
        dataViewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Log.d("CodeReader", "Clicked");

                // NONE gets the same copy and share pair as the default branch below.
                if(codeResultRowModel.getActionType() != CodeResultRowModel.ActionType.NONE){

                    switch (codeResultRowModel.getActionType()){

                        case OPEN_URL:

                            // A link row offers opening it, copying it and sharing it, in that
                            // menu order.
                            actionTypes = new CodeResultRowModel.ActionType[]{CodeResultRowModel.ActionType.OPEN_URL, CodeResultRowModel.ActionType.COPY_TO_CLIPBOARD, CodeResultRowModel.ActionType.SHARE};

                            break;

                        case EMAIL:

                            actionTypes = new CodeResultRowModel.ActionType[]{CodeResultRowModel.ActionType.EMAIL, CodeResultRowModel.ActionType.COPY_TO_CLIPBOARD, CodeResultRowModel.ActionType.SHARE};

                            break;

                        case CALL:

                            // A phone row offers four items: call, text message, copy and share.
                            actionTypes = new CodeResultRowModel.ActionType[]{CodeResultRowModel.ActionType.CALL, CodeResultRowModel.ActionType.SMS, CodeResultRowModel.ActionType.COPY_TO_CLIPBOARD, CodeResultRowModel.ActionType.SHARE};

                            break;

                        // Any action type without its own case falls back to copy and share only.
                        default:
                            actionTypes = new CodeResultRowModel.ActionType[]{CodeResultRowModel.ActionType.COPY_TO_CLIPBOARD, CodeResultRowModel.ActionType.SHARE};
                            break;
                    }
                }else{

                    actionTypes = new CodeResultRowModel.ActionType[]{CodeResultRowModel.ActionType.COPY_TO_CLIPBOARD, CodeResultRowModel.ActionType.SHARE};
                }

                ((Activity)context).openContextMenu(view);

                // Reads the array just set above, so the logged count is 3, 4 or 2 depending on
                // the branch taken.
                Log.d("CodeReader", "Should show context menu: " + actionTypes.length);

                // The position is the one captured when this row was bound; getClickedModel reads
                // it back.
                clickedPosition = position;
            }
        });

        // Closes any menu still open from a click, then handles the long press as a click on this
        // row, so the menu it opens holds this row's actions and clickedPosition.
        dataViewHolder.container.setOnLongClickListener(new View.OnLongClickListener() {
            // Returns the result of performClick, which is true when the click listener ran, so
            // the long press counts as handled and the click's menu is the one shown.
            @Override
            public boolean onLongClick(View view) {

                ((Activity)context).closeContextMenu();

                return view.performClick();
            }
        });
    }

    /**
     * Sets the label and divider, and wires the click that runs the row's action over the DATA
     * rows of the list.
     */
    private void setupActionView(ActionViewHolder actionViewHolder, int position){

        final CodeResultRowModel codeResultRowModel = codeResultRowModels.get(position);

        actionViewHolder.actionNameTv.setText(codeResultRowModel.getMainText());

        // Same divider rule as DATA rows, but compared against ACTION: hidden when the next row is
        // not an ACTION row or when this is the last row.
        actionViewHolder.bottomDivider.setVisibility(View.VISIBLE);
        if(position + 1 < codeResultRowModels.size()) {

            if (codeResultRowModels.get(position + 1).getRowType() != CodeResultRowModel.RowType.ACTION) {
                actionViewHolder.bottomDivider.setVisibility(View.GONE);
            }

        }else{

            actionViewHolder.bottomDivider.setVisibility(View.GONE);
        }

        // Runs one branch per action type; action types with no branch do nothing. Most branches
        // scan the whole list, so every matching DATA row takes part, not only the one next to
        // this action.
        actionViewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(codeResultRowModel.getActionType() == CodeResultRowModel.ActionType.ADD_TO_CONTACTS){

                    // addContact reads the model's fields straight away, so this row needs
                    // contactModel to be set.
                    addContact(contactModel);

                }else if(codeResultRowModel.getActionType() == CodeResultRowModel.ActionType.ADD_TO_CALENDAR){

                    // addEvent reads the model's fields straight away, so this row needs
                    // eventModel to be set.
                    addEvent(eventModel);

                }else if(codeResultRowModel.getActionType() == CodeResultRowModel.ActionType.COPY_SSID){

                    copySSIDToClipboard();

                }else if(codeResultRowModel.getActionType() == CodeResultRowModel.ActionType.COPY_PASSWORD){

                    copyPasswordToClipboard();

                }else if(codeResultRowModel.getActionType() == CodeResultRowModel.ActionType.OPEN_URL){

                    // Opens every DATA row's main text, one startActivity per row; with two DATA
                    // rows two browser intents are sent.
                    for(CodeResultRowModel codeResultRowModel1 : codeResultRowModels){
                        if(codeResultRowModel1.getRowType() == CodeResultRowModel.RowType.DATA){
                            openURL(codeResultRowModel1.getMainText());
                        }
                    }

                }else if(codeResultRowModel.getActionType() == CodeResultRowModel.ActionType.CALL){

                    // Dials each DATA row whose action is CALL, one dial intent per matching row.
                    for(CodeResultRowModel codeResultRowModel1 : codeResultRowModels){
                        if(codeResultRowModel1.getRowType() == CodeResultRowModel.RowType.DATA && codeResultRowModel1.getActionType() == CodeResultRowModel.ActionType.CALL){
                            callNumber(codeResultRowModel1.getMainText());
                        }
                    }

                }else if(codeResultRowModel.getActionType() == CodeResultRowModel.ActionType.CALL_SMS){

                    // Opens a message to every DATA row's text with an empty body, one intent per
                    // row.
                    for(CodeResultRowModel codeResultRowModel1 : codeResultRowModels){
                        if(codeResultRowModel1.getRowType() == CodeResultRowModel.RowType.DATA){
                            sendSMS(codeResultRowModel1.getMainText(), "");
                        }
                    }

                }else if(codeResultRowModel.getActionType() == CodeResultRowModel.ActionType.SMS){

                    String number = "";
                    String text = "";

                    // Later matches overwrite earlier ones: the number comes from the last CALL
                    // row and the text from the last NONE row. Example: one CALL row and one NONE
                    // row give a message to that number prefilled with that text; with no CALL row
                    // the number stays empty.
                    for(CodeResultRowModel codeResultRowModel1 : codeResultRowModels){
                        if(codeResultRowModel1.getRowType() == CodeResultRowModel.RowType.DATA && codeResultRowModel1.getActionType() == CodeResultRowModel.ActionType.CALL){
                            number = codeResultRowModel1.getMainText();
                        }else if(codeResultRowModel1.getRowType() == CodeResultRowModel.RowType.DATA && codeResultRowModel1.getActionType() == CodeResultRowModel.ActionType.NONE){
                            text = codeResultRowModel1.getMainText();
                        }
                    }
                    sendSMS(number, text);

                }else if(codeResultRowModel.getActionType() == CodeResultRowModel.ActionType.SHOW_ON_MAP){

                    // Coordinates are found by comparing each DATA row's description with the
                    // localized latitude and longitude labels. A DATA row without a description
                    // matches neither.
                    String latitude = "";
                    String longitude = "";

                    for(CodeResultRowModel codeResultRowModel1 : codeResultRowModels){
                        if(codeResultRowModel1.getRowType() == CodeResultRowModel.RowType.DATA && context.getString(R.string.latitude).equalsIgnoreCase(codeResultRowModel1.getDescriptionText())){
                            latitude = codeResultRowModel1.getMainText();
                        }else if(codeResultRowModel1.getRowType() == CodeResultRowModel.RowType.DATA && context.getString(R.string.longitude).equalsIgnoreCase(codeResultRowModel1.getDescriptionText())){
                            longitude = codeResultRowModel1.getMainText();
                        }
                    }

                    // Fields not found stay empty; with neither label matched the URI becomes just
                    // geo followed by a comma.
                    showOnMap(latitude, longitude);

                }else if(codeResultRowModel.getActionType() == CodeResultRowModel.ActionType.EMAIL){

                    // Fields are picked by the localized email, subject and body labels. Any field
                    // not found stays empty, and DATA rows without a description are skipped.
                    String emailAddress = "";
                    String subject = "";
                    String body = "";

                    for(CodeResultRowModel codeResultRowModel1 : codeResultRowModels){
                        // The null check lets equalsIgnoreCase be called on the description;
                        // labels match in any letter case, and the last matching row wins for each
                        // field.
                        if(codeResultRowModel1.getRowType() == CodeResultRowModel.RowType.DATA && codeResultRowModel1.getDescriptionText() != null){
                            if(codeResultRowModel1.getDescriptionText().equalsIgnoreCase(context.getString(R.string.email))){
                                emailAddress = codeResultRowModel1.getMainText();
                            }else if(codeResultRowModel1.getDescriptionText().equalsIgnoreCase(context.getString(R.string.subject))){
                                subject = codeResultRowModel1.getMainText();
                            }else if(codeResultRowModel1.getDescriptionText().equalsIgnoreCase(context.getString(R.string.body))){
                                body = codeResultRowModel1.getMainText();
                            }
                        }
                    }
                    // An empty address still builds a mailto URI with no recipient.
                    sendEmail(emailAddress, subject, body);

                }else if(codeResultRowModel.getActionType() == CodeResultRowModel.ActionType.SEARCH_IN_BROWSER){

                    for(CodeResultRowModel codeResultRowModel1 : codeResultRowModels){
                        if(codeResultRowModel1.getRowType() == CodeResultRowModel.RowType.DATA){
                            // Starts one web search per DATA row, each with that row's main text
                            // as the query.
                            searchInBrowser(codeResultRowModel1.getMainText());
                        }
                    }

                }else if(codeResultRowModel.getActionType() == CodeResultRowModel.ActionType.COPY_TO_CLIPBOARD){

                    for(CodeResultRowModel codeResultRowModel1 : codeResultRowModels){
                        if(codeResultRowModel1.getRowType() == CodeResultRowModel.RowType.DATA){
                            // Copies each DATA row in turn, so the clipboard ends up holding the
                            // last row's text and one toast is shown per row.
                            copyToClipboard(codeResultRowModel1.getMainText());
                        }
                    }

                }else if(codeResultRowModel.getActionType() == CodeResultRowModel.ActionType.SHARE){

                    // Builds the shared text as blocks of label, colon, newline, value and a blank
                    // line; an event, when present, replaces the row-based text completely.
                    String text = "";

                    if(eventModel != null){

                        if(eventModel.getTitle() != null && !eventModel.getTitle().isEmpty()){
                            text = text + context.getString(R.string.event) + ":\n" + eventModel.getTitle() + "\n\n";
                        }
                        if(eventModel.getLocation() != null && !eventModel.getLocation().isEmpty()){
                            text = text + context.getString(R.string.location) + ":\n" + eventModel.getLocation() + "\n\n";
                        }
                        if(eventModel.getDescription() != null && !eventModel.getDescription().isEmpty()){
                            text = text + context.getString(R.string.description) + ":\n" + eventModel.getDescription() + "\n\n";
                        }

                        // A start or end of 0 is treated as unset and left out; all-day events
                        // show only the date, others the time, a comma and the date, both in the
                        // device locale's medium style.
                        if(eventModel.getDateStart() != 0){

                            if(eventModel.isAllDay()) {
                                text = text + context.getString(R.string.start_date) + ":\n" + DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(eventModel.getDateStart())) + "\n\n";
                            }else{
                                text = text + context.getString(R.string.start_date) + ":\n" + DateFormat.getTimeInstance(DateFormat.MEDIUM).format(new Date(eventModel.getDateStart()))+ ", " + DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(eventModel.getDateStart())) + "\n\n";
                            }
                        }
                        if(eventModel.getDateEnd() != 0){

                            if(eventModel.isAllDay()) {
                                text = text + context.getString(R.string.end_date) + ":\n" + DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(eventModel.getDateEnd())) + "\n\n";
                            }else{
                                text = text + context.getString(R.string.end_date) + ":\n" + DateFormat.getTimeInstance(DateFormat.MEDIUM).format(new Date(eventModel.getDateEnd())) + ", " + DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(eventModel.getDateEnd())) + "\n\n";
                            }
                        }

                    }else{

                        // Rows with a description become description-colon-newline-value blocks,
                        // the rest just their value; rows of other types are skipped.
                        for(CodeResultRowModel codeResultRowModel1 : codeResultRowModels){
                            if(codeResultRowModel1.getRowType() == CodeResultRowModel.RowType.DATA){

                                if(codeResultRowModel1.getDescriptionText() != null && !codeResultRowModel1.getDescriptionText().isEmpty()){
                                    text = text + codeResultRowModel1.getDescriptionText() + ":\n" + codeResultRowModel1.getMainText() + "\n\n";
                                }else {
                                    text = text + codeResultRowModel1.getMainText() + "\n\n";
                                }
                            }
                        }
                    }

                    // With no event fields or DATA rows set, an empty string is shared.
                    share(text);
                }
            }
        });
    }

    /**
     * Returns the row at clickedPosition, which is 0 until a DATA row is clicked; on an empty list
     * the get throws IndexOutOfBoundsException.
     */
    public CodeResultRowModel getClickedModel(){

        return codeResultRowModels.get(clickedPosition);
    }

    /**
     * Builds an insert intent for the system contacts editor from the model, adding only fields
     * that are non-null and non-empty. Emails and phones go into the primary, secondary and
     * tertiary keys by index; every entry from index 2 on uses the tertiary keys, so with four
     * emails the fourth overwrites the third. The model must not be null and its email, phone and
     * address lists are read without null checks.
     */
    public void addContact(ContactModel model){

        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);

        if(model.getDisplayName() != null && !model.getDisplayName().isEmpty()) {
            intent.putExtra(ContactsContract.Intents.Insert.NAME, model.getDisplayName());
        }

        // Type labels come from the system resources in the device language, so a model type is
        // matched case-insensitively against the localized words; a type that matches neither work
        // nor home is sent as TYPE_OTHER.
        String workEmail = ContactsContract.CommonDataKinds.Email.getTypeLabel(context.getResources(), ContactsContract.CommonDataKinds.Email.TYPE_WORK, "").toString();
        String homeEmail = ContactsContract.CommonDataKinds.Email.getTypeLabel(context.getResources(), ContactsContract.CommonDataKinds.Email.TYPE_HOME, "").toString();
        String otherEmail = ContactsContract.CommonDataKinds.Email.getTypeLabel(context.getResources(), ContactsContract.CommonDataKinds.Email.TYPE_OTHER, "").toString();

        for(int i=0; i<model.getEmailsList().size(); i++){

            ContactEmailModel contactEmailModel = model.getEmailsList().get(i);

            String emailKey;
            String emailTypeKey;

            if(i == 0){
                emailKey = ContactsContract.Intents.Insert.EMAIL;
                emailTypeKey = ContactsContract.Intents.Insert.EMAIL_TYPE;
            }else if(i == 1){
                emailKey = ContactsContract.Intents.Insert.SECONDARY_EMAIL;
                emailTypeKey = ContactsContract.Intents.Insert.SECONDARY_EMAIL_TYPE;
            }else{
                emailKey = ContactsContract.Intents.Insert.TERTIARY_EMAIL;
                emailTypeKey = ContactsContract.Intents.Insert.TERTIARY_EMAIL_TYPE;
            }

            intent.putExtra(emailKey, contactEmailModel.getEmail());

            // The type extra is only added when the model gives a type; an email without one is
            // sent with no type, leaving the choice to the contacts app.
            if(contactEmailModel.getEmailType() != null && !contactEmailModel.getEmailType().isEmpty()){

                if(contactEmailModel.getEmailType().equalsIgnoreCase(workEmail)){

                    intent.putExtra(emailTypeKey, ContactsContract.CommonDataKinds.Email.TYPE_WORK);

                }else if(contactEmailModel.getEmailType().equalsIgnoreCase(homeEmail)){

                    intent.putExtra(emailTypeKey, ContactsContract.CommonDataKinds.Email.TYPE_HOME);

                }else {

                    intent.putExtra(emailTypeKey, ContactsContract.CommonDataKinds.Email.TYPE_OTHER);
                }
            }
        }

        // Same label matching as for emails, over six phone types; the explicit other match and
        // the fallback both send TYPE_OTHER.
        String workPhone = ContactsContract.CommonDataKinds.Phone.getTypeLabel(context.getResources(), ContactsContract.CommonDataKinds.Phone.TYPE_WORK, "").toString();
        String mobilePhone = ContactsContract.CommonDataKinds.Phone.getTypeLabel(context.getResources(), ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE, "").toString();
        String homePhone = ContactsContract.CommonDataKinds.Phone.getTypeLabel(context.getResources(), ContactsContract.CommonDataKinds.Phone.TYPE_HOME, "").toString();
        String workFaxPhone = ContactsContract.CommonDataKinds.Phone.getTypeLabel(context.getResources(), ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK, "").toString();
        String homeFaxPhone = ContactsContract.CommonDataKinds.Phone.getTypeLabel(context.getResources(), ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME, "").toString();
        String otherPhone = ContactsContract.CommonDataKinds.Phone.getTypeLabel(context.getResources(), ContactsContract.CommonDataKinds.Phone.TYPE_OTHER, "").toString();

        for(int i=0; i<model.getPhonesList().size(); i++){

            ContactPhoneModel contactPhoneModel = model.getPhonesList().get(i);

            String phoneKey;
            String phoneTypeKey;

            if(i == 0){
                phoneKey = ContactsContract.Intents.Insert.PHONE;
                phoneTypeKey = ContactsContract.Intents.Insert.PHONE_TYPE;
            }else if(i == 1){
                phoneKey = ContactsContract.Intents.Insert.SECONDARY_PHONE;
                phoneTypeKey = ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE;
            }else{
                phoneKey = ContactsContract.Intents.Insert.TERTIARY_PHONE;
                phoneTypeKey = ContactsContract.Intents.Insert.TERTIARY_PHONE_TYPE;
            }

            intent.putExtra(phoneKey, contactPhoneModel.getPhoneNumber());

            if(contactPhoneModel.getPhoneType() != null && !contactPhoneModel.getPhoneType().isEmpty()){

                if(contactPhoneModel.getPhoneType().equalsIgnoreCase(workPhone)){

                    intent.putExtra(phoneTypeKey, ContactsContract.CommonDataKinds.Phone.TYPE_WORK);

                }else if(contactPhoneModel.getPhoneType().equalsIgnoreCase(mobilePhone)){

                    intent.putExtra(phoneTypeKey, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);

                }else if(contactPhoneModel.getPhoneType().equalsIgnoreCase(homePhone)){

                    intent.putExtra(phoneTypeKey, ContactsContract.CommonDataKinds.Phone.TYPE_HOME);

                }else if(contactPhoneModel.getPhoneType().equalsIgnoreCase(workFaxPhone)){

                    intent.putExtra(phoneTypeKey, ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK);

                }else if(contactPhoneModel.getPhoneType().equalsIgnoreCase(homeFaxPhone)){

                    intent.putExtra(phoneTypeKey, ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME);

                }else if(contactPhoneModel.getPhoneType().equalsIgnoreCase(otherPhone)){

                    intent.putExtra(phoneTypeKey, ContactsContract.CommonDataKinds.Phone.TYPE_OTHER);

                }else{

                    intent.putExtra(phoneTypeKey, ContactsContract.CommonDataKinds.Phone.TYPE_OTHER);
                }
            }
        }

        if(model.getOrganization() != null && !model.getOrganization().isEmpty()) {
            intent.putExtra(ContactsContract.Intents.Insert.COMPANY, model.getOrganization());
        }

        if(model.getTitle() != null && !model.getTitle().isEmpty()) {
            intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, model.getTitle());
        }

        // Url, notes and addresses are passed as extra data rows

        ArrayList<ContentValues> data = new ArrayList<ContentValues>();

        // The website row carries its MIME type so the contacts app knows which kind of data the
        // values hold.
        if(model.getUrl() != null && !model.getUrl().isEmpty()) {

            ContentValues row = new ContentValues();
            row.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE);
            row.put(ContactsContract.CommonDataKinds.Website.URL, model.getUrl());

            data.add(row);

            Log.d("CodeReader", "adding url");
        }

        if(model.getNotes() != null && !model.getNotes().isEmpty()) {

            ContentValues row = new ContentValues();
            row.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE);
            row.put(ContactsContract.CommonDataKinds.Note.NOTE, model.getNotes());

            data.add(row);
        }

        // Unlike emails and phones, each address row always gets a TYPE: work or home when the
        // label matches, otherwise TYPE_OTHER, including when the model gives no type. Addresses
        // are stored as one formatted string, not split into street and city.
        String workAddress = ContactsContract.CommonDataKinds.StructuredPostal.getTypeLabel(context.getResources(), ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK, "").toString();
        String homeAddress = ContactsContract.CommonDataKinds.StructuredPostal.getTypeLabel(context.getResources(), ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME, "").toString();
        String otherAddress = ContactsContract.CommonDataKinds.StructuredPostal.getTypeLabel(context.getResources(), ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER, "").toString();

        for(ContactAddressModel contactAddressModel : model.getAddressesList()){

            ContentValues row = new ContentValues();
            row.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
            row.put(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS, contactAddressModel.getFormattedAddress());

            if(contactAddressModel.getAddressType() != null && !contactAddressModel.getAddressType().isEmpty()){

                if(contactAddressModel.getAddressType().equalsIgnoreCase(workAddress)){

                    row.put(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK);

                }else if(contactAddressModel.getAddressType().equalsIgnoreCase(homeAddress)){

                    row.put(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME);

                }else{
                    row.put(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER);
                }

            }else{

                row.put(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER);
            }


            data.add(row);

            Log.d("CodeReader", "adding address");
        }

        // The DATA extra is only attached when at least one website, note or address row was
        // built.
        if (data.size() > 0) {
            intent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, data);
        }

        // Not wrapped in a try, so if no activity handles the insert the ActivityNotFoundException
        // reaches the click handler.
        context.startActivity(intent);
    }

    /**
     * Passes every event field as given, nulls and zero times included, to the calendar's insert
     * screen; the model must not be null, and startActivity failures are not caught.
     */
    public void addEvent(EventModel eventModel){

        Intent calIntent = new Intent(Intent.ACTION_INSERT);
        calIntent.setType("vnd.android.cursor.item/event");
        calIntent.putExtra(CalendarContract.Events.TITLE, eventModel.getTitle());
        calIntent.putExtra(CalendarContract.Events.EVENT_LOCATION, eventModel.getLocation());
        calIntent.putExtra(CalendarContract.Events.DESCRIPTION, eventModel.getDescription());
        calIntent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, eventModel.isAllDay());
        calIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, eventModel.getDateStart());
        calIntent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, eventModel.getDateEnd());

        context.startActivity(calIntent);
    }

    /**
     * Uses the copied text as both the clip's label and its content, then confirms with a short
     * toast.
     */
    public void copyToClipboard(String text){

        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(text, text);
        clipboard.setPrimaryClip(clip);

        showQuickToast(context.getString(R.string.copied_to_clipboard));
    }

    private void copyPasswordToClipboard(){

        String password = "";

        // Takes the last DATA row marked COPY_PASSWORD; with none the empty string is copied and
        // the toast still shows.
        for(CodeResultRowModel codeResultRowModel : codeResultRowModels){

            if(codeResultRowModel.getRowType() == CodeResultRowModel.RowType.DATA && codeResultRowModel.getActionType() == CodeResultRowModel.ActionType.COPY_PASSWORD){

                password = codeResultRowModel.getMainText();
            }
        }

        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(password, password);
        clipboard.setPrimaryClip(clip);

        showQuickToast(context.getString(R.string.copied_to_clipboard));
    }

    private void copySSIDToClipboard(){

        String ssid = "";

        // Takes the last DATA row marked COPY_SSID; with none the empty string is copied and the
        // toast still shows.
        for(CodeResultRowModel codeResultRowModel : codeResultRowModels){

            if(codeResultRowModel.getRowType() == CodeResultRowModel.RowType.DATA && codeResultRowModel.getActionType() == CodeResultRowModel.ActionType.COPY_SSID){

                ssid = codeResultRowModel.getMainText();
            }
        }

        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(ssid, ssid);
        clipboard.setPrimaryClip(clip);

        showQuickToast(context.getString(R.string.copied_to_clipboard));
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in and does not place the call itself.
     * Any exception, including no dialer being present, is caught and reported with a long toast.
     */
    public void callNumber(String number){

        try {

            Intent intent = new Intent(Intent.ACTION_DIAL);
            // Uri.encode escapes everything outside its unreserved set except the plus sign, so a
            // leading plus survives while spaces and similar characters are percent-encoded.
            intent.setData(Uri.parse("tel:" + Uri.encode(number, "+")));

            context.startActivity(intent);

        } catch (Exception e) {

            e.printStackTrace();
            Toast.makeText(context, "Can't make calls", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens a messaging app through the mms-sms content type, passing the recipient as the address
     * extra and the prefilled text as sms_body; failures show the generic error toast.
     */
    public void sendSMS(String number, String text){

        try {

            Intent smsIntent = new Intent(android.content.Intent.ACTION_VIEW);
            smsIntent.setType("vnd.android-dir/mms-sms");
            smsIntent.putExtra("address", number);
            smsIntent.putExtra("sms_body", text);

            context.startActivity(smsIntent);

        } catch (Exception e) {

            Toast.makeText(context, context.getString(R.string.error_occured), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    public void openURL(String url){

        try {

            Log.d("CodeReader", "Open urL: " + url);

            if(!url.toLowerCase().startsWith("http")){
                url = "http://" + url;
            }

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url).normalizeScheme());
            context.startActivity(intent);

        } catch (Exception e) {

            Toast.makeText(context, context.getString(R.string.error_occured), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Hands the text to whichever app handles web search intents as its query; if none does, the
     * error toast is shown.
     */
    public void searchInBrowser(String text){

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
     * Builds a geo URI of latitude and longitude and limits the intent to the single maps package
     * set on it; if that package is not installed startActivity throws and the error toast is
     * shown.
     */
    public void showOnMap(String latitude, String longitude){

        try {

            String uri = "geo:" + latitude + "," + longitude;

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            intent.setPackage("com.google.android.apps.maps");
            context.startActivity(intent);

        } catch (Exception e) {

            Toast.makeText(context, context.getString(R.string.error_occured), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * SENDTO with a mailto URI limits the chooser to mail apps; the chooser has an empty title and
     * startActivity is not wrapped in a try.
     */
    public void sendEmail(String emailAddress, String subject, String body){

        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:" + emailAddress));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, body);

        context.startActivity(Intent.createChooser(emailIntent, ""));
    }

    /**
     * Sends plain text through a chooser titled with the share string; only
     * ActivityNotFoundException is caught, in which case a toast is shown.
     */
    public void share(String text){

        try{
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, text);

            context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.share)));

        }catch(android.content.ActivityNotFoundException ex){

            Toast.makeText(context, R.string.mail_not_found, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Short-duration toast used by the clipboard helpers to confirm a copy.
     */
    private void showQuickToast(String text){

        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
