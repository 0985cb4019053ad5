/*
 * Runnable that, when feature bit 64 is set and the app type is below 2, runs updateA4U at most
 * once per UpdateDelay window while online, then separately decides whether to generate
 * recommendations.
 */
package com.rennenia.applib.activity;

import android.content.SharedPreferences;

import com.rennenia.applib.logic.Settings;

class BaseFragmentActivity$13 implements Runnable {

	final BaseFragmentActivity this$0;

	BaseFragmentActivity$13(BaseFragmentActivity baseactivity) {
		super();
		this.this$0 = baseactivity;
	}

	public void run() {
		if (this$0.isFeatureEnabled(64)) {
			if (this$0.getAppType() < 2) {
				long a4uUptime = Settings.getPrefs(this$0).getLong("a4uUptime",
						0L);
				// Example: with the default UpdateDelay of 8,640,000 ms (2.4 hours), a run stamped
				// at time T blocks updates until after T + 8,640,000; a missing a4uUptime reads as
				// 0, so the first check passes whenever online.
				if (System.currentTimeMillis() - a4uUptime > this$0.getPrefs()
						.getLong("UpdateDelay", 8640000L)
						&& this$0.isOnline()) {
					this$0.updateA4U();
					SharedPreferences.Editor editor = Settings
							.getPrefs(this$0).edit();
					// The timestamp is written only after updateA4U has been called, and apply()
					// saves it asynchronously.
					editor.putLong("a4uUptime", System.currentTimeMillis());
					editor.apply();
				}
			}
		}
		// This check does not depend on the update branch above; generateRecom runs whenever all
		// three conditions hold.
		if (this$0.isAutoRecomEnabled() && this$0.isOnline()
				&& this$0.shouldGenerateRecom())
			this$0.generateRecom();
	}
}
