package com.jalrerex.bwished.fb;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.android.Facebook;

/**
 * Keeps the Facebook session in the app's preferences, so a restarted app finds it.
 */
public final class SessionStore {
	private static final String KEY = "facebook-session";

	/** Restores the saved session, if any, into session. */
	public static void restore(Facebook session, Context context) {
		session.setAccessToken(prefs(context).getString("access_token", null));
	}

	public static void save(Facebook session, Context context) {
		prefs(context).edit().putString("access_token", session.getAccessToken()).commit();
	}

	public static void clear(Context context) {
		prefs(context).edit().clear().commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
	}
}
