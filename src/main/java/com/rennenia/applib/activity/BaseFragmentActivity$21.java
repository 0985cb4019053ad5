/*
 * Runnable that hides the loader and, if interstitial_done is still false when it runs, reports
 * failure code 7864 to the captured listener when one was given.
 */
package com.rennenia.applib.activity;

import com.google.android.gms.ads.AdListener;

class BaseFragmentActivity$21 implements Runnable {

	final BaseFragmentActivity this$0;
	final AdListener val$listener;

	BaseFragmentActivity$21(BaseFragmentActivity baseactivity, AdListener adlistener) {
		super();
		this.this$0 = baseactivity;
		val$listener = adlistener;
	}

	public void run() {
		this$0.hideLoader();
		if (val$listener != null && !this$0.interstitial_done)
			val$listener.onAdFailedToLoad(7864);
	}
}
