/*
 * Drives the tabbed activity's tabs and bottom ad banner from message codes on the handler's
 * thread. Codes 0 and 1 load or clear the tabs, and the tabsLoaded flag makes repeats do nothing.
 * Code 3 creates and adds the banner only while adView is null, then starts LoadAdThread. Code 2
 * loads activity.adRequest into the banner.
 */
package com.jalrerex.bwished.activities;

import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;

import com.google.ads.AdView;

final class TabsHandler extends Handler {

	NewBWishedTabbedActivity activity;

	private final LinearLayout layout;

	TabsHandler(NewBWishedTabbedActivity activity, LinearLayout layout) {

		this.activity = activity;
		this.layout = layout;
	}

	@Override
	public final void handleMessage(Message msg) {

		super.handleMessage(msg);

		// Any code other than 0 to 3 is ignored.
		switch (msg.what) {

		case 0:
			if (!activity.tabsLoaded) {
				activity.loadTabs();
				activity.tabsLoaded = true;
			}
			break;

		case 1:
			if (activity.tabsLoaded) {
				activity.clearTabs();
				activity.tabsLoaded = false;
			}
			break;

		// load the ad banner
		case 2:
			activity.adView.loadAd(activity.adRequest);
			break;

		case 3:
			// add the ad view
			if (activity.adView == null) {

				activity.adView = new AdView(activity, com.google.ads.AdSize.BANNER,
						"YOUR_ADMOB_PUBLISHER_ID_2");
				layout.addView(activity.adView);

				LoadAdThread adThread = new LoadAdThread(this);
				adThread.start();
			}
			break;
		}
	}
}
