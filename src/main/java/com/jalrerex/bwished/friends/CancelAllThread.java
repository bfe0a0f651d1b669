/*
 * Runs off the UI thread to cancel every pending post's alarm and delete all rows in
 * pendingpoststable. It then re-queries the empty table and posts code 0 to the fragment's
 * handler.
 */
package com.jalrerex.bwished.friends;

import android.database.Cursor;

import com.jalrerex.bwished.Utility;

final class  CancelAllThread extends Thread {
	private ClearConfirmListener confirmListener;

	CancelAllThread (ClearConfirmListener clearConfirmListener) {
		super();
		this.confirmListener = clearConfirmListener;
	}

	@Override
	public final void run(){
		
		Cursor dc = Utility.pendingDb.query("pendingpoststable", new String[]{
				"requestID", "uid"},null,null,null,null,null);
		
		// Column 1 is uid and column 0 is requestID, in projection order; the alarms are cancelled
		// before the delete because their ids come from these rows.
		while (dc.moveToNext()){
			confirmListener.fragment.cancelAlarm(dc.getLong(1), dc.getInt(0));
		}
		dc.close();
		Utility.pendingDb.delete("pendingpoststable", null, null);
		confirmListener.fragment.cursor = Utility.pendingDb.query("pendingpoststable", new String[]{
				"_id", "name", "day", "hour", "min", "message", "requestID", "uid", "timeinms"}, 
				null, null, null, null, "_id DESC");
		PendingPostsFragment.handler.sendEmptyMessage(0);
		
	}
}
