/*
 * Banner AdListener that keeps the activity's ads_loaded flag and exa view in step with ad events,
 * then forwards each event to the activity's optional adListener.
 */
package com.rennenia.applib.activity;

import android.view.View;

import com.google.android.gms.ads.AdListener;

class BaseFragmentActivity$20 extends AdListener {

	final BaseFragmentActivity this$0;

	BaseFragmentActivity$20(BaseFragmentActivity baseactivity) {
		super();
		this.this$0 = baseactivity;
	}

	public void onAdClosed() {
		if (this$0.adListener != null)
			this$0.adListener.onAdClosed();
		// Close, leave and open forward to adListener before super, while load and failure update
		// state and call super first.
		super.onAdClosed();
	}

	public void onAdFailedToLoad(int i) {
		// On failure ads_loaded goes false and exa is shown unless hideBannerOffline returns true;
		// on load ads_loaded goes true and exa is hidden, so exa and the banner alternate.
		this$0.ads_loaded = false;
		BaseFragmentActivity.logWarn((new
				StringBuilder()).append("FAILED TO LOAD ADS: ").append(i).toString());
		if (this$0.exa != null && !this$0.hideBannerOffline())
			this$0.exa.setVisibility(View.VISIBLE);
		super.onAdFailedToLoad(i);
		if (this$0.adListener != null)
			this$0.adListener.onAdFailedToLoad(i);
	}

	public void onAdLeftApplication() {
		if (this$0.adListener != null)
			this$0.adListener.onAdLeftApplication();
		super.onAdLeftApplication();
	}

	public void onAdLoaded() {
		this$0.ads_loaded = true;
		if (this$0.exa != null)
			this$0.exa.setVisibility(View.GONE);
		super.onAdLoaded();
		if (this$0.adListener != null)
			this$0.adListener.onAdLoaded();
	}

	public void onAdOpened() {
		if (this$0.adListener != null)
			this$0.adListener.onAdOpened();
		super.onAdOpened();
	}
}
