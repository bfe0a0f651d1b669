package com.jalrerex.bwished.friends;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;

/** Item selected listener for the Day spinner in the manual add / edit birthday dialog */
final class DaySpinnerListener implements OnItemSelectedListener {
	
	/**
	 * Position 0 maps to day 1, so birthDay runs from 1 up to the length of the list
	 * MonthSpinnerListener set. SaveBirthdayListener writes it.
	 */
	private FriendListFragment fragment;
	
	// Constructor for the DaySpinnerListener, receives reference to the current fragment
	DaySpinnerListener (FriendListFragment f) {
		fragment = f;
	}
	
	/** Occurs when a new day is selected based on the attached view and set the FriendListFragment object */
	@Override
	public final void onItemSelected(AdapterView parent, View v, int position,
			long id) {
		// Sets the birth day for the FriendListFragment. Index by 1 more because the spinner positions are zero indexed.
		fragment.birthDay = position + 1;
	}

	/** When no items are selected, this method will be called. */
	@Override
	public final void onNothingSelected(AdapterView parent) {}

}
