/*
 * Moves one pending post to a newly picked time. It stores the new hour, minute and fire time in
 * pendingpoststable, re-arms the alarm with the post's extras, and refreshes the list. If no row
 * exists for the uid, it only closes the cursor and changes nothing.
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

final class RescheduleThread extends Thread {

	private RescheduleClickListener listener;
	private final long uid;
	private final int hour;
	private final int minute;
	private final int day;
	private final String msg;
	private final String name;
	private final int requestId;
	
	RescheduleThread(RescheduleClickListener listener, long uid, int hour,
			int minute, int day, String msg, String name, int requestId){
		super();
		this.listener = listener;
		this.uid = uid;
		this.hour = hour;
		this.minute = minute;
		this.day = day;
		this.msg = msg;
		this.name = name;
		this.requestId = requestId;
	}

	@Override
	public final void run() {
		
		ContentValues values = new ContentValues();
		values.put("hour", listener.fragment.selectedHour);
		values.put("min", listener.fragment.selectedMinute);
		
		Cursor cursor = Utility.pendingDb
				.query("pendingpoststable", new String[]{"day"}, "uid=" + uid, null, null, null, null);
		
		long millis, newTimeInMillis;
		int origDay;
		
		if (cursor.moveToFirst()) {
			
			origDay = cursor.getInt(0);
			cursor.close();
			
			// The new fire time is now plus the difference between the picked time and the time
			// the picker opened at. For example, opening at 14:30 and picking 16:00 adds 2 ×
			// 3,600,000 − 30 × 60,000 = 5,400,000 ms.
			newTimeInMillis = listener.fragment.selectedHour - hour;
			newTimeInMillis = System.currentTimeMillis() + newTimeInMillis*3600000;
			newTimeInMillis = newTimeInMillis+ (listener.fragment.selectedMinute - minute)*60000;
			
			// If the stored day differs from the day captured when the menu opened, for example 15
			// against 14, one more day of 86,400,000 ms is added.
			if (origDay == day) 
				millis = 0;
			else 
				millis = 86400000;

			newTimeInMillis = newTimeInMillis + millis;
			
			values.put("timeinms", newTimeInMillis);
			Utility.pendingDb.update("pendingpoststable", values, "uid=" + uid, null);
			
			Intent intent = new Intent(listener.fragment.fragment.getSherlockActivity().getApplicationContext(), 
					AlarmReceiver.class);
			
			Bundle bundle = new Bundle();
			bundle.putString("uid", Long.toString(uid));
			bundle.putInt("serviceID", 1);
			bundle.putString("msg", msg);
			bundle.putString("name", name);
			bundle.putInt("origday", origDay);
			intent.putExtras(bundle);
			
			// a data URI per uid keeps each alarm's PendingIntent distinct
			intent.setData(Uri.parse("bwished://"+uid));
			
			// Same request code and data URI as cancelAlarm, so the new alarm can still be
			// cancelled; AlarmManager.set replaces an alarm whose PendingIntent matches.
			PendingIntent pIntent = PendingIntent.getBroadcast(listener.fragment.fragment
					.getSherlockActivity().getApplicationContext(), 
					requestId, intent, PendingIntent.FLAG_ONE_SHOT);
			
			/* sets the wakeup time */
			listener.fragment.fragment.alarmManager.set(AlarmManager.RTC_WAKEUP, 
					newTimeInMillis, pIntent);

			listener.fragment.fragment.reload();
			
			Utility.loadPendingPosts(true, listener.fragment.fragment.getActivity().getApplicationContext());
		} else
			cursor.close();
	}
}
