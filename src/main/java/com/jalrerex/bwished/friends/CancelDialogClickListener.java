/*
 * On click, sends code 1; the pending posts handler then dismisses the fragment's dialog.
 */
package com.jalrerex.bwished.friends;

import android.view.View;

final class CancelDialogClickListener implements View.OnClickListener {
	
	CancelDialogClickListener() {
		super();
	}

	@Override
	public final void onClick(View v) {
		PendingPostsFragment.handler.sendEmptyMessage(1);		
	}
}
