/*
 * Queries pastpoststable newest first into the fragment's cursor and sends message 4 so the
 * handler builds the adapter around it.
 */
package com.jalrerex.bwished.friends;

import com.jalrerex.bwished.Utility;

final class QueryPastPostsThread extends Thread {
	private PastPostsFragment fragment;

	QueryPastPostsThread(final PastPostsFragment frag) {
		this.fragment = frag;
	}

	public final void run() {
		this.fragment.cursor = Utility.pendingDb.query("pastpoststable", new String[] { "_id",
			"name", "datestr", "wassuccesful", "uid", "message"}, null, null, null,
				null, "_id DESC");
		PastPostsFragment.handler.sendEmptyMessage(4);
	}
}
