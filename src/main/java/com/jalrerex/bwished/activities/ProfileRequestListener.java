package com.jalrerex.bwished.activities;

import com.jalrerex.bwished.Utility;
import com.social.request.BaseRequestListener;

import org.json.JSONObject;

/**
 * When the profile request is a success, we populate the UI with user information
 *
 */
public final class ProfileRequestListener extends BaseRequestListener {
	final PreferenceActivity activity;
	
	/**
	 * Initialize the listener
	 * 
	 * @param settingsActivity The Settings Activity
	 */
	public ProfileRequestListener(PreferenceActivity settingsActivity) {
		activity = settingsActivity;
	}
	
	@Override
	public final void onComplete(String fields) {
		try {
			// getString throws if picture, name or id is missing, so the UI is left unchanged and
			// the error is only printed.
			JSONObject profileObject = new JSONObject(fields);
			String pic = profileObject.getString("picture");
			String name = profileObject.getString("name");
			Utility.userId = profileObject.getString("id");
			
			// We have the textual details of the user, so update the UI accordingly
			Runnable updater = new WelcomeUpdater(this, name, pic);	
			// Posted to the settings handler so the views change on its thread.
			PreferenceActivity.settingsHandler.post(updater);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
