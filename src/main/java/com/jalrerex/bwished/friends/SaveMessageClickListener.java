/*
 * Adds a new saved message to bdaymsgs from the text field of the fragment's open input dialog,
 * then reloads the list. Blank or whitespace-only text is skipped.
 */
package com.jalrerex.bwished.friends;

import android.content.ContentValues;
import android.database.SQLException;
import android.view.View;
import android.widget.EditText;

import com.jalrerex.bwished.R;
import com.jalrerex.bwished.Utility;

final class SaveMessageClickListener implements View.OnClickListener {
	
	MessageListFragment fragment;
	
	SaveMessageClickListener(MessageListFragment fragment){
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View v) {

		// The fragment's dialog must be the one whose layout contains the add_msg field.
		String message = ((EditText) fragment.dialog.findViewById(R.id.add_msg)).getText().toString();
		
		if (message.trim().length() > 0){
			
			ContentValues values = new ContentValues();
			values.put("msg", message);
			try {
				// A failed insert is printed, and the list is reloaded anyway.
				Utility.excludeDb.insert("bdaymsgs", null, values);
			} catch (SQLException e){
				e.printStackTrace();
			}
			
			fragment.reloadMessages();
		}
	}
}
