/*
 * On click, sends code 1 so the message list handler dismisses the fragment's dialog.
 */
package com.jalrerex.bwished.friends;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {

	CancelClickListener() {
		super();
	}

	@Override
	public final void onClick(View v) {
	 	MessageListFragment.handler.sendEmptyMessage(1);
	}
}
