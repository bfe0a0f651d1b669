package com.jalrerex.bwished.friends;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

/** A listener used when the user saves a birthday by either adding or editing the given record */
final class SaveBirthdayListener implements OnClickListener {

	private FriendListFragment fragment;

	// Constructor for the SaveBirthdayListener, receives reference to the current fragment
	SaveBirthdayListener (FriendListFragment f) {
		fragment = f;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		ContentValues updateBirthday = new ContentValues();
		// Put month and day as well as reset alreadywished and set bwishenabled
		updateBirthday.put("month", fragment.birthMonth);
		updateBirthday.put("day", fragment.birthDay);
		// Resetting alreadywished and setting bwishenabled means a changed birthday is wished
		// again and the friend shows as checked.
		updateBirthday.put("alreadywished", 0);
		updateBirthday.put("bwishenabled", 1);
		fragment.friendsDb.update("bdayinclude", updateBirthday, "_id = ?", new String[] { Long.toString(fragment.selectedItemId) });
		// Message 1 tries to dismiss customMsgDialog; the handler catches any exception from that.
		FriendListFragment.uiHandler.sendEmptyMessage(1);
	}

}
