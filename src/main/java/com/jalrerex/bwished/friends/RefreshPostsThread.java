/*
 * Re-runs the pending posts query off the UI thread and posts code 0. The handler then swaps the
 * cursor into the adapter that code 4 created earlier.
 */
package com.jalrerex.bwished.friends;

import com.jalrerex.bwished.Utility;

final class RefreshPostsThread extends Thread {
	
	private PendingPostsFragment fragment;

	RefreshPostsThread(PendingPostsFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public final void run() {
		fragment.cursor = Utility.pendingDb
				.query("pendingpoststable", new String[]{
						"_id", "name", "day", "hour", "min", "message", "requestID", "uid", "timeinms"}, 
						null, null, null, null, "_id DESC");
		PendingPostsFragment.handler.sendEmptyMessage(0);
	}


}
