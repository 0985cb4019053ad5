/*
 * Holds the colors, icon, title and visibility flag that the adapter copies onto a menu row. The
 * fields are package-private, so the adapter reads them directly. RowBuilder takes an icon and
 * title from objects or resource ids, and build() makes the Row and then sets its background,
 * which the constructor does not take. createDefault builds a header entry whose title ends in a
 * styled suffix.
 */
package app.menu;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

import androidx.core.content.ContextCompat;

import app.R;
import app.text.CustomTypefaceSpan;

public class Row {
	int textColor;
	int backgroundColor;
	Drawable icon;
	CharSequence title;
	boolean visible;

	public Row() {
	}

	public void setBackgroundColor(int color) {
		backgroundColor = color;
	}

	public Row(Drawable icon, CharSequence title, int textColor, boolean visible) {
		this.icon = icon;
		this.title = title;
		this.visible = visible;
		this.textColor = textColor;
	}

	public static class RowBuilder {

		/**
		 * RowBuilder has no setter for either color, so every built Row gets these two ARGB
		 * values.
		 */
		private int textColor = 0xff212121;
		private int backgroundColor = 0xfff4f4f4;
		/**
		 * False unless setVisible is called; createDefault sets it to true.
		 */
		private boolean visible;
		private Drawable icon;
		private CharSequence title;

		public RowBuilder(Drawable icon, CharSequence title) {
			this.icon = icon;
			this.title = title;
		}

		public static RowBuilder createDefault(Context context) {
			SpannableStringBuilder sb = new SpannableStringBuilder(context.getString(R.string.menu_header_title));
			// The span range starts here, so only the appended suffix is styled. For a 4-character
			// title, length is 4, the text grows to 10, and spans cover 4 to 10.
			int length = sb.length();
			sb.append(" OOOOO");

			Typeface typeface = Typeface.createFromAsset(context.getAssets(), "Blackstar-normal.otf");
			sb.setSpan(new CustomTypefaceSpan("", typeface), length, sb.length(), 0);
			sb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.menu_header_accent)), length, sb.length(), 0);
			sb.setSpan(new RelativeSizeSpan(1.3f), length, sb.length(), 0);
			Drawable logo = ContextCompat.getDrawable(context, R.drawable.menu_header_icon);

			return new RowBuilder(logo, sb).setVisible(true);
		}

		public Row build() {
			Row row = new Row(icon, title, textColor, visible);
			row.setBackgroundColor(backgroundColor);
			return row;
		}

		public RowBuilder setVisible(boolean visible) {
			this.visible = visible;
			return this;
		}

		public RowBuilder(Context context, int icon, int title) {
			this.icon = ContextCompat.getDrawable(context, icon);
			this.title = context.getResources().getString(title);
		}
	}
}
