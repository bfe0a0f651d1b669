/*
 * Saves an edited saved message into bdaymsgs and reloads the message list. Text that is empty or
 * only whitespace, such as "   ", is ignored and the dialog is left as it is.
 */
package com.jalrerex.bwished.friends;

import android.content.ContentValues;
import android.database.SQLException;
import android.view.View;
import android.widget.EditText;

import com.jalrerex.bwished.Utility;

final class EditMessageClickListener implements View.OnClickListener {
	
	private MessageListFragment fragment;
	private final EditText editText;
	private final int messageId;
	
	EditMessageClickListener(MessageListFragment fragment, EditText editText, int messageId) {
		this.fragment = fragment;
		this.editText = editText;
		this.messageId = messageId;
	}

	
	@Override
	public final void onClick(View v) {
		String message = editText.getText().toString();
		if (message.trim().length() > 0){
			ContentValues values = new ContentValues();
			values.put("msg", message);
			try {
				// The row is picked by _id built from the int id; an SQLException is swallowed,
				// and the list is still reloaded below.
				Utility.excludeDb.update("bdaymsgs", 
						values, "_id=" + messageId, null);
			} catch (SQLException e){}
			
			fragment.reloadMessages();
		}
	}
}
