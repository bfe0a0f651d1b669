package com.jalrerex.bwished.activities;

import android.graphics.Bitmap;

import com.jalrerex.bwished.R;
import com.jalrerex.bwished.Utility;

/**
 * Welcome updater is called when the profile request is a success, to populate the UI
 * with user's information
 *
 */
final class WelcomeUpdater implements Runnable {
	private ProfileRequestListener listener;
	private final String name;
	private final Bitmap picture;
	
	/**
	 * Initialize using the name and the picture, which is downloaded here, on the request's thread
	 * 
	 * @param userName The user's name
	 * @param url The url of user's Facebook profile picture
	 */
	WelcomeUpdater(ProfileRequestListener listener, String userName, String url) {
		this.listener = listener;
		name = userName;
		picture = Utility.downloadBitmap(url);
	}
	
	/**
	 * For a name of "Sam" the text is the Welcometo string, a space, the app name, then ", Sam".
	 * The bitmap was downloaded before, off the handler's thread.
	 */
	public final void run() {
		listener.activity.settingsText.setText(listener.activity.getString(R.string.Welcometo) + " "
        		+ listener.activity.getString(R.string.app_name) + ", " + name);
        listener.activity.userPicture.setImageBitmap(picture);
	}
}
