package app.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

public class MenuItem2 {

	int tint;
	int itemId;
	int order;
	CharSequence title;
	Drawable icon;

	public int getItemId() {
		return itemId;
	}

	public Drawable getIcon() {
		return icon;
	}

	public CharSequence getTitle() {
		return title;
	}

	public int getOrder() {
		return order;
	}

	public int getTint() {
		return tint;
	}

	private MenuItem2(int itemId, int order, CharSequence title, Drawable icon) {
		this.itemId = itemId;
		this.order = order;
		this.title = title;
		this.icon = icon;
		this.tint = -1;
	}

	private MenuItem2(int itemId, int order, CharSequence title, Drawable icon, int tint) {
		this.itemId = itemId;
		this.order = order;
		this.title = title;
		this.icon = icon;
		this.tint = tint;
	}

	public static class Builder {

		private int backgroundColor = Color.BLACK;
		private int textColor = Color.WHITE;
		private int tint;
		private Drawable icon;
		private CharSequence title;

		/**
		 * Both ints are resource ids, resolved at once into a drawable and a string.
		 */
		public Builder(Context context, int icon, int title) {
			this.icon = context.getResources().getDrawable(icon);
			this.title = context.getResources().getString(title);
			this.tint = -1;
		}

		/**
		 * A tint of -1 means "no tint" and takes the constructor that stores -1 itself; any other
		 * value is passed through.
		 */
		public MenuItem2 build() {
			if (tint == -1) {
				// The background and text colours go into the itemId and order parameters here, so
				// getItemId() and getOrder() return colours.
				return new MenuItem2(backgroundColor, textColor, title, icon);
			} else {
				return new MenuItem2(backgroundColor, textColor, title, icon, tint);
			}
		}

		public Builder setBackgroundColor(int backgroundColor) {
			this.backgroundColor = backgroundColor;
			return this;
		}
	}
}
