/*
 * AdMob interstitial listener that shows the activity's interstitial if it loads within
 * def_timeout ms of ads_start_time and forwards each outcome to the captured listener. Close and
 * leave-application always notify and hide the loader, while load and failure depend on the
 * timeout window.
 */
package com.rennenia.applib.activity;

import android.util.Log;

import com.google.android.gms.ads.AdListener;

class BaseFragmentActivity$24 extends AdListener {

	final BaseFragmentActivity this$0;
	final AdListener val$listener;

	BaseFragmentActivity$24(BaseFragmentActivity baseactivity, AdListener adlistener) {
		super();
		this.this$0 = baseactivity;
		val$listener = adlistener;
	}

	public void onAdClosed() {
		BaseFragmentActivity.logWarn("Interstitial Closed");
		if (val$listener != null)
			val$listener.onAdClosed();
		this$0.hideLoader();
	}

	public void onAdFailedToLoad(int i) {
		if (System.currentTimeMillis() - this$0.ads_start_time < this$0.def_timeout) {
			this$0.interstitial_done = true;
			BaseFragmentActivity
					.logWarn((new
							StringBuilder()).append("Interstitial Failed To Load ErrocCode:").append(i).toString());
			if (val$listener != null)
				val$listener.onAdFailedToLoad(i);
			this$0.hideLoader();
		}
	}

	public void onAdLeftApplication() {
		BaseFragmentActivity.logWarn("Interstitial Left Application");
		if (val$listener != null)
			val$listener.onAdLeftApplication();
		this$0.hideLoader();
	}

	public void onAdLoaded() {
		this$0.interstitial_done = true;
		if (System.currentTimeMillis() - this$0.ads_start_time < this$0.def_timeout) {
			// Only this branch shows the ad, and it does not call hideLoader; onAdClosed or
			// onAdLeftApplication call it later.
			this$0.interstitial.show();
			if (val$listener != null)
				val$listener.onAdLoaded();
		} else {
			Log.w("Ads Failed", (new
					StringBuilder()).append("timeout: ").append(this$0.def_timeout).toString());
			// The late-load path reuses onAdFailedToLoad with 7864, which applies its own window
			// check.
			onAdFailedToLoad(7864);
		}
	}
}
