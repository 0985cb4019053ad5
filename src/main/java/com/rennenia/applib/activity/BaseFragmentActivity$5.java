/*
 * Runnable that makes activityContent visible and sets back_enabled true, so both change together
 * when it runs.
 */
package com.rennenia.applib.activity;

import android.view.View;

class BaseFragmentActivity$5 implements Runnable {

	final BaseFragmentActivity this$0;

	BaseFragmentActivity$5(BaseFragmentActivity baseactivity) {
		super();
		this.this$0 = baseactivity;
	}

	public void run() {
		this$0.activityContent.setVisibility(View.VISIBLE);
		this$0.back_enabled = true;
	}
}
