/*
 * Runnable that runs appLibOnCreate on the owning activity, without the front-apps dialog load
 * done by BaseFragmentActivity$1.
 */
package com.rennenia.applib.activity;

class BaseFragmentActivity$4 implements Runnable {

	final BaseFragmentActivity this$0;

	BaseFragmentActivity$4(BaseFragmentActivity baseactivity) {
		super();
		this.this$0 = baseactivity;
	}

	public void run() {
		this$0.appLibOnCreate();
	}
}
