package com.jalrerex.bwished;

import android.content.Context;
import android.content.Intent;

import com.commonsware.cwac.wakeful.WakefulIntentService;
import com.request.callback.RequestListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the fetched birthday list in one transaction: inserts uids not stored yet, removes
 * stored uids missing from the response, then ends this service run.
 */
final class BirthdayRefreshCallback extends RequestListener {
	private RefreshService service;

	BirthdayRefreshCallback(final RefreshService service) {
		this.service = service;
	}

	@Override
	public final void onComplete(final String s) {
		boolean bool = false;
		this.service.connectWithDb();
		Utility.bdayDb.beginTransaction();
		try {
			final JSONArray jsonarray = new JSONArray(s);
			// Rebuilt with one slot per fetched entry, so the removal pass below checks stored
			// uids against this response only.
			this.service.pendingUids = new long[jsonarray.length()];
			bool = false;
			for(int i = 0; i < jsonarray.length(); ++i) {
				JSONObject jsonobject = jsonarray.getJSONObject(i);
				final String s1 = jsonobject.getString("birthday_date");
				final long l = jsonobject.getLong("uid");
				this.service.pendingUids[i] = l;
				boolean flag = Utility.containsUid(this.service.bdayUids, l);
				if(!flag) {
					// Set once any new uid is inserted; it decides whether posting work is queued
					// after the transaction.
					bool = true;
					final String as[] = s1.split("/");
					// A birthday_date of the literal text "null" is stored as -1, -1 and false.
					// Otherwise the first two "/" fields are parsed, so "06/15" passes 6 and 15.
					if(!s1.equals("null")) {
						final String s2 = jsonobject.getString("name");
						final int j2 = Integer.parseInt(as[0]);
						final int k2 = Integer.parseInt(as[1]);
						Utility.insertBirthday(l, s2, j2, k2, true);
					} else {
						final String s3 = jsonobject.getString("name");
						Utility.insertBirthday(l, s3, -1, -1, false);
					}
				}
			}

			// Drop stored birthdays that are no longer in the fetched list
			final long[] l2 = this.service.bdayUids;
			final int i2 = l2.length;
			for(int j1 = 0; j1 < i2; ++j1) {
				long l1 = l2[j1];
				boolean flag3 = Utility.containsUid(this.service.pendingUids, l1);
				if(!flag3) {
					Utility.removeBirthday(l1);
				}
			}

			// Only reached when every entry parsed. After a JSONException the transaction ends
			// unmarked, so none of its inserts or removals are kept.
			Utility.bdayDb.setTransactionSuccessful();
		} catch(JSONException jsonexception) {
			jsonexception.printStackTrace();
		} finally {
			Utility.bdayDb.endTransaction();
			if(bool) {
				final Context context = this.service.getApplicationContext();
				Intent intent = new Intent(context, FBPostWIService.class);
				intent.putExtra("serviceID", 0);
				WakefulIntentService.sendWakefulWork(context, intent);
			} else {
				this.service.manualRefresh.booleanValue();
			}
		}
		this.service.finished = true;
		// The broadcast, foreground stop, wake lock release and stopSelf run after both a
		// successful parse and a JSONException.
		final Intent intent1 = new Intent();
		intent1.setAction("com.jalrerex.bwished.intent.action.DATABASEREFRESHED");
		intent1.addCategory("android.intent.category.DEFAULT");
		this.service.sendBroadcast(intent1);
		if(this.service.manualRefresh.booleanValue()) {
			this.service.stopForeground(true);
		}	
		if(this.service.wakeLock.isHeld()) {
			this.service.wakeLock.release();
		}	
		// stopSelf(startId) stops the service only if no newer start request has arrived since
		// this one.
		this.service.stopSelf(this.service.startId);
	}

	/**
	 * byte0 is ignored; this constructor delegates to the one-argument one.
	 */
	BirthdayRefreshCallback(final RefreshService refreshservice, final byte byte0) {
		this(refreshservice);
	}
}
