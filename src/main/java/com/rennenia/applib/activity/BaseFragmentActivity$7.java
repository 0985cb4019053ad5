/*
 * Click listener that opens getDummyGooglePlusViewLink with an ACTION_VIEW intent when the
 * activity reports being online, and otherwise shows the offline alert.
 */
package com.rennenia.applib.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class BaseFragmentActivity$7 implements android.view.View.OnClickListener {

	final BaseFragmentActivity this$0;

	BaseFragmentActivity$7(BaseFragmentActivity baseactivity) {
		super();
		this.this$0 = baseactivity;
	}

	public void onClick(View view) {
		if (this$0.isOnline()) {
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(this$0.getDummyGooglePlusViewLink()));
			this$0.startActivity(intent);
		} else {
			this$0.showAlertOffline();
		}
	}
}
