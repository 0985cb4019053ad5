/*
 * Runnable that posts BaseFragmentActivity$6$1 with a 1000 ms delay on a new Handler bound to the
 * calling thread's looper, which that thread must have.
 */
package com.rennenia.applib.activity;

import android.os.Handler;

class BaseFragmentActivity$6 implements Runnable {

	final BaseFragmentActivity this$0;

	BaseFragmentActivity$6(BaseFragmentActivity baseactivity) {
		super();
		this.this$0 = baseactivity;
	}

	public void run() {
		Handler handler = new Handler();
		handler.postDelayed(new BaseFragmentActivity$6$1(this), 1000L);
	}
}
