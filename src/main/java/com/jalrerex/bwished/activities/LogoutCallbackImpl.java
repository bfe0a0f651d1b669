/*
 * Updates the settings screen while a Facebook logout runs. At the start it shows a logging-out
 * text and starts a sync thread; at the finish it hides the user text, picture and login button
 * and shows the login message.
 */
package com.jalrerex.bwished.activities;

import android.view.View;
import android.widget.TextView;

import com.jalrerex.bwished.R;
import com.jalrerex.bwished.Utility;
import com.jalrerex.bwished.fb.FacebookCallback;

public final class LogoutCallbackImpl implements FacebookCallback {
	
	private PreferenceActivity activity;
	
	/**
	 * Initializes callback implementation with the passed in PreferenceActivity
	 * 
	 * @param listener The PreferenceActivity which shall be called back
	 */
	public LogoutCallbackImpl(PreferenceActivity listener) {
		activity = listener;
	}

	@Override
	public final void onLogoutBegin() {
		activity.settingsText.setText(activity.getString(R.string.LoggingOut));
		Utility.startSyncThread();
	}

	@Override
	public final void onLogoutFinish() {
		activity.settingsText.setVisibility(View.GONE);
		activity.userPicture.setImageBitmap(null);
		activity.userPicture.setVisibility(View.GONE);
		activity.loginButton.setVisibility(View.GONE);
		TextView loginText = (TextView)activity.findViewById(R.id.settings_loginmessage);
		loginText.setVisibility(View.VISIBLE);
		// Message 1 goes to the tabbed activity's static handler, and any exception from that send
		// is swallowed so the screen changes above still stand.
		try {
			NewBWishedTabbedActivity.messageHandler.sendEmptyMessage(1);
		} catch (Exception e) {
		}
	}
}
