package com.jalrerex.bwished.friends;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

/** A handler to determine if the user truly wants to refresh the entire database of friends */
final class ManualRefreshConfirmListener implements OnClickListener {
	
	// The handler that created this listener
	FriendListHandler handler;

	// Constructor for the ManualRefreshConfirmListener, receives a reference to the handler that created it
	ManualRefreshConfirmListener (FriendListHandler h) {
		handler = h;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Registering the receiver and starting the service happen on a new thread, not inside the
		// dialog callback.
		new ManualRefreshThread(this).start();
	}

}
