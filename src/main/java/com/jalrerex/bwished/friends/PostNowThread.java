/*
 * Posts one pending wish immediately instead of waiting for its alarm. It cancels the alarm,
 * deletes rows for the uid from pastpoststable and refreshes the list. It then hands the post to
 * FBPostWIService through WakefulIntentService, which keeps the device awake until the service has
 * run.
 */
package com.jalrerex.bwished.friends;

import android.content.Intent;
import android.os.Bundle;

import com.jalrerex.bwished.FBPostWIService;
import com.jalrerex.bwished.Utility;
import com.commonsware.cwac.wakeful.WakefulIntentService;

final class PostNowThread extends Thread {
	
	private PendingPostsFragment fragment;
	private final long uid;
	private final int requestId;
	private final String msg,name;
	
	PostNowThread(PendingPostsFragment fragment, long uid, int requestId,
			String msg, String name) {
		this.fragment = fragment;
		this.uid = uid;
		this.requestId = requestId;
		this.msg = msg;
		this.name = name;
	}

	@Override
	public final void run() {
		fragment.cancelAlarm(uid, requestId);
		Utility.pendingDb.delete("pastpoststable", "uid=" + uid, null);
		
		fragment.reload();
		
		Intent service = new Intent(fragment.getSherlockActivity().getApplicationContext(), FBPostWIService.class);
		
		// Same extra keys as the alarm broadcast; origday is today's date of month from the
		// fragment's date.
		Bundle serviceBundle = new Bundle();
		serviceBundle.putString("uid", Long.toString(uid));
		serviceBundle.putInt("serviceID", 1);
		serviceBundle.putString("msg", msg);
		serviceBundle.putString("name", name);
		serviceBundle.putInt("origday", fragment.date.getDate());
		
		service.putExtras(serviceBundle);
		
		WakefulIntentService.sendWakefulWork(fragment.getSherlockActivity().getApplicationContext(), service);
	}

}
