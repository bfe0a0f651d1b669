/*
 * On click, asks the message list fragment to show its add-message dialog; it holds no other
 * state.
 */
package com.jalrerex.bwished.friends;

import android.view.View;

final class ClearClickListener implements View.OnClickListener {
	
	private MessageListFragment fragment;

	ClearClickListener(MessageListFragment fragment){
		this.fragment = fragment;
	}
	
	@Override
	public final void onClick(View v) {
		fragment.showAddMessageDialog();
	}
}
