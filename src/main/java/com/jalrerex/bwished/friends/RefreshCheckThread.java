package com.jalrerex.bwished.friends;

import com.jalrerex.bwished.Utility;

/** Thread that checks for an Internet connection before a manual refresh */
final class RefreshCheckThread extends Thread {
	
	// The listener used that creates this thread
	private RefreshMenuListener menuListener;

	// Constructor for the RefreshCheckThread, receives a reference to the listener that created it
	RefreshCheckThread (RefreshMenuListener l) {
		menuListener = l;
	}

	@Override
	public final void run() {
		// The connectivity check runs off the UI thread. Results go back through uiHandler: 5 asks
		// for confirmation, 4 shows the no-Internet dialog.
		if (Utility.isOnline(menuListener.fragment.getSherlockActivity())) {
			FriendListFragment.uiHandler.sendEmptyMessage(5);
		} else {
			FriendListFragment.uiHandler.sendEmptyMessage(4);
			menuListener.fragment.refreshing = false;
		}
	}
}
