package com.jalrerex.bwished.friends;

import android.view.View;
import android.view.View.OnClickListener;

/** Listener for the Cancel button that dismisses the custom message dialog. */
final class DismissListener implements OnClickListener {

	/** When the user clicks the Cancel button, the dismiss handler will be called */
	@Override
	public final void onClick(View v) {
		// Message 1 is the same dismissal path used by saving and by onStop.
		FriendListFragment.uiHandler.sendEmptyMessage(1);
	}
}
