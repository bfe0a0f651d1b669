package com.jalrerex.bwished.friends;

import android.content.Context;
import android.support.v4.widget.SimpleCursorAdapter;

import com.jalrerex.bwished.R;

/** Friend list adapter, the SimpleCursorAdapter used for
 *  mapping the view elements to the FriendViewBinder for the list view. */
final class FriendListAdapter extends SimpleCursorAdapter {

	// Constructor for the FriendListAdapter
	public FriendListAdapter(FriendListFragment f, 
			Context context, String[] from, int[] to) {
		// Flags 0 registers no content observer, so rows change only when the loader delivers a
		// new cursor.
		super(context, R.layout.friend_item, null, from, to, 0);
		setViewBinder(new FriendViewBinder(f));
	}
}
