/*
 * Side-menu adapter that keeps the base adapter's item-click handling and then notifies the
 * activity.
 */
package com.rennenia.applib.activity;

import android.app.Activity;
import android.util.SparseArray;

import com.rennenia.applib.sidemenu.ApplibSideMenuAdapter;

class BaseFragmentActivity$15 extends ApplibSideMenuAdapter {

	final BaseFragmentActivity this$0;

	BaseFragmentActivity$15(BaseFragmentActivity baseactivity,
							Activity activity, SparseArray sparsearray) {
		super(activity, sparsearray);
		this.this$0 = baseactivity;
	}

	public void onItemSideMenuClicked(int i) {
		// super runs first, so onSideMenuItemClicked sees whatever state the base adapter has
		// already set.
		super.onItemSideMenuClicked(i);
		this$0.onSideMenuItemClicked(i);
	}
}
