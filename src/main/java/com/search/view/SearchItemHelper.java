package com.search.view;

import android.text.TextWatcher;
import android.widget.EditText;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.jalrerex.bwished.R;

/**
 * Adds the search item to an action bar menu.
 */
public final class SearchItemHelper {

	/**
	 * Adds a search item whose collapsible text field reports each change to the watcher, and
	 * returns it.
	 */
	public static MenuItem addSearchItem(Menu menu, TextWatcher watcher) {
		MenuItem searchItem = menu.add(R.string.Search);
		searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM
				| MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		searchItem.setActionView(R.layout.search_field);
		((EditText) searchItem.getActionView()).addTextChangedListener(watcher);
		return searchItem;
	}
}
