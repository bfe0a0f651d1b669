/*
 * Handles the Edit button of the pending-post edit dialog. It reads the text as typed when clicked
 * and hands it, with the post's uid, name and request code, to EditMessageThread.
 */
package com.jalrerex.bwished.friends;

import android.view.View;
import android.widget.EditText;

final class EditClickListener implements View.OnClickListener {
	
	/**
	 * Package-visible because EditMessageThread reaches the fragment and its alarm manager through
	 * this field.
	 */
	PendingPostsFragment fragment;
	
	private final EditText editText;
	private final long uid;
	private final String name;
	private final int requestId;
	
	EditClickListener(PendingPostsFragment fragment, EditText msgTxt, 
			long uid, String name, int requestId){
		this.fragment = fragment;
		this.editText = msgTxt;
		this.uid = uid;
		this.name = name;
		this.requestId = requestId;
	}

	@Override
	public final void onClick(View v) {
		
		String message = editText.getText().toString();
		
		new EditMessageThread(this, message, uid, name, requestId).start();
		
	}
}
