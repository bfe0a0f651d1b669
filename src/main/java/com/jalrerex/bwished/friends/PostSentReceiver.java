/*
 * Reloads its fragment's past post list on each broadcast; PastPostsFragment registers it for the
 * NEWPOST action.
 */
package com.jalrerex.bwished.friends;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class PostSentReceiver extends BroadcastReceiver {
	private PastPostsFragment fragment;

	PostSentReceiver(final PastPostsFragment frag) {
		this.fragment = frag;
	}

	@Override
	public final void onReceive(final Context context, final Intent intent) {
		this.fragment.reloadPastPosts();
	}
}
