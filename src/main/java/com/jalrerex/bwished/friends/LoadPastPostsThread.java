/*
 * Re-queries pastpoststable in ascending _id order into the fragment's cursor, then sends message
 * 0 so the handler swaps it into the existing adapter.
 */
package com.jalrerex.bwished.friends;

import com.jalrerex.bwished.Utility;

final class LoadPastPostsThread extends Thread {
	private PastPostsFragment fragment;

	LoadPastPostsThread(final PastPostsFragment frag) {
		this.fragment = frag;
	}

	public final void run() {
		// Column order is relied on by the fragment: 3 is wassuccesful, 4 uid, 5 message.
		this.fragment.cursor = Utility.pendingDb.query("pastpoststable", new String[] { "_id",
			"name", "datestr", "wassuccesful", "uid", "message"}, null, null, null,
				null, "_id");
		PastPostsFragment.handler.sendEmptyMessage(0);
	}
}
