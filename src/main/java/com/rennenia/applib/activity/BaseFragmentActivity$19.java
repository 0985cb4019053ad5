/*
 * Click listener whose action depends on ads_loaded: with no ad loaded it opens getMarketUri in a
 * viewer when online or shows the offline alert, and with an ad loaded it acts only when offline.
 */
package com.rennenia.applib.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.rennenia.applib.logic.Settings;

class BaseFragmentActivity$19 implements android.view.View.OnClickListener {

	final BaseFragmentActivity this$0;

	BaseFragmentActivity$19(BaseFragmentActivity baseactivity) {
		super();
		this.this$0 = baseactivity;
	}

	public void onClick(View view) {
		if (!this$0.ads_loaded) {
			if (!Settings.isOnline(this$0.getApplicationContext()))
				Settings.showAlertOffline(this$0);
			else {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(this$0.getMarketUri()));
				this$0.startActivity(intent);
			}
		} else if (!Settings.isOnline(this$0.getApplicationContext())) {
			// The offline case with an ad loaded also clears stop_sound before alerting.
			this$0.stop_sound = false;
			Settings.showAlertOffline(this$0);
		}
	}
}
