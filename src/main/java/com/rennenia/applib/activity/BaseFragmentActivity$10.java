/*
 * Dialog button handler that dismisses the dialog and then stores false under the preference key
 * captured at construction.
 */
package com.rennenia.applib.activity;

import android.content.DialogInterface;
import android.preference.PreferenceManager;

class BaseFragmentActivity$10 implements android.content.DialogInterface.OnClickListener {

	final BaseFragmentActivity this$0;
	final String val$showDialogPrefName;

	BaseFragmentActivity$10(BaseFragmentActivity baseactivity, String s) {
		super();
		this.this$0 = baseactivity;
		val$showDialogPrefName = s;
	}

	public void onClick(DialogInterface dialoginterface, int i) {
		dialoginterface.dismiss();
		// commit() writes synchronously, so the false flag is saved before onClick returns.
		PreferenceManager.getDefaultSharedPreferences(this$0
				.getApplicationContext()).edit()
				.putBoolean(val$showDialogPrefName, false).commit();
	}
}
