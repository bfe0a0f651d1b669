package com.jalrerex.bwished;

import android.content.ContentValues;
import android.database.SQLException;

/**
 * Inserts one pendingpoststable row built from PendingPostData, off the caller's thread.
 */
final class PendingPostWriter extends Thread {
	private final PendingPostData postData;

	PendingPostWriter(final PendingPostData pendingpostdata) {
		this.postData = pendingpostdata;
	}

	public final void run() {
		final ContentValues contentvalues = new ContentValues();
		contentvalues.put("uid", Long.valueOf(this.postData.uid));
		contentvalues.put("name", this.postData.name);
		contentvalues.put("month", Integer.valueOf(this.postData.month));
		contentvalues.put("day", Integer.valueOf(this.postData.day));
		contentvalues.put("hour", Integer.valueOf(this.postData.hour));
		contentvalues.put("min", Integer.valueOf(this.postData.min));
		contentvalues.put("message", this.postData.message);
		contentvalues.put("timeinms", Long.valueOf(this.postData.timeInMs));
		contentvalues.put("requestID", Integer.valueOf(this.postData.requestID));
		// insertOrThrow raises SQLException when the row cannot be inserted, for example on a
		// constraint violation. The exception is swallowed, so the post just has no row.
		try {
			Utility.pendingDb.insertOrThrow("pendingpoststable", null, contentvalues);
		} catch (SQLException localSQLException) {
			
		}
	}
}
