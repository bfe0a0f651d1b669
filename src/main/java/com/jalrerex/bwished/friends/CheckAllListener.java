package com.jalrerex.bwished.friends;

import android.content.ContentValues;

import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.MenuItem.OnMenuItemClickListener;

/** A listener used to handle when the user clicks the 'Check All' menu option on the friends list */
final class CheckAllListener implements OnMenuItemClickListener {
		
	private FriendListFragment fragment;
	
	// Constructor for the CheckAllListener, receives reference to current fragment
	CheckAllListener (FriendListFragment f) {
		fragment = f;
	}
	
	@Override
	public final boolean onMenuItemClick(MenuItem item) {
		ContentValues checkAll = new ContentValues();
		checkAll.put("bwishenabled", 1);
		// No selection or arguments are passed, so unlike the per-row "_id = ?" calls this is not
		// limited to one friend. Returning false leaves the click unconsumed.
		fragment.friendsDb.update("bdayinclude", checkAll, null, null);
		return false;
	}

}
