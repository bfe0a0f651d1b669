/*
 * Cancel button listener that sends message 1, which PastPostsHandler handles only by dismissing
 * the fragment's dialog.
 */
package com.jalrerex.bwished.friends;

import android.view.View;

final class DismissClickListener implements View.OnClickListener {
	DismissClickListener()
	{		
	}

	public final void onClick(View view)
	{
		PastPostsFragment.handler.sendEmptyMessage(1);
	}
}
