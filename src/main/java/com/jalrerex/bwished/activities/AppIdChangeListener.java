package com.jalrerex.bwished.activities;

import android.content.SharedPreferences;
import android.widget.RadioGroup;

import com.jalrerex.bwished.R;
import com.jalrerex.bwished.Utility;

/**
 * Listens for changes in the appidto use for fb logins.
 */
final class AppIdChangeListener implements
		android.widget.RadioGroup.OnCheckedChangeListener {

	/**
	 * Holds a reference to the {@link LoginActivity}
	 */
	private LoginActivity activity;

	AppIdChangeListener(LoginActivity activity) {

		this.activity = activity;
	}

	@Override
	public final void onCheckedChanged(RadioGroup group, int checkedId) {

		// Any other checked id, including -1 when the selection is cleared, falls back to the
		// default id.
		String appId = "";

		// set the appidto the one that was chosen
		if (checkedId == R.id.rb_bwished)
			appId = "YOUR_FB_APP_ID_1";

		else if (checkedId == R.id.rb_fcand)
			appId = "YOUR_FB_APP_ID_2";

		else if (checkedId == R.id.rb_fcios)
			appId = "YOUR_FB_APP_ID_3";

		else
			appId = "YOUR_FB_APP_ID_DEFAULT";

		// write the chosen appid to the preferences
		SharedPreferences.Editor editor = LoginActivity.appPrefs.edit();
		editor.putString("APP_ID", appId);
		editor.commit();

		// The id is saved first. The session is then rebuilt and the button re-initialised, so it
		// uses the new session.
		LoginActivity.initFacebook(activity.getApplicationContext(), appId);
		activity.loginButton.init(activity, 0, Utility.facebookSession,
				LoginActivity.readPermissions);
	}
}
