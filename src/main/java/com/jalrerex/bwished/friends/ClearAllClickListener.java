/*
 * Forwards a click on the clear-all button to the fragment, which asks for confirmation before
 * anything is deleted.
 */
package com.jalrerex.bwished.friends;

import android.view.View;

final class ClearAllClickListener implements View.OnClickListener {
	
	private PendingPostsFragment fragment;
	
	ClearAllClickListener(PendingPostsFragment fragment){
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View v) {
		fragment.confirmClearAll();
	}
}
