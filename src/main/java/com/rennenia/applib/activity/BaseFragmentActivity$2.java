/*
 * Runnable that shows the front-apps dialog on the owning activity when run.
 */
package com.rennenia.applib.activity;

class BaseFragmentActivity$2 implements Runnable {

	final BaseFragmentActivity this$0;

	BaseFragmentActivity$2(BaseFragmentActivity baseactivity) {
		super();
		this.this$0 = baseactivity;
	}

	public void run() {
		this$0.showFrontApps4YouDialog();
	}
}
