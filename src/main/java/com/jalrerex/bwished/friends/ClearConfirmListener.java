/*
 * Runs when the user confirms clearing all posts. It stores a non-cancelable progress dialog in
 * the fragment so the handler can dismiss it later, then starts CancelAllThread, which does the
 * deletion off the UI thread.
 */
package com.jalrerex.bwished.friends;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.jalrerex.bwished.R;

/**
 * The fragment field is package-visible because CancelAllThread reaches the fragment through this
 * listener.
 */
final class ClearConfirmListener implements DialogInterface.OnClickListener {
	
	PendingPostsFragment fragment;

	ClearConfirmListener(PendingPostsFragment pendingPostsFragment) {
		this.fragment = pendingPostsFragment;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {

		fragment.dialog = ProgressDialog.show(
				fragment.getSherlockActivity(), "", 
				fragment.getString(R.string.PleaseWait), 
				true,false);
		
		new CancelAllThread(this).start();
	}
}
