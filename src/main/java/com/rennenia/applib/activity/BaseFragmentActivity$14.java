/*
 * Click listener that forwards every click on its view to the activity's fblike method.
 */
package com.rennenia.applib.activity;

import android.view.View;

class BaseFragmentActivity$14 implements android.view.View.OnClickListener {

	final BaseFragmentActivity this$0;

	BaseFragmentActivity$14(BaseFragmentActivity baseactivity) {
		super();
		this.this$0 = baseactivity;
	}

	public void onClick(View view) {
		this$0.fblike();
	}
}
