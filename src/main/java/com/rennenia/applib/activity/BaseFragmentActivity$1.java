/*
 * Runnable that calls loadFrontApps4YouDialog(false) and then appLibOnCreate on the owning
 * activity, in that order.
 */
package com.rennenia.applib.activity;

class BaseFragmentActivity$1 implements Runnable {

	final BaseFragmentActivity this$0;

	BaseFragmentActivity$1(BaseFragmentActivity baseactivity) {
		super();
		this.this$0 = baseactivity;
	}

	public void run() {
		this$0.loadFrontApps4YouDialog(false);
		this$0.appLibOnCreate();
	}
}
