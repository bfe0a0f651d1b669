package com.jalrerex.bwished.activities;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.jalrerex.bwished.AlarmReceiver;
import com.jalrerex.bwished.BWishedService;
import com.jalrerex.bwished.R;
import com.jalrerex.bwished.RefreshService;
import com.jalrerex.bwished.TimePreference;
import com.jalrerex.bwished.Utility;
import com.jalrerex.bwished.fb.FbSessionHelper;
import com.jalrerex.bwished.fb.LoginButton;
import com.jalrerex.bwished.friends.FriendListFragment;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Used to save the users preferences.
 */
@SuppressWarnings("deprecation")
public class PreferenceActivity extends com.actionbarsherlock.app.SherlockPreferenceActivity implements
		TimePicker.OnTimeChangedListener,
		SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Its title follows wishspec and its summary shows the stored wishtime.
	 */
	private TimePreference wishTimePreference;
	/**
	 * The loginbutton implementation.
	 */
	LoginButton loginButton;

	/**
	 * Used to set the wish alarms.
	 */
	private AlarmManager alarmManager;

	/**
	 * Used to display when logged in and when logged out.
	 */
	TextView settingsText;

	/**
	 * Used to handle status messages for this activity.
	 */
	static Handler settingsHandler;

	/**
	 * The user's profile picture.
	 */
	ImageView userPicture;

	/**
	 * To handle changes to alarm preferences.
	 */
	private boolean alarmPending = false;

	/**
	 * Set when a change needs every alarm cancelled. onPause then calls Utility.cancelAlarms.
	 */
	private boolean notifyPending = false;

	/**
	 * To handle changes to refresh preferences.
	 */
	private boolean refreshPending = false;

	/**
	 * To handle changes to image loading.
	 */
	private boolean imagesPending = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		setContentView(R.layout.settings);

		addPreferencesFromResource(R.xml.preferences);

		// settingsHandler is static, so each new instance replaces it.
		settingsHandler = new NoOpHandler();

		settingsText = (TextView) this.findViewById(R.id.settings_txt);
		userPicture = (ImageView) this.findViewById(R.id.settings_user_pic);
		loginButton = (LoginButton) this.findViewById(R.id.settings_logout);

		alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

		alarmPending = false;

		wishTimePreference = (TimePreference) getPreferenceScreen()
				.findPreference(getString(R.string.wishtime));

		// check and see if the session is open
		if (Utility.facebookSession == null)
			LoginActivity.initFacebook(getApplicationContext(), null);

		// Request code 1 is used here and matched by case 1 in onActivityResult. The login screen
		// uses 0.
		loginButton.init(this, 1, Utility.facebookSession,
				LoginActivity.readPermissions);
		// if not then change the text and don't show any login button
		if (!Utility.facebookSession.isSessionValid()) {

			loginButton.setVisibility(View.GONE);
			findViewById(R.id.settings_loginmessage)
					.setVisibility(View.VISIBLE);

		} else {
			String welcomeMsg = getString(R.string.Welcometo) + " "
					+ getString(R.string.app_name);
			settingsText.setText(welcomeMsg);

			// add the user's name and picture
			Bundle params = new Bundle();
			params.putString("fields", "name, picture");
			
			Utility.fbRequester.request("me", params,
					new ProfileRequestListener(this));

			loginButton.setVisibility(View.VISIBLE);
			findViewById(R.id.settings_loginmessage)
					.setVisibility(View.GONE);
		}

		// Utility.prefs is shared and created lazily. Reads and writes are synchronized on it
		// because CheckMemoryThread edits it from a background thread.
		if (Utility.prefs == null)
			Utility.prefs = PreferenceManager.getDefaultSharedPreferences(this);

		synchronized (Utility.prefs) {

			// set the appropriate title for the timepreference
			if (Utility.prefs.getString(
					getString(R.string.wishspec), "1").equals("1"))

				wishTimePreference.setTitle(R.string.WishAt);

			else
				wishTimePreference.setTitle(R.string.WishBefore);

			// set the summary according to the preferences
			wishTimePreference.setSummary(Utility.prefs
					.getString(getString(R.string.wishtime), "00:00"));

		}

		FbSessionHelper.addListener(new LogoutCallbackImpl(this));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {

		case 1:
			Utility.facebookSession.authorizeCallback(requestCode, resultCode, data);
			break;
		}
	}

	@Override
	public final boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {

		switch (item.getItemId()) {
		// Respond to the action bar's Up/Home button
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		// Changes only set flags while the screen is open. They are applied here, so several edits
		// in one visit cause one rescheduling.
		super.onPause();

		// unregister from changing preferences
		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);

		// if the wish alarm needs to be refreshed, do it now
		if (alarmPending) {

			Intent serviceIntent = new Intent(this, AlarmReceiver.class);
			serviceIntent.putExtra("serviceID", 0);

			// PendingIntent matching ignores extras. The distinct request codes 1995 and 9876 keep
			// this alarm and the refresh alarm apart, though both target AlarmReceiver.
			PendingIntent pendingMidnightIntent = PendingIntent.getBroadcast(
					this, 1995, serviceIntent, PendingIntent.FLAG_ONE_SHOT);

			// RTC_WAKEUP fires even if the device sleeps. 10 ms from now makes this effectively
			// immediate.
			alarmManager.set(AlarmManager.RTC_WAKEUP,
					System.currentTimeMillis() + 10, pendingMidnightIntent);
		}

		if (notifyPending) {

			// simply reset the alarms and let them be recreated
			Utility.cancelAlarms(getApplicationContext());
		}

		// change the refresh time if that changed
		if (refreshPending) {

			if (Utility.prefs == null)
				Utility.prefs = PreferenceManager
						.getDefaultSharedPreferences(getApplicationContext());

			long refreshInterval = 0;

			synchronized (Utility.prefs) {

				// The stored value must be whole milliseconds as a string. The default 21600000 ms
				// is 6 hours.
				refreshInterval = Long.parseLong(Utility.prefs.getString(
						"refresh_interval", "21600000"));
			}

			SharedPreferences refreshPref = this.getSharedPreferences(
					"refreshpref", Context.MODE_PRIVATE);

			// getTime().getTime() is epoch milliseconds whatever the zone, so GMT does not shift
			// the comparison.
			Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));

			long lastRefresh = refreshPref.getLong("last_refresh", 0);

			// set the alarm for the next refresh
			// check that the refresh timer is still in the future
			if (lastRefresh == 0
					|| lastRefresh + refreshInterval < cal.getTime().getTime()) {
				Intent intent = new Intent(this, RefreshService.class);
				startService(intent);
			}

			// if there's still time let's reset the alarm
			else {
				Intent serviceIntent = new Intent(this, AlarmReceiver.class);
				serviceIntent.putExtra("serviceID", 3);

				PendingIntent pendingMidnightIntent = PendingIntent
						.getBroadcast(this, 9876, serviceIntent,
								PendingIntent.FLAG_ONE_SHOT);

				AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

				// For example, last refresh 1,000,000 plus interval 21,600,000 plus 1000 fires at
				// 22,601,000.
				alarmManager.set(AlarmManager.RTC_WAKEUP, lastRefresh
						+ refreshInterval + 1000, pendingMidnightIntent);
			}
		}

		// refresh the UI if the options for image loading changed
		if (imagesPending) {
			if (Utility.prefs == null)
				Utility.prefs = PreferenceManager
						.getDefaultSharedPreferences(getApplicationContext());

			boolean loadImages = false;

			synchronized (Utility.prefs) {

				loadImages = Utility.prefs.getBoolean(
						getString(R.string.loadImages), false);
			}

			// uiHandler is null until the friend list exists. Message 9 is sent when images are
			// off and 8 when they are on.
			if (FriendListFragment.uiHandler != null) {
				try {
					if (!loadImages) {
						FriendListFragment.uiHandler.sendEmptyMessage(9);
					} else
						FriendListFragment.uiHandler.sendEmptyMessage(8);
				} catch (Exception exc) {

				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// register for changes to preferences
		getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {

	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {

		// Enabling starts BWishedService at once. Disabling only marks the alarms to be cancelled
		// on pause.
		if (key.equals("enabled")) {
			// check if the preference is enabled
			if (sharedPreferences.getBoolean(key, false)) {
				// enable the service
				Intent serviceIntent = new Intent(this, BWishedService.class);
				startService(serviceIntent);
			} else
				notifyPending = true;
		}

		else if (key.equals(getString(R.string.wishtime))) {

			// set the changed pending flag to true
			notifyPending = true;
			alarmPending = true;
			// and also set the newly selected time in the summary
			wishTimePreference.setSummary(sharedPreferences.getString(
					getString(R.string.wishtime), "00:00"));
		}

		else if (key.equals("enableswishspecific"))

			notifyPending = alarmPending = true;

		else if (key.equals(getString(R.string.wishtogether))) {

			notifyPending = alarmPending = true;
		}

		else if (key.equals("wishspecifics")) {
			notifyPending = alarmPending = true;

			// reset the title as well
			if (sharedPreferences.getString(getString(R.string.wishspec),
					"1").equals("1"))

				wishTimePreference.setTitle(R.string.WishAt);

			else
				wishTimePreference.setTitle(R.string.WishBefore);

			// set the summary according to the preferences
			wishTimePreference.setSummary(sharedPreferences.getString(
					getString(R.string.wishtime), "00:00"));

		}

		// refresh the next refresh time
		else if (key.equals("refresh_interval")) {

			refreshPending = true;
		}

		// get ready to refresh if they enabled auto refresh
		else if (key.equals("autorefresh")) {

			// Only turning autorefresh on schedules a refresh. Turning it off changes nothing
			// here.
			if (sharedPreferences.getBoolean(key, false)) {

				refreshPending = true;
			}

		}

		else if (key.equals(getString(R.string.loadImages))) {
			// refresh the image loading on pause, and warn the user when it
			// gets enabled
			imagesPending = true;

			// The warning is shown only when image loading is turned on, not off.
			if (sharedPreferences.getBoolean(key, false)) {

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setCancelable(true).setMessage(
						getString(R.string.LoadImagesWarning));
				builder.setPositiveButton(getString(R.string.Okay), null);
				builder.show();
			}
		}
	}
}
