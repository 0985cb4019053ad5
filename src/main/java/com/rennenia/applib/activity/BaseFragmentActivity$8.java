/*
 * A4U dialog subclass whose close button finishes the owning activity.
 */
package com.rennenia.applib.activity;

import android.app.Activity;

import com.rennenia.applib.dialog.A4UDialog;

class BaseFragmentActivity$8 extends A4UDialog {

	final BaseFragmentActivity this$0;

	BaseFragmentActivity$8(BaseFragmentActivity baseactivity, Activity activity) {
		super(activity);
		this.this$0 = baseactivity;
	}

	public void onCloseButton() {
		this$0.finish();
	}
}
