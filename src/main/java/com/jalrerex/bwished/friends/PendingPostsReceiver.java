/*
 * Refreshes the pending posts list whenever a NEWPOST broadcast arrives; it is registered only
 * while the fragment is resumed.
 */
package com.jalrerex.bwished.friends;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class PendingPostsReceiver extends BroadcastReceiver{
	
	private PendingPostsFragment fragment;
	
	PendingPostsReceiver(PendingPostsFragment pendingPostsFragment) {
		this.fragment = pendingPostsFragment;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		
		 fragment.reload();
	 }
}
