/*
 * Queries saved messages (_id, msg, ordered by _id) off the UI thread into the fragment's cursor,
 * then posts code 0 so the handler applies it.
 */
package com.jalrerex.bwished.friends;

import com.jalrerex.bwished.Utility;

final class LoadMessagesThread extends Thread {

	private MessageListFragment fragment;
	
	LoadMessagesThread(MessageListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void run() {
		
		fragment.cursor = Utility.excludeDb.query("bdaymsgs"
				, new String[]{"_id", "msg"}, null, null, 
				null, null, "_id");
		MessageListFragment.handler.sendEmptyMessage(0);
	}
}
