/*
 * Plain holder grouping one row's container, label text and icon views.
 */
package app.menu;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class ItemViewHolder {
	public View container;
	public TextView labelView;
	public ImageView iconView;
}
