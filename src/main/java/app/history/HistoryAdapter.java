/*
 * Feeds a RecyclerView with scan history rows and runs a two-step delete with undo.
 * scheduleRemoval marks an item as pending, redraws its row as an undo panel and posts a delayed
 * Runnable that deletes the item after undoDelay milliseconds. The Runnable is kept in
 * pendingRemovals under its item, so the undo and delete buttons built in bindItem can cancel it.
 * pendingUndo, pendingRemovals and handler are shared by the click listeners, scheduleRemoval and
 * deleteItem, and all of them run on the thread whose Looper the Handler took when the adapter was
 * created. Deleting removes the database row and the list entry, then refreshes the whole list,
 * and a long click records the row position that deleteSelected later removes.
 */
package app.history;

import android.app.Activity;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.database.HistoryDatabase;
import app.model.ScanResult;
import app.result.parser.ResultParser;

import com.dranotia.qrcodescanner.R;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder> {
    /**
     * Held by reference, since the constructor and setItems assign it without copying, so every
     * removal here also changes the caller's list.
     */
    private List<ScanResult> items;
    /**
     * Items whose rows currently show the undo panel; contains and remove match by ScanResult
     * equality, not by position.
     */
    private List<ScanResult> pendingUndo;
    private Activity activity;
    private boolean enabled;
    /**
     * Position captured at bind time and stored on the last long click; it stays 0 until a row is
     * long-clicked.
     */
    private int selectedPosition;

    /**
     * Delay in milliseconds before a scheduled removal runs, e.g. a swipe at time t deletes at t +
     * 3000 ms unless undone.
     */
    private final int undoDelay = 3000;
    private Handler handler = new Handler();
    /**
     * One cancellable deletion task per pending item, keyed by the item itself so it is found
     * again through equals and hashCode.
     */
    private HashMap<ScanResult, Runnable> pendingRemovals = new HashMap<ScanResult, Runnable>();

    /**
     * Each row inflates both a normal layout (container) and an undo layout (undoBackground);
     * bindItem makes exactly one of them visible.
     */
    public class HistoryViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener {
        public RelativeLayout container;
        public ImageView icon;
        public TextView title;
        public TextView description;
        public TextView dateView;
        public RelativeLayout undoBackground;
        public TextView undoText;
        public Button deleteButton;

        public HistoryViewHolder(View itemView) {
            super(itemView);
            itemView.setOnCreateContextMenuListener(this);
            container = itemView.findViewById(R.id.history_container);
            icon = itemView.findViewById(R.id.history_ico_view);
            title = itemView.findViewById(R.id.history_title_tv);
            description = itemView.findViewById(R.id.history_description_tv);
            dateView = itemView.findViewById(R.id.history_date_tv);
            undoBackground = itemView.findViewById(R.id.list_row_history_session_background_view);
            undoText = itemView.findViewById(R.id.list_row_history_session_undo_tv);
            deleteButton = itemView.findViewById(R.id.list_row_history_session_delete_btn);
        }

        public View getUndoBackground() {
            return undoBackground;
        }

        public View getContainer() {
            return container;
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            // Adds a single Delete entry whose item id is the pressed view's id, with group 0 and
            // order 0.
            menu.add(0, v.getId(), 0, R.string.delete);
        }
    }

    public HistoryAdapter(Activity activity, List<ScanResult> history) {
        this.activity = activity;
        this.items = history;
        enabled = true;
        // Starts empty, so every row first binds in its normal state.
        pendingUndo = new ArrayList<>();
    }

    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(activity).inflate(R.layout.list_history, parent, false);
        return new HistoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final HistoryViewHolder holder, final int position) {
        bindItem(holder, position);
    }

    /**
     * Picks the row state from pendingUndo membership and resets both layouts' visibility each
     * time, because holders are recycled between rows.
     */
    private void bindItem(final HistoryViewHolder holder, final int position) {
            if (!pendingUndo.contains(items.get(position))) {
                // item is not in undo state
                holder.getContainer().setVisibility(View.VISIBLE);
                holder.getUndoBackground().setVisibility(View.GONE);
                final ScanResult item = items.get(position);
                // QR results get an icon and title chosen by content type, e.g. CONTENT_WIFI shows
                // the wifi icon and the wifi_network string; any other category shows the generic
                // code icon with the item's own text as title.
                if (item.getCategory() == ScanResult.Category.CATEGORY_QR_CODE) {
                    switch (item.getContentType()) {
                        case CONTENT_URL:
                            holder.icon.setImageResource(R.drawable.ico_hist_url);
                            holder.title.setText(activity.getString(R.string.url));
                            break;
                        case CONTENT_EMAIL:
                            holder.icon.setImageResource(R.drawable.ico_hist_mail);
                            holder.title.setText(activity.getString(R.string.email));
                            break;
                        case CONTENT_SMS:
                            holder.icon.setImageResource(R.drawable.ico_hist_sms);
                            holder.title.setText(activity.getString(R.string.text_message));
                            break;
                        case CONTENT_TEXT:
                            holder.icon.setImageResource(R.drawable.ico_hist_note);
                            holder.title.setText(activity.getString(R.string.text));
                            break;
                        case CONTENT_LOCATION:
                            holder.icon.setImageResource(R.drawable.ico_hist_location);
                            holder.title.setText(activity.getString(R.string.location));
                            break;
                        case CONTENT_CALL:
                            holder.icon.setImageResource(R.drawable.ico_hist_phone);
                            holder.title.setText(activity.getString(R.string.phone_call));
                            break;
                        case CONTENT_VCARD:
                            holder.icon.setImageResource(R.drawable.ico_hist_contact);
                            holder.title.setText(activity.getString(R.string.contact));
                            break;
                        // MECARD and VCARD are both shown as contacts, with the same icon and
                        // title.
                        case CONTENT_MECARD:
                            holder.icon.setImageResource(R.drawable.ico_hist_contact);
                            holder.title.setText(activity.getString(R.string.contact));
                            break;
                        case CONTENT_VEVENT:
                            holder.icon.setImageResource(R.drawable.ico_hist_event);
                            holder.title.setText(activity.getString(R.string.event));
                            break;
                        case CONTENT_WIFI:
                            holder.icon.setImageResource(R.drawable.ico_hist_wifi);
                            holder.title.setText(activity.getString(R.string.wifi_network));
                            break;
                        default:
                            break;
                    }
                } else {
                    holder.icon.setImageResource(R.drawable.ico_hist_code);
                    holder.title.setText(item.getText());
                }

                holder.description.setText(item.getDisplayValue());
                // Only the date part is shown, in the short style of the default locale.
                holder.dateView.setText(DateFormat.getDateInstance(DateFormat.SHORT).format(item.getScanTime()));

                holder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping re-parses the stored raw value and displays it as a QR code
                        // result, whatever category the item was saved with.
                        new ResultParser(item.getRawValue(), true).display(activity, ScanResult.Category.CATEGORY_QR_CODE);
                    }
                });

                holder.container.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Returning false leaves the long click unconsumed, so the view goes on to
                        // open the context menu whose Delete entry leads to deleteSelected.
                        selectedPosition = position;
                        return false;
                    }
                });
            } else {
                // item is in undo state
                final ScanResult item = items.get(position);
                holder.getContainer().setVisibility(View.GONE);
                holder.getUndoBackground().setVisibility(View.VISIBLE);
                holder.undoText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Undo cancels the timer before clearing the pending mark, so the delayed
                        // deletion cannot run after the row is restored.
                        Runnable pendingRemovalRunnable = pendingRemovals.get(item);
                        pendingRemovals.remove(item);
                        if (pendingRemovalRunnable != null) handler.removeCallbacks(pendingRemovalRunnable);
                        pendingUndo.remove(item);
                        // this will rebind the row in "normal" state
                        notifyItemChanged(position);
                    }
                });
                holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Deleting now also cancels the timer first, so deleteItem is not run a
                        // second time for the same item when the delay ends.
                        Runnable pendingRemovalRunnable = pendingRemovals.get(item);
                        pendingRemovals.remove(item);
                        if (pendingRemovalRunnable != null) handler.removeCallbacks(pendingRemovalRunnable);
                        pendingUndo.remove(item);
                        deleteItem(item);
                    }
                });
            }
    }

    /**
     * Precondition: position must be a valid index into items; a second call for an item already
     * pending does nothing, so each item has at most one timer.
     */
    public void scheduleRemoval(final int position) {
        final ScanResult item = items.get(position);
        if (!pendingUndo.contains(item)) {
            pendingUndo.add(item);
            // this will redraw row in "undo" state
            notifyItemChanged(position);
            // let's create, store and post a runnable to remove the item
            Runnable pendingRemovalRunnable = new Runnable() {
                @Override
                public void run() {
                    // The pending mark is cleared here as well as in deleteItem; removing an
                    // absent element from a list just returns false.
                    if (pendingUndo.contains(item)) {
                        pendingUndo.remove(item);
                    }
                    deleteItem(item);
                }
            };
            // Posting before storing in the map is harmless because the Runnable can only run
            // later on this same thread, after this method returns.
            handler.postDelayed(pendingRemovalRunnable, undoDelay);
            pendingRemovals.put(item, pendingRemovalRunnable);
        }
    }

    /**
     * Deletes the database row whose id equals the item's getId value, drops the item from
     * pendingUndo and from items, then redraws every row because the item's position is not known
     * here.
     */
    public void deleteItem(ScanResult item) {
        // remove the entry from the database
        new HistoryDatabase(activity).deleteById(item.getId());
        if (pendingUndo.contains(item)) {
            pendingUndo.remove(item);
        }
        items.remove(item);
        notifyDataSetChanged();
    }

    /**
     * Removes the row recorded by the last long click; selectedPosition must still be a valid
     * index, and the list must not have shifted since that bind, or the wrong item goes.
     */
    public void deleteSelected() {
        new HistoryDatabase(activity).deleteById(items.get(selectedPosition).getId());
        items.remove(items.get(selectedPosition));
        notifyDataSetChanged();
    }

    /**
     * pendingUndo and any posted timers are kept, so an item still pending in the new list is
     * found again by equality.
     */
    public void setItems(List<ScanResult> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public boolean isPending(int position) {
        // NO_POSITION (-1) answers false instead of indexing out of range.
        if (position == RecyclerView.NO_POSITION) return false;
        ScanResult item = items.get(position);
        return pendingUndo.contains(item);
    }

    /**
     * Set to true in the constructor and never changed inside this class.
     */
    public boolean isEnabled() {
        return enabled;
    }
}
