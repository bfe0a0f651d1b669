/*
 * Initial load of pending posts off the UI thread, newest _id first, into the fragment's cursor.
 * It posts code 4, so the handler builds the list adapter around this cursor.
 */
package com.jalrerex.bwished.friends;

import com.jalrerex.bwished.Utility;

final class LoadPostsThread extends Thread {
	
	private PendingPostsFragment fragment;
	
	LoadPostsThread(PendingPostsFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public final void run() {
		fragment.cursor = Utility.pendingDb
				.query("pendingpoststable", new String[]{
						"_id", "name", "day", "hour", "min", "message", "requestID", "uid", "timeinms"}, 
						null, null, null, null, "_id DESC");
		PendingPostsFragment.handler.sendEmptyMessage(4);
	}
}
