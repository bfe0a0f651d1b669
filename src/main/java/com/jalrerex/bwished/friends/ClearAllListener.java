package com.jalrerex.bwished.friends;

import android.content.ContentValues;

import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.MenuItem.OnMenuItemClickListener;

/** A listener used to handle when the user clicks the 'Clear All' menu option on the friends list */
final class ClearAllListener implements OnMenuItemClickListener {
	
	private FriendListFragment fragment;
	
	// Constructor for the ClearAllListener, receives reference to current fragment
	ClearAllListener (FriendListFragment f) {
		fragment = f;
	}
	
	@Override
	public final boolean onMenuItemClick(MenuItem item) {
		ContentValues clearAll = new ContentValues();
		clearAll.put("bwishenabled", 0);
		// No selection or arguments are passed, so unlike the per-row "_id = ?" calls this is not
		// limited to one friend. Returning false leaves the click unconsumed.
		fragment.friendsDb.update("bdayinclude", clearAll, null, null);
		return false;
	}

}
