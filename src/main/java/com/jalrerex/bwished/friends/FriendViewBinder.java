package com.jalrerex.bwished.friends;

import android.database.Cursor;
import android.graphics.Paint;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrerex.bwished.R;
import com.jalrerex.bwished.Utility;

/** Class that binds the various views in the FriendsListFragment layout with associated data elements */
public final class FriendViewBinder implements SimpleCursorAdapter.ViewBinder {
	
	private FriendListFragment fragment;
	
	// Constructor for the FriendViewBinder, receives a reference to the current fragment
	public FriendViewBinder (FriendListFragment f) {
		fragment = f;
	}

	@Override
	public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
		boolean retValue = true;
		// Based on the View ID, determine which operation to perform on the given views.
		switch (view.getId()) {
		case R.id.name:
			CheckedTextView cTxtView = (CheckedTextView) view;
			// Indexes follow the SELECT order in onCreateLoader: 1 uid, 2 name, 3 month, 4 day, 5
			// bwishenabled.
			cTxtView.setText(cursor.getString(2));
			// If the enabled entry is 0, then it should not be checked 
			if ((cursor.getInt(5) == 0) || (cursor.getInt(4) == -1)) {
				// A day of -1 marks a private birthday and shows as unchecked, whatever
				// bwishenabled holds.
				cTxtView.setPaintFlags(cTxtView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				cTxtView.setChecked(false);
			} else {
				cTxtView.setPaintFlags(cTxtView.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
				cTxtView.setChecked(true);
			}
			break;
		case R.id.info:
			TextView infoView = (TextView) view;
			// If the birthday for the user is confirmed, show the month and day. Otherwise show the 
			// reason the user is kept private.
			if (cursor.getInt(4) != -1) {
				// month is 1-based: month 3, day 14 reads monthNames[2] followed by " 14".
				infoView.setText(Utility.monthNames[cursor.getInt(3) - 1] + " " + Integer.toString(cursor.getInt(4)));
			} else {
				infoView.setText(fragment.getString(R.string.KeptPrivateByPart1) + " " + cursor.getString(2)
						+ fragment.getString(R.string.KeptPrivateByPart2));
			}
			break;
		// If the image loading preference is disabled, do nothing. Otherwise, retrieve provided image URL 
		// and display under the given ImageView 'ProfilePic'
		case R.id.profile_pic:
			// Both flags must be true; otherwise the view, which may be a recycled row's, shows no image.
			if (fragment.friendsReady && fragment.loadImages) {
				ImageView pp = (ImageView) view;
				pp.setImageBitmap(Utility.friendPictures.getImage(
						Long.toString(cursor.getLong(1)), fragment.findPicSquare(cursor.getLong(1))));
			} else
				((ImageView) view).setImageDrawable(null);
			break;
		case R.id.tv_customMsg:
			// Get the value of the cursor.
			String custommsg = cursor.getString(columnIndex);

			// Only the exact empty string hides the view.
			if ("".equals(custommsg)) {
				view.setVisibility(View.GONE);
			} else {
				TextView tv_custommsg = (TextView) view;
				tv_custommsg.setVisibility(View.VISIBLE);
				tv_custommsg.setText(cursor.getString(columnIndex));
				// Let the adapter bind the text as well
				retValue = false;
			}
			break;
		default:
			// Returning false lets SimpleCursorAdapter bind any other view itself.
			retValue = false;
		}
		return retValue;
	}

}
