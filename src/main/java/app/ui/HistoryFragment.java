/*
 * Shows the saved scan history as a list that can be searched and swiped left. onViewCreated loads
 * every entry from the history database into items, builds the adapter over that list, then
 * attaches a swipe helper whose callback asks the adapter whether swiping is enabled, whether a
 * row is pending, and which row to schedule for removal. filter fills filteredItems with
 * case-insensitive matches and shows them, resetFilter shows the full list again, and reload
 * re-reads the database into items. setUpViews must run before setUpSwipe, filter or reload, since
 * they use the adapter, the lists and the label it sets.
 */
package app.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.history.HistoryAdapter;
import app.database.HistoryDatabase;
import app.model.ScanResult;

import com.dranotia.qrcodescanner.R;

import java.util.ArrayList;
import java.util.List;

public class HistoryFragment extends Fragment
{ private RecyclerView recyclerView;
  private HistoryAdapter adapter;
  private TextView emptyView;
  /**
   * Full history as last read from the database; reload replaces the whole list rather than
   * changing it.
   */
  private List<ScanResult> items;
  /**
   * Holds the current search matches; each filter call clears it and fills it again.
   */
  private List<ScanResult> filteredItems;

  /**
   * Empty-view visibility is not updated here, so the label still reflects items from the last
   * load.
   */
  private void resetFilter()
  { filteredItems.clear();
    
    adapter.setItems(items);
  }

  /**
   * The list and label are looked up through the activity, not the fragment root, so their ids
   * must be in the activity's view tree by the time onViewCreated runs.
   */
  private void setUpViews()
  { HistoryDatabase historyDatabase = new HistoryDatabase(getActivity());

    items = historyDatabase.loadItems();
    filteredItems = new ArrayList<>();

    recyclerView = getActivity().findViewById(R.id.history_recycler);
    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

    recyclerView.setLayoutManager(layoutManager);

    adapter = new HistoryAdapter(getActivity(), items);

    recyclerView.setAdapter(adapter);

    emptyView = getActivity().findViewById(R.id.history_no_data_tv);
    // show/hide no data label
    if(items.isEmpty())
      emptyView.setVisibility(View.VISIBLE);
    else
      emptyView.setVisibility(View.GONE);
  }

  /**
   * Zero drag flags and LEFT only, so rows cannot be reordered and only a leftward swipe is
   * accepted.
   */
  private void setUpSwipe()
  { ItemTouchHelper.SimpleCallback callback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT)
    { Drawable redBackground;
      Drawable clearIcon;
      int iconMargin;
      boolean initialized;

      // The icon is a transparent colour drawable with a white filter; the margin is a dimension
      // resource in pixels, truncated to int.
      private void initDrawables()
      { redBackground = new ColorDrawable(Color.parseColor("#e74130"));
        clearIcon = new ColorDrawable(Color.TRANSPARENT);
        clearIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);

        iconMargin = (int) getResources().getDimension(R.dimen.ic_clear_margin);

        initialized = true;
      }

      @Override
      public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction)
      { int position;

        position = viewHolder.getAdapterPosition();

        // When the adapter is disabled, the swiped row is neither refreshed nor scheduled for
        // removal.
        if((adapter.isEnabled()))
        { adapter.notifyDataSetChanged();

          // The position is read before notifyDataSetChanged() runs, so the removal uses the index
          // the row had when the swipe finished.
          adapter.scheduleRemoval(position);
        }
      }

      @Override
      public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
      { int position;

        position = viewHolder.getAdapterPosition();
        
        // Returning no movement flags keeps a locked row from being swiped away, and every row
        // while swiping is disabled.
        if(!adapter.isEnabled() || adapter.isPending(position))
        { return 0; }

        return super.getSwipeDirs(recyclerView, viewHolder);
      }

      @Override
      public void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                    float dX, float dY, int actionState, boolean isCurrentlyActive)
      { View itemView;
        int itemHeight;

        itemView = viewHolder.itemView;

        // A row that has left the adapter gets no background and no super call, so it is not drawn
        // as swiped in that frame.
        if(viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION)
        { return; }

        if(!initialized)
        { initDrawables(); }

        // dX is negative for a left swipe, so the red area grows leftward from the right edge:
        // right 1080 with dX -300 gives a box from 780 to 1080.
        redBackground.setBounds(itemView.getRight() + (int) dX, itemView.getTop(),
                itemView.getRight(), itemView.getBottom());
        redBackground.draw(canvas);

        itemHeight = itemView.getBottom() - itemView.getTop();
        int intWidth = clearIcon.getIntrinsicWidth();
        int intHeight = clearIcon.getIntrinsicWidth();

        int xMarkLeft = itemView.getRight() - iconMargin - intWidth;
        int xMarkRight = itemView.getRight() - iconMargin;
        // Centers the icon vertically: a 200 px row with a 48 px icon puts its top 76 px below the
        // row top.
        int xMarkTop = itemView.getTop() + (itemHeight - intHeight) / 2;
        int xMarkBottom = xMarkTop + intHeight;
        clearIcon.setBounds(xMarkLeft, xMarkTop, xMarkRight, xMarkBottom);

        clearIcon.draw(canvas);

        super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
      }

      @Override
      public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target)
      { return false; }
    };

    new ItemTouchHelper(callback).attachToRecyclerView(recyclerView);
  }

  /**
   * text must not be null. A row matches when its text, display value or raw value contains the
   * query after lower-casing both, so "ABC" matches "xabcx"; an empty query shows the full list
   * again.
   */
  public void filter(String text)
  { if(text.isEmpty())
    { resetFilter(); }
    else
    { Log.d("CodeReader", "Weird " + text);

      filteredItems.clear();

      for(ScanResult item: items)
      { if(item.getText().toLowerCase().contains(text.toLowerCase()) ||
           item.getDisplayValue().toLowerCase().contains(text.toLowerCase()) ||
           item.getRawValue().toLowerCase().contains(text.toLowerCase()))
        { filteredItems.add(item); }
      }

      adapter.setItems(filteredItems);
    }
  }

  /**
   * Any active search is dropped, because the adapter is handed the full list again.
   */
  public void reload()
  { HistoryDatabase historyDatabase = new HistoryDatabase(getActivity());
    
    items = historyDatabase.loadItems();

    adapter.setItems(items);

    // show/hide no data label
    if(items.isEmpty())
      emptyView.setVisibility(View.VISIBLE);
    else
      emptyView.setVisibility(View.GONE);
  }
  
  /**
   * The delete entry is recognised by comparing its title with the delete string, ignoring case,
   * not by menu id.
   */
  @Override
  public boolean onContextItemSelected(MenuItem item)
  { if(item.getTitle().toString().equalsIgnoreCase(getString(R.string.delete)))
    { adapter.deleteSelected(); }

    return super.onContextItemSelected(item);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
         Bundle savedInstanceState)
  { // inflate
    return inflater.inflate(R.layout.fragment_history, container, false);
  }
  
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  { super.onViewCreated(view, savedInstanceState);
    
    // The swipe helper needs the recycler view and adapter that setUpViews assigns.
    setUpViews();

    setUpSwipe();
  }
}
