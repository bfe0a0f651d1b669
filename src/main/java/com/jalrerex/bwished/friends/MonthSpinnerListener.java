package com.jalrerex.bwished.friends;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;

import com.jalrerex.bwished.R;

import java.util.Arrays;
import java.util.List;

/** Item selected listener for the Month spinner in the manual add / edit birthday dialog */
final class MonthSpinnerListener implements OnItemSelectedListener {

	private FriendListFragment fragment;

	// Constructor for the MonthSpinnerListener, receives reference to the current fragment
	MonthSpinnerListener(FriendListFragment f) {
		fragment = f;
	}

	@Override
	public final void onItemSelected(AdapterView parent, View v,
			int position, long id) {

		// Set the birth month for the FriendListFragment. Index by 1 more because the
		// spinner positions are zero indexed.
		fragment.birthMonth = position + 1;

		// Position 1 gives birthMonth 2 for February. R.array.item_day needs at least 30 entries
		// for the subList calls; 31-day months use the whole array.
		List<String> daysAll = Arrays.asList(fragment.getResources().getStringArray(R.array.item_day));
		// Subset of the 'All days' string array, depending on number of days in the month
		List<String> daysToShow = null;

		// Handles when a particular month is selected so that the associated day spinner updates
		switch (position) {
		// January, Mar, May, July, Aug, Oct, and Dec
		case 0:
		case 2:
		case 4:
		case 6:
		case 7:
		case 9:
		case 11:
			ArrayAdapter<String> adapterDays31 = new ArrayAdapter<String>(fragment.getSherlockActivity(),
					android.R.layout.simple_spinner_item, daysAll);
			fragment.daySpinner.setAdapter(adapterDays31);
			break;
		// Feb
		case 1:
			// February always offers 29 days, so the 29th can be picked in any year. subList(0,
			// 29) keeps entries 0 to 28.
			daysToShow = daysAll.subList(0, 29);
			ArrayAdapter<String> adapterDays29 = new ArrayAdapter<String>(fragment.getSherlockActivity(),
					android.R.layout.simple_spinner_item, daysToShow);
			fragment.daySpinner.setAdapter(adapterDays29);
			break;
		// April, June, Sept, and Nov
		default:
			// Reached for positions 3, 5, 8 and 10. subList(0, 30) keeps days 1 to 30.
			daysToShow = daysAll.subList(0, 30);
			ArrayAdapter<String> adapterDays30 = new ArrayAdapter<String>(fragment.getSherlockActivity(),
					android.R.layout.simple_spinner_item, daysToShow);
			fragment.daySpinner.setAdapter(adapterDays30);
			break;
		}
	}

	@Override
	public final void onNothingSelected(AdapterView parent) {

	}
}
