/*
 * Vendimob splash-screen listener that enforces the activity's interstitial timeout: a load or
 * error counts only if it arrives within def_timeout ms of ads_start_time.
 */
package com.rennenia.applib.activity;

import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.vendimob.adsdk.splashscreen.VendimobError;
import com.vendimob.adsdk.splashscreen.VendimobSplashScreen;
import com.vendimob.adsdk.splashscreen.VendimobSplashScreenListener;

class BaseFragmentActivity$23 implements VendimobSplashScreenListener {

	final BaseFragmentActivity this$0;
	final AdListener val$listener;

	BaseFragmentActivity$23(BaseFragmentActivity baseactivity, AdListener adlistener) {
		super();
		this.this$0 = baseactivity;
		val$listener = adlistener;
	}

	public void onLoadRequestComplete(VendimobSplashScreen vendimobsplashscreen) {
		// interstitial_done is set before the timeout check, so even a late load stops the
		// BaseFragmentActivity$21 runnable from reporting its own failure.
		this$0.interstitial_done = true;
		// Example: with def_timeout 5000 and ads_start_time T, a load at T+4000 is shown and
		// reported as loaded, while one at T+6000 is not shown and 7864 is reported instead.
		if (System.currentTimeMillis() - this$0.ads_start_time < this$0.def_timeout) {
			vendimobsplashscreen.show();
			if (val$listener != null)
				val$listener.onAdLoaded();
			this$0.hideLoader();
		} else {
			Log.w("Ads Failed", (new
					StringBuilder()).append("timeout: ").append(this$0.def_timeout).toString());
			if (val$listener != null)
				val$listener.onAdFailedToLoad(7864);
			this$0.hideLoader();
		}
	}

	public void onLoadRequestError(VendimobSplashScreen vendimobsplashscreen, VendimobError vendimoberror) {
		// Errors after the window are dropped with no log, listener call or hideLoader; errors
		// within it report 5555 and leave interstitial_done unchanged.
		if (System.currentTimeMillis() - this$0.ads_start_time < this$0.def_timeout) {
			BaseFragmentActivity
					.logWarn((new
							StringBuilder()).append("Interstitial Failed To Load ErrocCode:").append(vendimoberror.name
							()).toString());
			if (val$listener != null)
				val$listener.onAdFailedToLoad(5555);
			this$0.hideLoader();
		}
	}
}
