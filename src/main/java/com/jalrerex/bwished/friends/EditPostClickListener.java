/*
 * Post button listener for the past post edit dialog: reposts the typed text to the stored uid and
 * name, then reloads the past post list.
 */
package com.jalrerex.bwished.friends;

import android.view.View;
import android.widget.EditText;

final class EditPostClickListener implements View.OnClickListener {
	private PastPostsFragment fragment;
	
	private final EditText textField;
	private final long uid;
	private final String name;
	EditPostClickListener(final PastPostsFragment frag, final EditText msgarea, final long uid, final String name)
	{
		this.fragment = frag;
		this.textField = msgarea;
		this.uid = uid;
		this.name = name;
	}
	public final void onClick(View view)
	{
		// The text is read at click time, so it includes the user's edits.
		fragment.repost(uid, name, textField.getText().toString());
		fragment.reloadPastPosts();
	}
}
