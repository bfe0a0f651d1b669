package com.jalrerex.bwished.activities;

import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.jalrerex.bwished.FBPostWIService;
import com.jalrerex.bwished.R;
import com.jalrerex.bwished.fb.SessionListener;
import com.commonsware.cwac.wakeful.WakefulIntentService;

/**
 * Runs when the session changes. It hides the controls, checks memory, waits for the refresh
 * broadcast and starts a refresh.
 */
public final class LoginSessionListener implements SessionListener {

	final LoginActivity activity;

	/**
	 * Constructs a new {@link LoginSessionListener} for the given activity.
	 * @param activity the login activity to update.
	 */
	public LoginSessionListener(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onSessionChanged() {
		activity.appRadioGroup.setVisibility(View.INVISIBLE);
		activity.loginButton.setVisibility(View.INVISIBLE);
		activity.statusText.setText(activity.getString(R.string.LoggedInPleaseWait));
		activity.loginReceiver = new LoginReceiver(this);

		CheckMemoryThread memoryThread = new CheckMemoryThread(this);
		memoryThread.start();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.jalrerex.bwished.intent.action.DATABASEREFRESHED");
		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

		// The receiver is registered before the refresh work is sent, so the DATABASEREFRESHED
		// broadcast cannot arrive unheard.
		activity.registerReceiver(activity.loginReceiver,
				intentFilter);
		// Message 4 shows the wait dialog. LoginReceiver later sends 0 to dismiss it.
		activity.messageHandler.sendEmptyMessage(4);

		// on a new login launch an automatic bwished refresh here
		Intent serviceIntent = new Intent(activity.getApplicationContext(),
				FBPostWIService.class);
		// serviceID 3 with manualrefreshboolean set to true requests the refresh for a new login.
		serviceIntent.putExtra("serviceID", 3);
		serviceIntent.putExtra("manualrefreshboolean", true);
		
		// start a new refresh attempt
		WakefulIntentService.sendWakefulWork(activity.getApplicationContext(), serviceIntent);
	}
}
