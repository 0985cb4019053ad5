/*
 * Dismiss listener that hides the splash image and continues startup by calling checkA4UandRecom.
 */
package com.rennenia.applib.activity;

import android.content.DialogInterface;
import android.view.View;

import com.rennenia.applib.R;

class BaseFragmentActivity$12 implements DialogInterface.OnDismissListener {

	final BaseFragmentActivity this$0;

	BaseFragmentActivity$12(BaseFragmentActivity baseactivity) {
		super();
		this.this$0 = baseactivity;
	}

	public void onDismiss(DialogInterface dialoginterface) {
		View loadingbackground = this$0
				.findViewById(R.id.splash_image);
		// If the layout has no splash_image view, nothing is cleared and checkA4UandRecom is not
		// called from here.
		if (loadingbackground != null) {
			loadingbackground.clearAnimation();
			loadingbackground.setVisibility(View.GONE);
			this$0.checkA4UandRecom();
		}
	}
}
