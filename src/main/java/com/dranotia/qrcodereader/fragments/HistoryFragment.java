/*
 * Shows scan history rows from DbHelper in a RecyclerView, with a text search, swipe-left removal
 * and a context-menu delete. dbModelList holds the full database list and searchDbModelList the
 * filtered subset. Whichever list is passed to setDbModelList is the one the adapter shows.
 * initWidgets must run before setupItemTouchHelper, search and updateModels, because they use the
 * views, adapter and lists it creates; onActivityCreated calls it first. Widgets are looked up in
 * the activity's view tree, so the fragment layout must already be attached at that point.
 */
package com.dranotia.qrcodereader.fragments;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dranotia.qrcodereader.R;
import com.dranotia.qrcodereader.adapters.HistoryViewAdapter;
import com.dranotia.qrcodereader.database.DbHelper;
import com.dranotia.qrcodereader.models.DbModel;

import java.util.ArrayList;
import java.util.List;

public class HistoryFragment extends Fragment {
    /**
     * Holds the full history as last loaded. updateModels replaces this list rather than editing
     * it.
     */
    private List<DbModel> dbModelList;
    /**
     * Reused buffer for search hits. It is cleared and refilled on every query, so the adapter
     * keeps pointing at the same list object.
     */
    private List<DbModel> searchDbModelList;
    private HistoryViewAdapter historyViewAdapter;
    private RecyclerView recyclerView;
    private TextView noDataTv;

    /**
     * Puts the full list back into the adapter. The empty-state label is left as it is.
     */
    private void cancelSearch() {
        searchDbModelList.clear();
        historyViewAdapter.setDbModelList(dbModelList);
    }

    private void initWidgets() {
        DbHelper dbHelper = new DbHelper(getActivity());
        dbModelList = dbHelper.getDbModels();
        searchDbModelList = new ArrayList<>();
        // Found through the activity rather than the fragment's own view, which works once
        // onActivityCreated has run.
        recyclerView = getActivity().findViewById(R.id.history_recycler);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        historyViewAdapter = new HistoryViewAdapter(getActivity(), dbModelList);
        recyclerView.setAdapter(historyViewAdapter);
        noDataTv = getActivity().findViewById(R.id.history_no_data_tv);

        // The empty-state label is visible only when the database returned no rows.
        if (dbModelList.isEmpty()) {
            noDataTv.setVisibility(View.VISIBLE);
        } else {
            noDataTv.setVisibility(View.GONE);
        }
    }

    private void setupItemTouchHelper() {
        // Passing 0 for drag directions turns moving off, so only leftward swipes are recognised.
        ItemTouchHelper.SimpleCallback simpleCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
            Drawable background;
            Drawable xMark;
            int xMarkMargin;
            // Guards the lazy setup in init. init needs getResources, so it runs on the first draw
            // rather than in the constructor.
            boolean initiated;

            private void init() {
                background = new ColorDrawable(Color.parseColor("#e74130"));
                xMark = new ColorDrawable(Color.TRANSPARENT);
                xMark.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                xMarkMargin = (int) getResources().getDimension(R.dimen.ic_clear_margin);
                initiated = true;
            }

            @Override
            public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                int position = viewHolder.getAdapterPosition();
                // A row already waiting for removal returns 0 here, so it cannot be swiped again
                // while undo is on.
                if (historyViewAdapter.isUndoOn() && historyViewAdapter.isPendingRemoval(position)) {
                    return 0;
                }
                return super.getSwipeDirs(recyclerView, viewHolder);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
                int swipedPosition = viewHolder.getAdapterPosition();

                // When undo is off, a swipe leaves the adapter untouched.
                if (historyViewAdapter.isUndoOn()) {
                    // The refresh comes first so the swiped row redraws in place. The adapter then
                    // marks that position as pending removal.
                    historyViewAdapter.notifyDataSetChanged();
                    historyViewAdapter.pendingRemoval(swipedPosition);
                }
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                    float dX, float dY, int actionState, boolean isCurrentlyActive) {
                View itemView = viewHolder.itemView;

                // skip view holders that no longer have an adapter position
                if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                // init runs on the first draw only; later frames reuse the same drawables and
                // margin.
                if (!initiated) {
                    init();
                }

                // draw red background
                background.setBounds(itemView.getRight() + (int) dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
                // On a left swipe dX is negative, so the bounds above cover only the strip the row
                // has uncovered. For example, right 1080 and dX -300 give a background from 780 to
                // 1080.
                background.draw(c);

                int itemHeight = itemView.getBottom() - itemView.getTop();
                int intrinsicWidth = xMark.getIntrinsicWidth();
                int intrinsicHeight = xMark.getIntrinsicWidth();

                // The mark sits inside the right edge, inset by xMarkMargin, and is centred
                // vertically. A 200-px row with a 48-px mark puts its top at the row top plus 76.
                int xMarkLeft = itemView.getRight() - xMarkMargin - intrinsicWidth;
                int xMarkRight = itemView.getRight() - xMarkMargin;
                int xMarkTop = itemView.getTop() + (itemHeight - intrinsicHeight) / 2;
                int xMarkBottom = xMarkTop + intrinsicHeight;
                xMark.setBounds(xMarkLeft, xMarkTop, xMarkRight, xMarkBottom);

                xMark.draw(c);

                // super is called last so the default callback moves the item by dX over the
                // background just painted.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }

        };

        ItemTouchHelper itemTouchhelper = new ItemTouchHelper(simpleCallback);
        itemTouchhelper.attachToRecyclerView(recyclerView);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initWidgets();
        setupItemTouchHelper();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item is matched by title text, ignoring case, against the localized delete string.
        // Any other item goes straight to super.
        if (item.getTitle().toString().equalsIgnoreCase(getString(R.string.delete))) {
            historyViewAdapter.removeFromContextMenu();
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_history, container, false);
    }

    /**
     * Requires a non-null query. An empty query shows the full list again; anything else filters
     * by a case-insensitive substring match on content.
     */
    public void search(String query) {
        if (query.isEmpty()) {
            cancelSearch();
        } else {
            Log.d("CodeReader", "Weird " + query);
            // Filtering always starts from dbModelList rather than the previous hits, so both
            // longer and shorter queries work. For example, "QR" matches content "my qr code".
            searchDbModelList.clear();

            for (DbModel dbModel : dbModelList) {
                if (dbModel.getContent().toLowerCase().contains(query.toLowerCase())) {
                    searchDbModelList.add(dbModel);
                }
            }

            historyViewAdapter.setDbModelList(searchDbModelList);
        }
    }

    /**
     * Re-reads the database, shows the full list and updates the empty-state label. Any search
     * results on screen are replaced by the full list.
     */
    public void updateModels() {
        DbHelper dbHelper = new DbHelper(getActivity());
        dbModelList = dbHelper.getDbModels();
        historyViewAdapter.setDbModelList(dbModelList);

        if (dbModelList.isEmpty()) {
            noDataTv.setVisibility(View.VISIBLE);
        } else {
            noDataTv.setVisibility(View.GONE);
        }
    }
}
