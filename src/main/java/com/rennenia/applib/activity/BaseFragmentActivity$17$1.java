/*
 * Inbox callback that restores the ad-block purchase: on error code 0 it scans the returned items
 * for the Samsung ad-block item ID, marks ads blocked and refreshes the banner on each match, then
 * records that purchases were restored.
 */
package com.rennenia.applib.activity;

import com.rennenia.applib.logic.Settings;
import com.sec.android.iap.lib.listener.OnGetInboxListener;
import com.sec.android.iap.lib.vo.ErrorVo;
import com.sec.android.iap.lib.vo.InboxVo;

import java.util.ArrayList;
import java.util.Iterator;

class BaseFragmentActivity$17$1 implements OnGetInboxListener {

	final BaseFragmentActivity$17 this$1;

	BaseFragmentActivity$17$1(BaseFragmentActivity$17 bindlistener) {
		super();
		this.this$1 = bindlistener;

	}

	public void onGetItemInbox(ErrorVo errorvo, ArrayList arraylist) {
		String s = this.this$1.this$0.getSamsungAdblockItemID();
		// On a nonzero error code nothing is saved, so the restored flag stays unset and the
		// enclosing bind listener queries the inbox again on its next bind.
		if (errorvo.getErrorCode() == 0) {
			Iterator iterator = arraylist.iterator();
			do {
				if (!iterator.hasNext())
					break;
				if (((InboxVo) iterator.next()).getItemId().equals(s)) {
					Settings.setAdBlocked(this.this$1.this$0
							.getApplicationContext(), true);
					this.this$1.this$0.initAdBanner();
				}
			} while (true);
			Settings.setPurchasesRestored(this.this$1.this$0
					.getApplicationContext(), true);
		}
	}
}
