/*
 * Dialog button handler that launches the captured buy-premium intent, dismisses the dialog and
 * stores false under the captured preference key.
 */
package com.rennenia.applib.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;

class BaseFragmentActivity$9 implements android.content.DialogInterface.OnClickListener {

	final BaseFragmentActivity this$0;
	final Intent val$buyPremiumIntent;
	final String val$showDialogPrefName;

	BaseFragmentActivity$9(BaseFragmentActivity baseactivity, Intent intent, String s) {
		super();
		this.this$0 = baseactivity;
		val$buyPremiumIntent = intent;
		val$showDialogPrefName = s;
	}

	public void onClick(DialogInterface dialoginterface, int i) {
		// The intent is started before the preference write, and commit() writes synchronously, so
		// the false flag is saved by the time onClick returns.
		this$0.startActivity(val$buyPremiumIntent);
		dialoginterface.dismiss();
		PreferenceManager.getDefaultSharedPreferences(this$0
				.getApplicationContext()).edit()
				.putBoolean(val$showDialogPrefName, false).commit();
	}
}
