/*
 * Samsung IAP bind listener that requests the item inbox for the ad-block group while purchases
 * are not yet marked restored, and hands the result to the nested listener.
 */
package com.rennenia.applib.activity;

import com.rennenia.applib.logic.Settings;
import com.sec.android.iap.lib.listener.OnIapBindListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class BaseFragmentActivity$17 implements OnIapBindListener {

	final BaseFragmentActivity this$0;

	BaseFragmentActivity$17(BaseFragmentActivity baseactivity) {
		super();
		this.this$0 = baseactivity;
	}

	/**
	 * The bind result code i is not checked.
	 */
	public void onBindIapFinished(int i) {
		if (!Settings.arePurchasesRestored(this$0.getApplicationContext())) {
			String s = this$0.getSamsungAdblockGroupID();
			// The query range ends at today's date formatted yyyyMMdd in the default locale and
			// starts at a fixed string in the same format; the numbers 1 and 15 are passed
			// alongside.
			java.text.SimpleDateFormat simpledateformat = new SimpleDateFormat(
					"yyyyMMdd", Locale.getDefault());
			Date date = new Date();
			String s1 = "20130101";
			String s2 = simpledateformat.format(date);
			this$0.mIapHelper.getItemInboxList(s, 1, 15, s1, s2,
					new BaseFragmentActivity$17$1(this));
		}
	}
}
