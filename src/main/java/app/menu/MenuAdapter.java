/*
 * Feeds a list widget from a sparse array of Row entries keyed by id. List positions follow the
 * array's ascending key order, so getItem and getItemId both go through keyAt. putItem and
 * removeItem change that shared array and notify the list so it redraws. getView inflates or
 * reuses a row view, copies the Row's colors, title, icon and visibility onto it, and attaches a
 * per-row throttled click listener that reports the row's key to onItemClick.
 */
package app.menu;

import android.app.Activity;
import android.graphics.Typeface;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.R;

public class MenuAdapter extends BaseAdapter {
	private Typeface typeface;
	private LayoutInflater inflater;
	private SparseArray<Row> items;

	public MenuAdapter(Activity activity, SparseArray<Row> items) {
		inflater = activity.getLayoutInflater();
		// Loaded once per adapter and reused for every row's title.
		typeface = Typeface.createFromAsset(activity.getAssets(), "Roboto-Regular.ttf");
		// Kept by reference, so putItem and removeItem also change the caller's array.
		this.items = items;
	}

	public void putItem(int id, Row item) {
		items.put(id, item);
		notifyDataSetChanged();
	}

	@Override
	public Row getItem(int position) {
		// With keys {3, 7, 12}, position 1 gives keyAt(1) = 7, so the row stored under 7 is
		// returned.
		return items.get(items.keyAt(position));
	}

	public void removeItem(int id){
		items.remove(id);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public long getItemId(int position) {
		return items.keyAt(position);
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		RowHolder holder;
		View row;
		if (view == null) {
			holder = new RowHolder();
			row = inflater.inflate(R.layout.menu_row, parent, false);
			holder.titleView = row.findViewById(R.id.menu_row_title);
			holder.badgeView = row.findViewById(R.id.menu_row_badge);
			holder.colorView = row.findViewById(R.id.menu_row_color);
			// Storing the holder as the tag lets recycled views skip the findViewById lookups.
			row.setTag(holder);
		} else {
			holder = (RowHolder) view.getTag();
			row = view;
		}
		Row item = getItem(position);
		if (item.visible) {
			holder.colorView.setBackgroundColor(item.backgroundColor);
		} else {
			holder.colorView.setBackground(null);
		}
		holder.badgeView.setVisibility(item.visible ? View.VISIBLE : View.GONE);
		holder.titleView.setText(item.title);
		holder.titleView.setTextColor(item.textColor);
		holder.titleView.setTypeface(typeface);
		holder.titleView.setCompoundDrawablesWithIntrinsicBounds(item.icon, null, null, null);
		// A new listener is made on every bind, so throttle state resets whenever a row is
		// rebound. The int cast is exact because the ids come from int keys.
		holder.titleView.setOnClickListener(new ThrottledClickListener((int) getItemId(position)));
		return row;
	}

	// Called with the clicked row's key; does nothing by default.
	public void onItemClick(int id) {
	}

	private class RowHolder {
		View badgeView;
		View colorView;
		TextView titleView;
	}

	// Ignores clicks that come within 1.5 seconds of the last accepted one.
	private class ThrottledClickListener implements View.OnClickListener {

		private int id = -1;
		/**
		 * Starting at -1 lets the first click pass, because any current clock time minus -1
		 * exceeds 1500.
		 */
		private long lastClickTime = -1;

		ThrottledClickListener(int id) {
			this.id = id;
		}

		@Override
		public void onClick(View v) {
			long t = System.currentTimeMillis();
			if (t - lastClickTime > 1500) {
				lastClickTime = t;
				onItemClick(id);
			}
		}
	}
}
