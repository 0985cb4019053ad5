/*
 * Payment listener for the Samsung ad-block purchase.
 */
package com.rennenia.applib.activity;

import com.rennenia.applib.logic.Settings;
import com.sec.android.iap.lib.listener.OnPaymentListener;
import com.sec.android.iap.lib.vo.ErrorVo;
import com.sec.android.iap.lib.vo.PurchaseVo;

class BaseFragmentActivity$18 implements OnPaymentListener {

	final BaseFragmentActivity this$0;

	BaseFragmentActivity$18(BaseFragmentActivity baseactivity) {
		super();
		this.this$0 = baseactivity;
	}

	public void onPayment(ErrorVo errorvo, PurchaseVo purchasevo) {
		// Only error code 0 counts as success: it stores the ad-block flag and rebuilds the
		// banner, while any other code leaves settings untouched.
		if (errorvo.getErrorCode() == 0) {
			Settings.setAdBlocked(this$0.getApplicationContext(), true);
			this$0.initAdBanner();
		}
	}
}
