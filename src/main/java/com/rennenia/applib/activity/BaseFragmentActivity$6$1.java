/*
 * Runnable that searches the Google Plus container for the plus-one button, passing whether Play
 * services are available, and logs a warning when the search returns false.
 */
package com.rennenia.applib.activity;

import com.rennenia.applib.logic.AppLibConfig;
import com.rennenia.applib.logic.Settings;

class BaseFragmentActivity$6$1 implements Runnable {

	final BaseFragmentActivity$6 this$1;

	BaseFragmentActivity$6$1(BaseFragmentActivity$6 outer) {
		super();
		this.this$1 = outer;

	}

	public void run() {
		if (!this$1.this$0.searchForGooglePlus(this$1.this$0
				.getGooglePlusContainer(), Settings
				.isGooglePlayServicesAvailable(this$1.this$0)))
			AppLibConfig.logWarn("Google PlusOneButton not found in layout");
	}
}
