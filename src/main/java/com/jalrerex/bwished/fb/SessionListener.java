package com.jalrerex.bwished.fb;

/**
 * Told when the user has signed in to Facebook.
 */
public interface SessionListener {
	void onSessionChanged();
}
