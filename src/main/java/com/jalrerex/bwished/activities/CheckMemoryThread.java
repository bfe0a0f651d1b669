package com.jalrerex.bwished.activities;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.jalrerex.bwished.R;
import com.jalrerex.bwished.Utility;

/**
 * Runs off the main thread. The preference edit is synchronized on Utility.prefs, and the UI is
 * reached only through messageHandler.
 */
final class CheckMemoryThread extends Thread {

	/**
	 * Contains a reference to the currently created LoginSessionlistener.
	 */
	private LoginSessionListener loginCallback;

	CheckMemoryThread(LoginSessionListener loginCallback) {

		this.loginCallback = loginCallback;
	}

	@Override
	public final void run() {

		if (Utility.prefs == null)
			Utility.prefs = PreferenceManager
					.getDefaultSharedPreferences(loginCallback.activity);

		synchronized (Utility.prefs) {
			// disable image loading if the user's device can't take it
			if (Runtime.getRuntime().maxMemory() < 24117248L) {

				SharedPreferences.Editor editor = Utility.prefs.edit();
				editor.putBoolean(
						loginCallback.activity
								.getString(R.string.loadImages), false);

				// The commit happens before message 3, so the warning only appears once the
				// setting is saved.
				editor.commit();

				// let the user know that images are disabled
				loginCallback.activity.messageHandler.sendEmptyMessage(3);
			}
		}
	}
}
