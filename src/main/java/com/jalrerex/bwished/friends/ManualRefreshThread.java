package com.jalrerex.bwished.friends;

import android.content.Intent;
import android.content.IntentFilter;

import com.jalrerex.bwished.FBPostWIService;
import com.commonsware.cwac.wakeful.WakefulIntentService;

/** A thread which starts updating all of the Facebook database entries */
final class ManualRefreshThread extends Thread {

	// The listener that created this thread
	private ManualRefreshConfirmListener confirmListener;

	// Constructor for the ManualRefreshThread, receives a reference to the listener that created it
	ManualRefreshThread (ManualRefreshConfirmListener c) {
		confirmListener = c;
	}

	@Override
	public final void run() {
		// Message 2 puts the list behind the progress indicator before the refresh begins.
		FriendListFragment.uiHandler.sendEmptyMessage(2);

		// Create intent filter for the refresh broadcast receiver

		IntentFilter refreshIntentFilter = new IntentFilter();
		// The action and category must match the broadcast that signals the refresh has finished.
		refreshIntentFilter.addAction("com.jalrerex.bwished.intent.action.DATABASEREFRESHED");
		refreshIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		// Registered before the service starts, so the completion broadcast cannot arrive unheard.
		// RefreshReceiver's message 3 unregisters it.
		confirmListener.handler.fragment.getSherlockActivity().registerReceiver(
				confirmListener.handler.fragment.refreshReceiver, refreshIntentFilter);

		Intent intent  = new Intent(confirmListener.handler.fragment.getActivity().getApplicationContext(), FBPostWIService.class);
		intent.putExtra("serviceID", 3);

		intent.putExtra("manualrefreshboolean", true);
		WakefulIntentService.sendWakefulWork(confirmListener.handler.fragment.getActivity().getApplicationContext(), intent);
	}

}
