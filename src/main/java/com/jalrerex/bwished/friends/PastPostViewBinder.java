/*
 * Binds the R.id.success_pic view of each past post row to an icon from
 * PastPostsFragment.statusIcons. It is indexed by column 3 (wassuccesful), so 0 shows the cross
 * and 1 the check.
 */
package com.jalrerex.bwished.friends;

import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;

import com.jalrerex.bwished.R;

public final class PastPostViewBinder implements SimpleCursorAdapter.ViewBinder {
	public final boolean setViewValue(final View view, final Cursor cursor, final int columnIndex)
	{
		boolean bound = false;
		if (view.getId() == R.id.success_pic)
		{
			((ImageView)view).setImageDrawable(PastPostsFragment.statusIcons[cursor.getInt(3)]);
			view.setVisibility(View.VISIBLE);
			bound = true;
		}
		// False for every other view lets SimpleCursorAdapter bind it as text.
		return bound;
	}
}
