/*
 * Background thread that writes one PendingPostData as a new row of pendingpoststable in
 * Utility.pendingDb, one column per field.
 */
package com.jalrerex.bwished;

import android.content.ContentValues;
import android.database.SQLException;

final class PendingPostWriter extends Thread {
	private final PendingPostData postData;

	PendingPostWriter(final PendingPostData postData) {
		this.postData = postData;
	}

	public final void run() {
		final ContentValues values = new ContentValues();
		values.put("uid", this.postData.uid);
		values.put("name", this.postData.name);
		values.put("month", this.postData.month);
		values.put("day", this.postData.day);
		values.put("hour", this.postData.hour);
		values.put("min", this.postData.min);
		values.put("message", this.postData.message);
		values.put("timeinms", this.postData.timeInMs);
		values.put("requestID", this.postData.requestID);
		try {
			// insertOrThrow raises SQLException when the insert fails; it is caught and ignored,
			// so the thread ends normally either way.
			Utility.pendingDb.insertOrThrow("pendingpoststable", null, values);
		} catch (SQLException e) {
			
		}
	}
}
