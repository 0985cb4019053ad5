/*
 * Binds saved scan records to the rows of a RecyclerView and deletes them through either a
 * delayed, undoable removal or a long-press context menu. A row is drawn normally unless its
 * record is in itemsPendingRemoval; in that case only the background with the Undo and Delete
 * controls is shown. pendingRemoval marks a record, redraws its row and posts a runnable that
 * calls remove once the timeout passes. Undo cancels that runnable and restores the row, while
 * Delete cancels it and removes the record at once. remove and removeFromContextMenu both delete
 * the database row through DbHelper and then drop the record from the shown list.
 */
package com.dranotia.qrcodereader.adapters;

import android.app.Activity;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranotia.qrcodereader.R;
import com.dranotia.qrcodereader.database.DbHelper;
import com.dranotia.qrcodereader.models.DbModel;
import com.dranotia.qrcodereader.utils.CodeParser;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HistoryViewAdapter extends RecyclerView.Adapter<HistoryViewAdapter.MainViewHolder> {

    /**
     * Records shown, one per row, in list order. The constructor and setDbModelList store the
     * caller's list itself, so remove and removeFromContextMenu change that same list object.
     */
    private List<DbModel> dbModelList;
    private Activity context;
    /**
     * Records whose rows currently show the undo state. Membership is tested with List.contains,
     * so it depends on DbModel equality.
     */
    private List<DbModel> itemsPendingRemoval;
    /**
     * Adapter position of the row most recently long-pressed, read by removeFromContextMenu. Like
     * any int field, it is 0 before the first long press.
     */
    private int longPressPosition;
    // Whether the Undo button is enabled
    private boolean undoOn;

    /**
     * Built with no Looper argument, so it posts to the looper of the thread that creates the
     * adapter, and removal runnables run on that thread.
     */
    private Handler handler = new Handler(); // handler for running delayed runnables
    private HashMap<DbModel, Runnable> pendingRunnables = new HashMap<>(); // map of items to pending runnables, so we can cancel a removal if need be
    /**
     * Delay in milliseconds before a marked record is deleted automatically; 3000 gives the user
     * three seconds to press Undo.
     */
    private final int PENDING_REMOVAL_TIMEOUT = 3000;

    /**
     * Undo is switched on here and is not changed anywhere in this class; the pending list starts
     * empty.
     */
    public HistoryViewAdapter(Activity context, List<DbModel> dbModelList) {
        this.context = context;
        this.dbModelList = dbModelList;
        undoOn = true;
        itemsPendingRemoval = new ArrayList<>();
    }

    @Override
    public MainViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated without being attached to the parent, because the RecyclerView
        // attaches rows itself.
        return new MainViewHolder(LayoutInflater.from(context).inflate(R.layout.list_history, parent, false));
    }

    @Override
    public void onBindViewHolder(final MainViewHolder holder, final int position) {
        setupViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return dbModelList.size();
    }

    /**
     * Draws the record at position in one of two states: normal, with icon, texts and click
     * handlers, or pending removal, where only the Undo and Delete controls are visible and wired.
     */
    private void setupViewHolder(final MainViewHolder holder, final int position) {

        // If the QRcode object is not in the undo queue
        if (!itemsPendingRemoval.contains(dbModelList.get(position))) {
            // Show the swipable item and hide the undo background
            holder.getSwipableView().setVisibility(View.VISIBLE);
            holder.getBackgroundView().setVisibility(View.GONE);

            final DbModel dbModel = dbModelList.get(position);

            // Filling data based on the type of the QRcode object
            if (dbModel.getCategory() == DbModel.ContentCategory.CATEGORY_QR_CODE) { // If QRcode
                // The icon and title come from the content type; vCard and MeCard both map to the
                // same contact icon and label.
                switch (dbModel.getType()) {
                    case CONTENT_VCARD:
                        holder.icoView.setImageResource(R.drawable.ico_hist_contact);
                        holder.titleTv.setText(context.getString(R.string.contact));
                        break;
                    case CONTENT_MECARD:
                        holder.icoView.setImageResource(R.drawable.ico_hist_contact);
                        holder.titleTv.setText(context.getString(R.string.contact));
                        break;
                    case CONTENT_WIFI:
                        holder.icoView.setImageResource(R.drawable.ico_hist_wifi);
                        holder.titleTv.setText(context.getString(R.string.wifi_network));
                        break;
                    case CONTENT_URL:
                        holder.icoView.setImageResource(R.drawable.ico_hist_url);
                        holder.titleTv.setText(context.getString(R.string.url));
                        break;
                    case CONTENT_SMS:
                        holder.icoView.setImageResource(R.drawable.ico_hist_sms);
                        holder.titleTv.setText(context.getString(R.string.text_message));
                        break;
                    case CONTENT_CALL:
                        holder.icoView.setImageResource(R.drawable.ico_hist_phone);
                        holder.titleTv.setText(context.getString(R.string.phone_call));
                        break;
                    case CONTENT_TEXT:
                        holder.icoView.setImageResource(R.drawable.ico_hist_note);
                        holder.titleTv.setText(context.getString(R.string.text));
                        break;
                    case CONTENT_EMAIL:
                        holder.icoView.setImageResource(R.drawable.ico_hist_mail);
                        holder.titleTv.setText(context.getString(R.string.email));
                        break;
                    case CONTENT_LOCATION:
                        holder.icoView.setImageResource(R.drawable.ico_hist_location);
                        holder.titleTv.setText(context.getString(R.string.location));
                        break;
                    case CONTENT_VEVENT:
                        holder.icoView.setImageResource(R.drawable.ico_hist_event);
                        holder.titleTv.setText(context.getString(R.string.event));
                        break;
                }
            } else { // If Barcode
                // Barcodes use one generic icon and show their stored title in place of a type
                // label.
                holder.icoView.setImageResource(R.drawable.ico_hist_code);
                holder.titleTv.setText(dbModel.getTitle());
            }

            holder.descriptionTv.setText(dbModel.getContentDescription());
            // Shows only the date part of the stored Date, in the default locale's short style.
            holder.dateTv.setText(DateFormat.getDateInstance(DateFormat.SHORT).format(dbModel.getDate()));

            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a row passes the stored raw content to a new CodeParser, with the
                    // activity as context.
                    CodeParser codeParser = new CodeParser(dbModel.getContent(), true);
                    codeParser.parse(context, DbModel.ContentCategory.CATEGORY_QR_CODE);
                }
            });
            holder.container.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Records which row was pressed, so that removeFromContextMenu knows which
                    // record to delete.
                    longPressPosition = position;
                    // Returning false leaves the long click unconsumed, so the view goes on to
                    // show the context menu built in MainViewHolder.onCreateContextMenu.
                    return false;
                }
            });

        } else {

            // Get the item object
            final DbModel dbModel = dbModelList.get(position);
            // Hide the "standard" item
            holder.getSwipableView().setVisibility(View.GONE);
            // Show the undo button
            holder.getBackgroundView().setVisibility(View.VISIBLE);

            // Undo button action
            holder.undoTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Undo cancels the scheduled delete if it has not run yet, takes the record
                    // off the pending list and rebinds the row so it is drawn normally again.
                    Runnable pendingRemovalRunnable = pendingRunnables.get(dbModel);
                    pendingRunnables.remove(dbModel);
                    if (pendingRemovalRunnable != null) handler.removeCallbacks(pendingRemovalRunnable);
                    itemsPendingRemoval.remove(dbModel);
                    notifyItemChanged(position);
                }
            });

            // Delete button action
            holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    // The scheduled delete is cancelled first so that remove is not called a
                    // second time when the timer fires; then the record is deleted immediately.
                    Runnable pendingRemovalRunnable = pendingRunnables.get(dbModel);
                    pendingRunnables.remove(dbModel);
                    if (pendingRemovalRunnable != null) handler.removeCallbacks(pendingRemovalRunnable);
                    itemsPendingRemoval.remove(dbModel);
                    remove(dbModel);
                }
            });
        }
    }

    /**
     * undoOn is set to true in the constructor and never changed in this class, so this returns
     * true.
     */
    public boolean isUndoOn() {
        return undoOn;
    }

    public boolean isPendingRemoval(int position) {
        // NO_POSITION (-1) means the holder no longer has a position; returning false here avoids
        // get(-1), which would throw.
        if (position == RecyclerView.NO_POSITION) {
            return false;
        } else {
            DbModel data = dbModelList.get(position);
            return itemsPendingRemoval.contains(data);
        }
    }

    /**
     * Replaces the displayed list with the given list object and redraws every row.
     */
    public void setDbModelList(List<DbModel> dbModelList) {
        this.dbModelList = dbModelList;
        notifyDataSetChanged();
    }

    /**
     * Marks the record at position for delayed removal. A record that is already pending is
     * ignored, so a repeated request does not post a second runnable.
     */
    public void pendingRemoval(int position) {
        final DbModel item = dbModelList.get(position);
        if (!itemsPendingRemoval.contains(item)) {
            itemsPendingRemoval.add(item);
            // This will redraw row in "undo" state
            notifyItemChanged(position);
            // Let's create, store and post a runnable to remove the item
            Runnable pendingRemovalRunnable = new Runnable() {
                @Override
                public void run() {
                    // This runs after PENDING_REMOVAL_TIMEOUT unless Undo or Delete removed its
                    // callback first.
                    if (itemsPendingRemoval.contains(item))
                    itemsPendingRemoval.remove(item);
                    remove(item);
                }
            };
            handler.postDelayed(pendingRemovalRunnable, PENDING_REMOVAL_TIMEOUT);
            // The runnable is stored under its record so that Undo and Delete can look it up and
            // cancel it.
            pendingRunnables.put(item, pendingRemovalRunnable);
        }
    }

    /**
     * Deletes the database row by the record's row id, drops the record from the pending and shown
     * lists, and redraws all rows with notifyDataSetChanged rather than an item-removal
     * notification.
     */
    public void remove(DbModel item) {
        DbHelper dbHelper = new DbHelper(context);
        dbHelper.removeRow(item.getRowId());
        if (itemsPendingRemoval.contains(item)) {
            itemsPendingRemoval.remove(item);
        }
        dbModelList.remove(item);
        notifyDataSetChanged();
    }

    /**
     * Deletes the record at the position saved by the last long press, first from the database and
     * then from the shown list.
     */
    public void removeFromContextMenu() {
        DbHelper dbHelper = new DbHelper(context);
        dbHelper.removeRow(dbModelList.get(longPressPosition).getRowId());
        dbModelList.remove(dbModelList.get(longPressPosition));
        notifyDataSetChanged();
    }

    /**
     * Holds the views of one row; as an inner class it registers itself as the context-menu
     * creator for its row view.
     */
    public class MainViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener {


        public ImageView icoView;
        public TextView titleTv;
        public TextView descriptionTv;
        public TextView dateTv;
        public RelativeLayout container;
        public RelativeLayout backgroundView;
        public TextView undoTv;
        public Button deleteBtn;

        public MainViewHolder(View itemView) {
            super(itemView);

            itemView.setOnCreateContextMenuListener(this);
            container = itemView.findViewById(R.id.history_container);
            icoView = itemView.findViewById(R.id.history_ico_view);
            titleTv = itemView.findViewById(R.id.history_title_tv);
            descriptionTv = itemView.findViewById(R.id.history_description_tv);
            dateTv = itemView.findViewById(R.id.history_date_tv);
            backgroundView = itemView.findViewById(R.id.list_row_history_session_background_view);
            undoTv = itemView.findViewById(R.id.list_row_history_session_undo_tv);
            deleteBtn = itemView.findViewById(R.id.list_row_history_session_delete_btn);
        }

        /**
         * The background view holds the Undo and Delete controls; the swipable view is the content
         * container shown in the normal state.
         */
        public View getBackgroundView() {
            return backgroundView;
        }

        public View getSwipableView() {
            return container;
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            // Adds a single Delete entry whose item id is the id of the view the menu was opened
            // on.
            menu.add(Menu.NONE, v.getId(), Menu.NONE, R.string.delete);
        }
    }
}
