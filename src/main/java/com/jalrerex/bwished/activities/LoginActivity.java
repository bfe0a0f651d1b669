package com.jalrerex.bwished.activities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jalrerex.bwished.R;
import com.jalrerex.bwished.Utility;
import com.jalrerex.bwished.fb.FbSessionHelper;
import com.jalrerex.bwished.fb.LoginButton;
import com.jalrerex.bwished.fb.SessionStore;

/**
 * Entry screen. It picks the app id, shows the login button, and sends the user straight to the
 * tabbed screen when Utility.facebookSession.isSessionValid() is true.
 */
public class LoginActivity extends com.actionbarsherlock.app.SherlockActivity {

	/**
	 * Contains all the permissions to request.
	 */
	public static final String[] readPermissions = { "friends_birthday",
			"offline_access", "publish_stream" };

	/**
	 * Shown while the first refresh after login is running.
	 */
	ProgressDialog progressDialog;

	/**
	 * The fb login button.
	 */
	LoginButton loginButton;

	/**
	 * Used to display status messages to the user.
	 */
	TextView statusText;

	/**
	 * Used to handle messages from async threads which are in charge of the UI.
	 */
	Handler messageHandler;

	/**
	 * Used to select the app id.
	 */
	RadioGroup appRadioGroup;

	/**
	 * Listens for the database refresh broadcast after a login.
	 */
	BroadcastReceiver loginReceiver = null;

	/**
	 * Used to store the user's selected app id.
	 */
	static SharedPreferences appPrefs;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);

		appRadioGroup = (RadioGroup) findViewById(R.id.radio_appid);

		Utility.initDatabases(getApplicationContext());

		messageHandler = new LoginHandler(this);

		// locate the status text view
		this.statusText = (TextView) findViewById(R.id.txt);

		// facebook session, if the user is logged in then go ahead and start
		// the main activity
		initFacebook(getApplicationContext(), null);

		// finish() does not end this method. The rest of onCreate still runs, so every view used
		// below must exist in both branches.
		if (Utility.facebookSession.isSessionValid()) {
			Intent i = new Intent(this, NewBWishedTabbedActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
			appRadioGroup.setVisibility(View.INVISIBLE);
		}

		else
			appRadioGroup.setVisibility(View.VISIBLE);

		loginButton = (LoginButton) findViewById(R.id.login);

		SessionStore.restore(Utility.facebookSession, getApplicationContext());

		// get the logincallback to handle
		// a successful login
		LoginSessionListener loginCallback = new LoginSessionListener(this);

		FbSessionHelper.addListener(loginCallback);
		// Request code 0 here must match case 0 in onActivityResult, or the login result is never
		// passed on.
		loginButton.init(this, 0, Utility.facebookSession, readPermissions);

		appRadioGroup.setOnCheckedChangeListener(new AppIdChangeListener(this));
	}

	/**
	 * Inits the facebook session.
	 * 
	 * @param context
	 *            the current context
	 * @param selectedId
	 *            the app id from the radiogroup selection, or null to use the
	 *            stored one
	 */
	public static void initFacebook(Context context, String selectedId) {

		// Each call replaces both static session objects, so anything holding the old session
		// keeps a stale one. A null selectedId means the stored id is used.
		String appID = selectedId;
		// no app id given, use the stored one
		if (appID == null) {
			if (appPrefs == null) {
				appPrefs = context.getSharedPreferences("APP_ID",
						Context.MODE_PRIVATE);
			}
			appID = appPrefs.getString("APP_ID", "YOUR_FB_APP_ID_DEFAULT");
		}

		// create a new facebook object
		Utility.facebookSession = new com.facebook.android.Facebook(appID);
		// The requester wraps the session, so it must be built after the session is assigned.
		Utility.fbRequester = new com.facebook.android.AsyncFacebookRunner(Utility.facebookSession);

		SessionStore.restore(Utility.facebookSession, context);
		// if the session is already valid
		if (Utility.facebookSession.isSessionValid()) {
			Utility.facebookSession.extendAccessTokenIfNeeded(context);
		}
	}

	@Override
	public void onPause() {

		super.onPause();
	}

	@Override
	public void onResume() {

		super.onResume();

		// Static fields are lost when the process is recreated, so the session may need rebuilding
		// here.
		if (Utility.facebookSession == null)
			initFacebook(getApplicationContext(), null);

		if (!Utility.facebookSession.isSessionValid()) {
			appRadioGroup.setVisibility(View.VISIBLE);
		} else {
			Utility.facebookSession.extendAccessTokenIfNeeded(this);
			appRadioGroup.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {

		case 0:
			Utility.facebookSession.authorizeCallback(requestCode, resultCode, data);
			break;
		}
	}

	@Override
	protected void onStop() {

		super.onStop();
		// unregisterReceiver throws IllegalArgumentException when nothing is registered, and the
		// catch absorbs that.
		try {
			// dismiss the progress dialog if it's showing
			if (progressDialog != null)
				progressDialog.dismiss();

			// unregister the receiver if it's registered
			unregisterReceiver(loginReceiver);

		} catch (Exception exc) {

		}
	}
}
