/*
 * Animation listener that continues startup with checkA4UandRecom when the animation ends; start
 * and repeat events do nothing.
 */
package com.rennenia.applib.activity;

import android.view.animation.Animation;

class BaseFragmentActivity$3 implements Animation.AnimationListener {

	final BaseFragmentActivity this$0;

	BaseFragmentActivity$3(BaseFragmentActivity baseactivity) {
		super();
		this.this$0 = baseactivity;
	}

	public void onAnimationEnd(Animation animation) {
		this$0.checkA4UandRecom();
	}

	public void onAnimationRepeat(Animation animation) {
	}

	public void onAnimationStart(Animation animation) {
	}
}
