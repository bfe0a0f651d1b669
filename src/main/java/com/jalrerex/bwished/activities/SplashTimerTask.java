/*
 * Timer task that closes the splash screen and starts the login activity; it runs on the timer's
 * own thread, not the UI thread.
 */
package com.jalrerex.bwished.activities;

import android.content.Intent;

import java.util.TimerTask;

final class SplashTimerTask extends TimerTask {
    private SplashActivity activity;
    SplashTimerTask(SplashActivity activity) {
        this.activity = activity;
    }
    public void run() {
        activity.finish();
        Intent main = new Intent().setClass(activity, LoginActivity.class);
        activity.startActivity(main);
    }
}
