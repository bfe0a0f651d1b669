package com.jalrerex.bwished.friends;

import android.app.AlertDialog.Builder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.jalrerex.bwished.R;
import com.jalrerex.bwished.Utility;

/** Friend List handler that updates the friend list UI from other threads, as well as ensuring
 * Dialog boxes are cleaned up / dismissed / closed. */
final class FriendListHandler extends Handler {
	
	// Reference to the friend list fragment
	FriendListFragment fragment;
	
	// Constructor for the FriendListHandler
	FriendListHandler(FriendListFragment f) {
		fragment = f;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		// The handler is built on the main thread in onActivityCreated, so these cases run there
		// even when background threads send the messages.
		super.handleMessage(msg);

		switch (msg.what) {
		case 1:
			// Dismisses the custom message dialog box
			try {
				fragment.customMsgDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 2:
			// Show the progress indicator while the database is refreshed
			fragment.setListShown(false);
			break;
		case 3:
			fragment.getLoaderManager().restartLoader(0, null, fragment);

			fragment.refreshItem.setVisible(true);
			try {
				fragment.getSherlockActivity().unregisterReceiver(fragment.refreshReceiver);
			} catch (Exception e) {
				// ignore. If an exception is thrown that means the receiver was not
				// already registered and can proceed as usual.
			}
			break;
		case 4:
			// Exceptions are swallowed here, for example when the activity is gone before the
			// message runs.
			try {
				new Builder(fragment.getSherlockActivity())
						.setTitle(fragment.getString(R.string.Refresh))
						.setMessage(fragment.getString(R.string.NoInternet))
						.setPositiveButton(fragment.getString(R.string.Okay), null).show();

				fragment.refreshItem.setVisible(true);
			} catch (Exception exc) {
			}
			break;
		case 5:
			// Hidden while the confirmation is up. Message 3 shows it again once the refresh
			// broadcast arrives.
			fragment.refreshItem.setVisible(false);

			new Builder(fragment.getSherlockActivity())
					.setTitle(fragment.getString(R.string.Refresh))
					.setMessage(fragment.getString(R.string.ManualRefreshDialog))
					.setCancelable(false)
					.setPositiveButton(fragment.getString(R.string.Yes),
							new ManualRefreshConfirmListener(this))
					.setNegativeButton(fragment.getString(R.string.No), null).show();
			break;
		case 9:
			// Clearing both flags stops FriendViewBinder from drawing profile pictures.
			fragment.friendsReady = false;
			fragment.loadImages = false;
			// Clear the shared Utility reference
			Utility.friendPictures = null;

			break;
		case 8:
			// Based on the user preferences, retrieve an array of JSON objects
			// containing the images for each friend of a user.
			Bundle friendParams = new Bundle();
			friendParams.putString("method", "fql.query");
			// Keep ORDER BY uid: findPicSquare binary-searches friendsJson and needs ascending
			// uids.
			friendParams.putString("query",
					"select uid, pic_square from user where uid in "
							+ "(select uid2 from friend where uid1=me()) order by uid");
			Utility.fbRequester.request(null, friendParams,
					new RefreshJsonCallback(fragment));
			// Indicate that the images can be loaded
			fragment.loadImages = true;
			break;
		case 10:
			// Display a status dialog so that the user knows why the view is loading
			// something
			new Builder(fragment.getSherlockActivity())
					.setMessage(fragment.getString(R.string.FriendListFirstTime)).setCancelable(false)
					.setPositiveButton(fragment.getString(R.string.Okay), null).show();
			break;
		default:
			break;
		}
	}

}
