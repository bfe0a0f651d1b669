/*
 * SimpleCursorAdapter for two row layouts: past post rows use PastPostViewBinder, pending post
 * rows use a PendingPostsViewBinder tied to the given fragment.
 */
package com.jalrerex.bwished.friends;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

import com.jalrerex.bwished.R;

final class PastPostsAdapter extends SimpleCursorAdapter {
	public PastPostsAdapter(final Context context, final Cursor cursor, final String[] from, final int[] to) {
		super(context, R.layout.pastposts_item, cursor, from, to);
		setViewBinder(new PastPostViewBinder());
	}

	/**
	 * Passing a PendingPostsFragment first selects this constructor and the pendingposts_item
	 * layout.
	 */
	public PastPostsAdapter(final PendingPostsFragment frag, final Context context, final Cursor cursor, final String[] from, final int[] to) {
		super(context, R.layout.pendingposts_item, cursor, from, to);
		setViewBinder(new PendingPostsViewBinder(frag));
	}
}
