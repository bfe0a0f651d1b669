/*
 * Applies background results for the pending posts list on the main thread. Every message first
 * dismisses any open dialog, which is all that code 1 does. Code 4 creates the adapter from the
 * first cursor, and code 0 swaps a refreshed cursor into that adapter.
 */
package com.jalrerex.bwished.friends;

import android.os.Handler;
import android.os.Message;

import com.jalrerex.bwished.R;

final class PendingPostsHandler extends Handler{
	
	private PendingPostsFragment fragment;
	
	PendingPostsHandler(PendingPostsFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@SuppressWarnings("deprecation")
	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		
		if (fragment.dialog != null) {
			fragment.dialog.dismiss();
		}
		
		switch (msg.what){
		case 4 : 
			// Maps name, hour, message and timeinms onto the row views; the adapter is built
			// around the cursor that LoadPostsThread left in the fragment.
			fragment.adapter = new PastPostsAdapter(fragment, fragment.getSherlockActivity(), 
					fragment.cursor,
	        		new String[] { "name", "hour", "message", "timeinms" }, 
	        		new int[] {R.id.row, R.id.rowDate, R.id.rowMsg, 
							R.id.postwhenconnected});
			
			fragment.listView.setAdapter(fragment.adapter);
			break;
		
		case 0 : 
			
			// changeCursor also closes the previous cursor.
			fragment.adapter.changeCursor(fragment.cursor);
			
			try {
				fragment.dialog.dismiss();
			} catch (Exception e){
				e.printStackTrace();
			}
			break;
			
		default : break;
		}
		
	}
}
