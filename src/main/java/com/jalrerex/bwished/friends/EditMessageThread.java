/*
 * Off the UI thread, writes a new message text into every pendingpoststable row with the given
 * uid. It then re-arms that post's alarm so the broadcast carries the new text. The stored fire
 * time and original day are read back so the alarm keeps its schedule. Last, it refreshes the list
 * through the fragment's reload.
 */
package com.jalrerex.bwished.friends;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.jalrerex.bwished.AlarmReceiver;
import com.jalrerex.bwished.Utility;

final class EditMessageThread extends Thread {
	
	private final String message;
	private final long uid;
	private final String name;
	private final int requestId;
	private EditClickListener listener;

	EditMessageThread(EditClickListener listener, String message, 
			long uid, String name, int requestId) {
		this.listener = listener;
		this.message = message;
		this.uid = uid;
		this.name = name;
		this.requestId = requestId;
	}

	@Override
	public final void run() {

		ContentValues values = new ContentValues();
		values.put("message", message);
		Utility.pendingDb.update("pendingpoststable", values, "uid=" + uid, null);
		
		// Reads the stored fire time (column 0) and original day (column 1); the steps below
		// expect a row for this uid to exist.
		Cursor cursor = Utility.pendingDb.query("pendingpoststable", new String[]{"timeinms", "day"}, 
				"uid=" + uid, null, null, null, null);
		
		cursor.moveToFirst();

		Intent intent = new Intent(listener.fragment.getSherlockActivity().getApplicationContext(), AlarmReceiver.class);
		Bundle bundle = new Bundle();
		// The extras use the same keys as in RescheduleThread and PostNowThread: uid as a string,
		// serviceID 1, msg, name and origday.
		bundle.putString("uid", Long.toString(uid));
		bundle.putInt("serviceID", 1);
		bundle.putString("msg", message);
		bundle.putString("name", name);
		bundle.putInt("origday", cursor.getInt(1));
		intent.putExtras(bundle);
		intent.setData(Uri.parse("bwished://"+uid));
		// Same request code and data as cancelAlarm uses, so the alarm can still be cancelled; that
		// matches the alarm's existing PendingIntent, whose extras are replaced with the new text.
		PendingIntent pIntent = PendingIntent.getBroadcast(listener.fragment.getSherlockActivity().getApplicationContext(), 
				requestId, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

		// Same fire time as before; only the delivered extras change.
		listener.fragment.alarmManager.set(AlarmManager.RTC_WAKEUP, 
				cursor.getLong(0), pIntent);
		
		cursor.close();
		
		// Reload runs a fresh query, whose handler message swaps the cursor and dismisses the edit
		// dialog held in fragment.dialog.
		listener.fragment.reload();
		
		Utility.loadPendingPosts(true, listener.fragment.getActivity().getApplicationContext());
		
	}
}
