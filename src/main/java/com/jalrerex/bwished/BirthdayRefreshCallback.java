/*
 * Handles the response of a friends request and syncs it into Utility.bdayDb in one transaction.
 * It inserts each friend whose uid is not yet in the service's bdayUids and removes each stored
 * uid missing from the response. When any friend was new, it queues wakeful work for
 * FBPostWIService. In every case it then broadcasts DATABASEREFRESHED, releases the wake lock if
 * held and stops the service.
 */
package com.jalrerex.bwished;

import android.content.Context;
import android.content.Intent;

import com.commonsware.cwac.wakeful.WakefulIntentService;
import com.facebook.android.AsyncFacebookRunner.RequestListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class BirthdayRefreshCallback extends RequestListener {
	private RefreshService service;

	BirthdayRefreshCallback(final RefreshService service) {
		this.service = service;
	}

	@Override
	public final void onComplete(final String response) {
		boolean newBirthdays = false;
		// The service's database connection is set up before Utility.bdayDb is used below.
		this.service.connectWithDb();
		Utility.bdayDb.beginTransaction();
		try {
			final JSONArray friends = new JSONArray(response);
			// Sized to the array so index i holds friend i's uid; the removal loop below checks
			// stored uids against it.
			this.service.pendingUids = new long[friends.length()];
			for(int i = 0; i < friends.length(); ++i) {
				JSONObject friend = friends.getJSONObject(i);
				final String birthday = friend.getString("birthday_date");
				final long uid = friend.getLong("uid");
				this.service.pendingUids[i] = uid;
				if(!Utility.containsUid(this.service.bdayUids, uid)) {
					newBirthdays = true;
					// birthday_date is month/day, e.g. "3/14" gives month 3 and day 14; the
					// literal "null" stores -1, -1 with the flag false.
					final String[] monthAndDay = birthday.split("/");
					if(!birthday.equals("null")) {
						Utility.insertBirthday(uid, friend.getString("name"), Integer.parseInt(monthAndDay[0]),
								Integer.parseInt(monthAndDay[1]), true);
					} else {
						Utility.insertBirthday(uid, friend.getString("name"), -1, -1, false);
					}
				}
			}

			// Drop stored birthdays that are no longer in the fetched list
			for(long storedUid : this.service.bdayUids) {
				if(!Utility.containsUid(this.service.pendingUids, storedUid)) {
					Utility.removeBirthday(storedUid);
				}
			}

			// Reached only when parsing succeeded; after a JSONException the transaction stays
			// unmarked, so endTransaction rolls back every insert and removal.
			Utility.bdayDb.setTransactionSuccessful();
		} catch(JSONException e) {
			e.printStackTrace();
		} finally {
			Utility.bdayDb.endTransaction();
			if(newBirthdays) {
				final Context context = this.service.getApplicationContext();
				Intent intent = new Intent(context, FBPostWIService.class);
				intent.putExtra("serviceID", 0);
				WakefulIntentService.sendWakefulWork(context, intent);
			}
		}
		this.service.finished = true;
		final Intent refreshed = new Intent();
		refreshed.setAction("com.jalrerex.bwished.intent.action.DATABASEREFRESHED");
		refreshed.addCategory(Intent.CATEGORY_DEFAULT);
		this.service.sendBroadcast(refreshed);
		if(this.service.manualRefresh) {
			this.service.stopForeground(true);
		}	
		if(this.service.wakeLock.isHeld()) {
			this.service.wakeLock.release();
		}	
		this.service.stopSelf(this.service.startId);
	}
}
