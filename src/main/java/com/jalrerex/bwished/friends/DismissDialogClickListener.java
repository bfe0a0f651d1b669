package com.jalrerex.bwished.friends;

import android.view.View;

final class DismissDialogClickListener implements View.OnClickListener {
	
	DismissDialogClickListener() {
		super();
	}

	@Override
	public final void onClick(View v) {
		// Message 1 makes MessageListHandler close the dialog without reloading.
		MessageListFragment.handler.sendEmptyMessage(1);
	}
}
