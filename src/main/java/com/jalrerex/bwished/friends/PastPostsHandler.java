/*
 * Applies results of the past post worker threads to PastPostsFragment on the thread that created
 * it. Each message first dismisses the fragment's dialog if one is set. Message 0 swaps the new
 * cursor into the adapter and message 4 creates the adapter and attaches it to the list. Any other
 * value, such as 1, only dismisses.
 */
package com.jalrerex.bwished.friends;

import android.os.Handler;
import android.os.Message;

import com.jalrerex.bwished.R;

final class PastPostsHandler extends Handler {
	private PastPostsFragment fragment;

	PastPostsHandler(final PastPostsFragment frag) {
		this.fragment = frag;
	}

	public final void handleMessage(final Message message) {
		super.handleMessage(message);

		if(fragment.dialog != null) {
			fragment.dialog.dismiss();
		}

		switch(message.what) {
			case 0:
				// changeCursor closes the cursor it replaces.
				fragment.adapter.changeCursor(fragment.cursor);
				break;
			case 4: 
				// Maps name and datestr to the row texts and wassuccesful to the status icon.
				fragment.adapter = new PastPostsAdapter(fragment.getSherlockActivity(), fragment.cursor, new String[] {
						"name", "datestr",
						"wassuccesful" }, new int[] {
						R.id.row, R.id.rowDate,
						R.id.success_pic });
				fragment.listView.setAdapter(fragment.adapter);
				break;
		}
	}
}
