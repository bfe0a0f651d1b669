package com.jalrerex.bwished.friends;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Broadcast Receiver used for refreshing the entire database for the UI */
final class RefreshReceiver extends BroadcastReceiver {
	
	private FriendListFragment fragment;
	
	// Constructor for the RefreshReceiver, receives reference to current fragment to report back to
	RefreshReceiver (FriendListFragment friendListFragment) {
		fragment = friendListFragment;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// Clearing the flag lets the refresh menu start again. Message 3 reloads the list, shows
		// the refresh item and unregisters this receiver.
		fragment.refreshing = false;
		FriendListFragment.uiHandler.sendEmptyMessage(3);
	}

}
