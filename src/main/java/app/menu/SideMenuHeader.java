/*
 * Carries the side menu header's background color, text color, title, icon and tint, where a tint
 * of -1 stands for none. Builder loads the icon and title from resource ids, starts with a black
 * background and white text, and build() picks a constructor by whether tint is -1.
 */
package app.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

public class SideMenuHeader {

	int tint;
	int backgroundColor;
	int textColor;
	CharSequence title;
	Drawable icon;

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public Drawable getIcon() {
		return icon;
	}

	public CharSequence getTitle() {
		return title;
	}

	public int getTextColor() {
		return textColor;
	}

	public int getTint() {
		return tint;
	}

	private SideMenuHeader(int backgroundColor, int textColor, CharSequence title, Drawable icon) {
		this.backgroundColor = backgroundColor;
		this.textColor = textColor;
		this.title = title;
		this.icon = icon;
		// As an ARGB int, -1 equals 0xFFFFFFFF, so that tint value cannot be told apart from none.
		this.tint = -1;
	}

	private SideMenuHeader(int backgroundColor, int textColor, CharSequence title, Drawable icon, int tint) {
		this.backgroundColor = backgroundColor;
		this.textColor = textColor;
		this.title = title;
		this.icon = icon;
		this.tint = tint;
	}

	public static class Builder {

		private int backgroundColor = Color.BLACK;
		/**
		 * Builder has no text color setter, so every built header uses white text.
		 */
		private int textColor = Color.WHITE;
		private int tint;
		private Drawable icon;
		private CharSequence title;

		public Builder(Context context, int icon, int title) {
			this.icon = context.getResources().getDrawable(icon);
			this.title = context.getResources().getString(title);
			this.tint = -1;
		}

		public SideMenuHeader build() {
			// Both branches store the same values when tint is -1.
			if (tint == -1) {
				return new SideMenuHeader(backgroundColor, textColor, title, icon);
			} else {
				return new SideMenuHeader(backgroundColor, textColor, title, icon, tint);
			}
		}

		public Builder setBackgroundColor(int backgroundColor) {
			this.backgroundColor = backgroundColor;
			return this;
		}
	}
}
