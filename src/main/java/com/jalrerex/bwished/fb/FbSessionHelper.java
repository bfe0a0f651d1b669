/*
 * Keeps two static, process-wide listener lists, one for sign-in and one for logout, and passes
 * each event to every listener of its kind in the order they were added. The class offers no way
 * to remove a listener.
 */
package com.jalrerex.bwished.fb;

import java.util.ArrayList;

/**
 * Tells the registered listeners of the sign-in and of logout's begin and end.
 */
public final class FbSessionHelper {
	private static final ArrayList<SessionListener> sessionListeners = new ArrayList<SessionListener>();
	private static final ArrayList<FacebookCallback> logoutListeners = new ArrayList<FacebookCallback>();

	public static void addListener(SessionListener listener) {
		sessionListeners.add(listener);
	}

	public static void addListener(FacebookCallback listener) {
		logoutListeners.add(listener);
	}

	static void onLoginSuccess() {
		// Loops over a copy, so a listener that registers another during the callback cannot cause
		// a ConcurrentModificationException.
		for (SessionListener listener : new ArrayList<SessionListener>(sessionListeners))
			listener.onSessionChanged();
	}

	static void onLogoutBegin() {
		for (FacebookCallback listener : new ArrayList<FacebookCallback>(logoutListeners))
			listener.onLogoutBegin();
	}

	static void onLogoutFinish() {
		for (FacebookCallback listener : new ArrayList<FacebookCallback>(logoutListeners))
			listener.onLogoutFinish();
	}
}
