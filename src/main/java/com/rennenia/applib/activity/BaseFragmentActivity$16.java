/*
 * Billing listener that ties the activity's billing helper to its UI and stored purchase flags.
 * onRequestSynchronousConnection shows a non-cancelable progress dialog in the shared pDialog
 * field and binds the billing service, and onFinishSynchronousConnection dismisses that dialog.
 * SKU details and purchase changes are matched against the ad-block, premium and premium-promo
 * SKUs from getBillingConfig and dispatched to the matching activity callback; a SKU matching none
 * of them is ignored.
 */
package com.rennenia.applib.activity;

import android.app.ProgressDialog;

import com.rennenia.applib.R;
import com.rennenia.applib.billing.BillingHelper.BillingListener;
import com.rennenia.applib.logic.AppLibTracker;
import com.rennenia.applib.logic.Settings;
import com.rennenia.applib.utils.SkuDetails;

class BaseFragmentActivity$16 implements BillingListener {

	final BaseFragmentActivity this$0;

	BaseFragmentActivity$16(BaseFragmentActivity baseactivity) {
		super();
		this.this$0 = baseactivity;
	}

	public void onFinishSynchronousConnection(boolean flag) {
		if (this$0.pDialog != null)
			this$0.pDialog.dismiss();
	}

	public void onObtainedSkuDetails(SkuDetails skudetails) {
		if (skudetails.getSku().equals(this$0.getBillingConfig().getAdBlockSKU()))
			this$0.obtainedRemoveAdsSkuDetails(skudetails);
		else if (skudetails.getSku().equals(
				this$0.getBillingConfig().getPremiumVersionSKU()))
			this$0.obtainedPremiumVersionSkuDetails(skudetails);
		else if (skudetails.getSku().equals(
				this$0.getBillingConfig().getPremiumVersionPromoSKU()))
			this$0.obtainedPremiumPromoVersionSkuDetails(skudetails);
	}

	public void onPurchaseStateChange(String s, boolean flag) {
		// For each SKU the stored flag is written first and initAdBanner runs whether flag is true
		// or false; the bought callback and tracking run only when flag is true.
		if (s.equals(this$0.getBillingConfig().getAdBlockSKU())) {
			Settings.setAdBlocked(this$0.getApplicationContext(), flag);
			this$0.initAdBanner();
			if (flag)
				this$0.adBlockBought();
		} else if (s.equals(this$0.getBillingConfig().getPremiumVersionSKU())) {
			Settings.setPremiumVersion(this$0.getApplicationContext(), flag);
			this$0.initAdBanner();
			if (flag) {
				this$0.premiumVersionBought();
				// The purchase event is sent to the tracker only when feature bit 2048 is enabled.
				if (this$0.isFeatureEnabled(2048))
					AppLibTracker.getInstance(this$0).send("Premium", "PAID",
							"purchased", 1L);
			}
		} else if (s.equals(this$0.getBillingConfig().getPremiumVersionPromoSKU())) {
			Settings.setPremiumVersionPromo(this$0.getApplicationContext(),
					flag);
			this$0.initAdBanner();
			if (flag) {
				this$0.premiumVersionPromoBought();
				if (this$0.isFeatureEnabled(2048))
					AppLibTracker.getInstance(this$0).send("Premium",
							"PAID_PROMO", "purchased", 1L);
			}
		}
	}

	public void onRequestSynchronousConnection() {
		this$0.pDialog = new ProgressDialog(this$0);
		this$0.pDialog.setMessage(this$0
				.getString(R.string.applib_alert_connecting_title));
		this$0.pDialog.setIndeterminate(false);
		this$0.pDialog.setCancelable(false);
		this$0.pDialog.show();
		// Offline, the dialog is canceled and no bind is attempted, so the progress dialog does
		// not stay up waiting for a connection.
		if (this$0.isOnline())
			this$0.billing_helper.bindService();
		else {
			this$0.pDialog.cancel();
			this$0.showAlertOffline();
		}
	}
}
