package com.jalrerex.bwished.activities;

import android.app.Activity;
import android.os.Bundle;

import com.jalrerex.bwished.R;

import java.util.Timer;

/**
 * Shows the splash screen for a short delay.
 */
public class SplashActivity extends Activity {

	/**
	 * 1 second delay .
	 */
	private long splashDelay = 1000;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);

		// create the timer task to run after the delay
		SplashTimerTask task = new SplashTimerTask(this);
		// SplashTimerTask runs on the Timer's own thread after 1000 ms, not on the UI thread, so
		// it must not touch views directly.
		Timer timer = new Timer();

		// set the timer with the desired delay
		timer.schedule(task, splashDelay);
	}
}
