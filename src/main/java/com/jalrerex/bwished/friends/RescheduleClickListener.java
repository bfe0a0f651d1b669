/*
 * Confirm button of the reschedule time picker. It carries the post's values, captured when the
 * menu was opened, into a RescheduleThread.
 */
package com.jalrerex.bwished.friends;

import android.content.DialogInterface;

final class RescheduleClickListener implements DialogInterface.OnClickListener {

	/**
	 * Package-visible because RescheduleThread reads the picked hour and minute, and the list
	 * fragment, through it.
	 */
	TimePickerFragment fragment;
	
	/**
	 * Hour, minute and day are the current time when the menu was opened, not the post's stored
	 * time.
	 */
	private final long uid;	
	private final int hour;
	private final int minute;
	private final int day;
	private final String msg;
	private final String name;
	private final int requestId;
	
	RescheduleClickListener(TimePickerFragment fragment, long uid, int hour, 
			int minute, int day, String msg, String name, int requestId) {
		this.fragment = fragment;
		this.uid = uid;
		this.hour = hour;
		this.minute = minute;
		this.day = day;
		this.msg = msg;
		this.name = name;
		this.requestId = requestId;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		
		new RescheduleThread(this, uid, hour, minute, day, msg, name, requestId).start();
		
	}
}
