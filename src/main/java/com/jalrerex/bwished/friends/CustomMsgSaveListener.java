package com.jalrerex.bwished.friends;

import android.content.ContentValues;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

/** Listener used for saving the custom message for a friend */
final class CustomMsgSaveListener implements OnClickListener {
	
	private FriendListFragment fragment;
	private final EditText messageInput;
	
	// Constructor for the CustomMsgSaveListener, receives reference to current fragment and the input box
	CustomMsgSaveListener (FriendListFragment f, EditText e) {
		fragment = f;
		messageInput = e;
	}
	
	/** Handles when the user becomes finished with the custom message input process */
	@Override
	public final void onClick(View v) {
		// Get the user input from the EditText box
		String customMessage = messageInput.getText().toString();

		ContentValues msgToUpdate = new ContentValues();
		// Puts the custommsg column to be updated
		msgToUpdate.put("custommsg", customMessage);

		fragment.friendsDb.update("bdayinclude", msgToUpdate
				, "_id = ?", new String[] { Long.toString(fragment.selectedItemId) });

		// Message 1 dismisses customMsgDialog on the UI thread.
		FriendListFragment.uiHandler.sendEmptyMessage(1);
	}

}
