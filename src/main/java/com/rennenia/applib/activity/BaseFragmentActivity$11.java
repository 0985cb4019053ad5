/*
 * Data loader subclass that hands each loaded front-apps dialog back to the owning activity.
 */
package com.rennenia.applib.activity;

import android.content.Context;

import com.rennenia.applib.fa4u.FA4UDataLoader;
import com.rennenia.applib.fa4u.FrontApp4YouDialog;

class BaseFragmentActivity$11 extends FA4UDataLoader {
	
	final BaseFragmentActivity this$0;

	BaseFragmentActivity$11(BaseFragmentActivity baseactivity,
							Context context, boolean flag) {
		super(context, flag);
		this.this$0 = baseactivity;
	}

	public void onDialogLoaded(FrontApp4YouDialog frontapp4youdialog,
							   boolean flag) {
		// The dialog is stored in fa4udialog on every callback, shown or not, so
		// showFrontApps4YouDialog can use it later; the flag only decides whether it is shown now.
		this$0.fa4udialog = frontapp4youdialog;
		if (flag)
			this$0.showFrontApps4YouDialog();
	}
}
