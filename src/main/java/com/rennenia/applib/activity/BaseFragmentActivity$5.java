package com.rennenia.applib.activity;

class BaseFragmentActivity$5 implements Runnable {

	final BaseFragmentActivity this$0;

	BaseFragmentActivity$5(BaseFragmentActivity baseactivity) {
		super();
		this.this$0 = baseactivity;
	}

	public void run() {
		this$0.activityContent.setVisibility(0);
		this$0.back_enabled = true;
	}
}
