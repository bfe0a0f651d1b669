/*
 * Deletes every past post, re-queries the now empty table into the fragment's cursor and sends
 * message 0 so the handler swaps that cursor into the adapter.
 */
package com.jalrerex.bwished.friends;

import com.jalrerex.bwished.Utility;

final class ClearPastPostsThread extends Thread {
	private PastPostsFragment fragment;

	ClearPastPostsThread(final PastPostsFragment frag) {
		this.fragment = frag;
	}

	public final void run() {
		Utility.pendingDb.delete("pastpoststable", null, null);
		this.fragment.cursor = Utility.pendingDb.query("pastpoststable", new String[] {
				"_id", "name", "datestr",
				"wassuccesful" }, null, null, null, null,
				"_id DESC");
		// Handling this message also dismisses the progress dialog opened by clearAndReload.
		PastPostsFragment.handler.sendEmptyMessage(0);
	}
}
