package com.jalrerex.bwished.friends;

import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.MenuItem.OnMenuItemClickListener;

/** Refresh menu listener class which is created when the refresh menu option is clicked, will initialize the thread
 	that checks for Internet access */
final class RefreshMenuListener implements OnMenuItemClickListener {
	
	final FriendListFragment fragment;
	
	// Constructor for the RefreshMenuListener, receives reference to current fragment
	RefreshMenuListener (FriendListFragment f) {
		fragment = f;
	}
	
	@Override
	public final boolean onMenuItemClick(MenuItem item) {
		// The flag stops a second check thread from starting. RefreshCheckThread clears it when
		// offline, and RefreshReceiver clears it when the broadcast arrives.
		if (!fragment.refreshing) {
			fragment.refreshing = true;
			new RefreshCheckThread(this).start();
		}

		return false;
	}
}
