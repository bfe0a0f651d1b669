package com.jalrerex.bwished.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalrerex.bwished.Utility;

/**
 * Receives the database refresh broadcast after a login.
 */
final class LoginReceiver extends BroadcastReceiver {

	/**
	 * Contains a reference to the object which listens for login.
	 */
	private LoginSessionListener loginCallback;

	LoginReceiver(LoginSessionListener loginCallback) {

		this.loginCallback = loginCallback;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {

		// Both are handled later on the main looper, in order: 1 unregisters this receiver, then 0
		// dismisses the wait dialog.
		loginCallback.activity.messageHandler.sendEmptyMessage(1);
		loginCallback.activity.messageHandler.sendEmptyMessage(0);

		// launch the bwished main layout
		if (!Utility.firstTime) {
			Intent i = new Intent(loginCallback.activity
					.getApplicationContext(),
					NewBWishedTabbedActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			loginCallback.activity.startActivity(i);
			loginCallback.activity.finish();
		}
	}
}
