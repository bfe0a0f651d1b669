package com.jalrerex.bwished.friends;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.jalrerex.bwished.R;
import com.jalrerex.bwished.Utility;

/** A thread which loads the shared preferences and requests the friend image query */
final class PreferencesLoadThread extends Thread {
	
	private FriendListFragment fragment;
	
	// Constructor for the PreferencesLoadThread, receives reference to the current fragment
	PreferencesLoadThread (FriendListFragment f) {
		fragment = f;
	}

	@Override
	public final void run() {
		// Get an instance of the shared preferences for this application if
		// the Utility object does not already contain one and obtain the state
		// of the image loading preference.
		if (Utility.prefs == null) {
			// Created lazily and shared through Utility. The synchronized blocks below lock this
			// shared object.
			Utility.prefs = PreferenceManager.getDefaultSharedPreferences(fragment.getSherlockActivity());
		}
		synchronized (Utility.prefs) {
			// Both default to true, so a missing image preference means images are loaded and a
			// missing firstTime key counts as a first run.
			fragment.loadImages = Utility.prefs.getBoolean(fragment.getString(R.string.loadImages), true);
			Utility.firstTime = Utility.prefs.getBoolean("firstTime", true);
		}
		// If this is the first time, the appropriate dialog box should be
		// displayed warning the user that the application doesn't hang and
		// should be able to be backgrounded when nothing is going on but a
		// status dialog should be shown within the friends layout explaining
		// the situation.
		if (Utility.firstTime) {
			// Dialog work is posted to uiHandler because this thread cannot touch views.
			FriendListFragment.uiHandler.sendEmptyMessage(10);
			// Then the preference object should be modified so that next time
			// the app is opened, there is no cycle repetition for this.
			synchronized (Utility.prefs) {
				SharedPreferences.Editor edit = Utility.prefs.edit();
				edit.putBoolean("firstTime", false);
				// commit writes synchronously, which this background thread can afford.
				edit.commit();
			}
		}
		// If the user wishes to load images, a query is sent to Facebook
		// for the URLs
		if (fragment.loadImages) {
			FriendListFragment.uiHandler.sendEmptyMessage(8);
		}
	}

}
