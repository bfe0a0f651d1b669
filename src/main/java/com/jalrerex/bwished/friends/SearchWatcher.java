package com.jalrerex.bwished.friends;

import android.text.Editable;
import android.text.TextWatcher;

/** Search Watcher class responds to the user's search operations and filters the results accordingly */
final class SearchWatcher implements TextWatcher {
	
	private FriendListFragment fragment;
	
	// Constructor for the SearchWatcher, receives reference to current fragment
	SearchWatcher (FriendListFragment f) {
		fragment = f;
	}

	@Override
	public final void afterTextChanged(Editable s) {}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
		String searchText = s.toString();
		// Empty text becomes null so onCreateLoader uses the unfiltered query. Every change
		// restarts loader 0.
		fragment.searchText = searchText.equals("") ? null : searchText;
		fragment.getLoaderManager().restartLoader(0, null, fragment);
	}

}
