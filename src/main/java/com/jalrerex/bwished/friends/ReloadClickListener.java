/*
 * Clears every past post and reloads the list through clearAndReload, which shows a progress
 * dialog meanwhile.
 */
package com.jalrerex.bwished.friends;

import android.view.View;

final class ReloadClickListener implements View.OnClickListener {
	private PastPostsFragment fragment;

	ReloadClickListener(final PastPostsFragment frag) {
		this.fragment = frag;
	}

	public final void onClick(final View view) {
		this.fragment.clearAndReload();
	}
}
