/*
 * Dialog button listener that only dismisses the dialog, changing no preference or activity state.
 */
package com.rennenia.applib.activity;

import android.content.DialogInterface;

class BaseFragmentActivity$25 implements android.content.DialogInterface.OnClickListener {

	final BaseFragmentActivity this$0;

	BaseFragmentActivity$25(BaseFragmentActivity baseactivity) {
		super();
		this.this$0 = baseactivity;
	}

	public void onClick(DialogInterface dialoginterface, int i) {
		dialoginterface.dismiss();
	}
}
