/*
 * Runnable that picks the interstitial network from getInterstitialProvider: provider code "VM"
 * goes to onVendimobInerstitial, any other code to onAdMobInterstitial, both with the provider's
 * pubid and the captured listener.
 */
package com.rennenia.applib.activity;

import com.rennenia.applib.a4u.AdProvider;
import com.google.android.gms.ads.AdListener;

class BaseFragmentActivity$22 implements Runnable {

	final BaseFragmentActivity this$0;
	final AdListener val$listener;

	BaseFragmentActivity$22(BaseFragmentActivity baseactivity, AdListener adlistener) {
		super();
		this.this$0 = baseactivity;
		val$listener = adlistener;
	}

	public void run() {
		AdProvider adprovider = this$0.getInterstitialProvider();
		if (adprovider.prov.equals("VM"))
			this$0.onVendimobInerstitial(adprovider.pubid, val$listener);
		else
			this$0.onAdMobInterstitial(adprovider.pubid, val$listener);
	}
}
