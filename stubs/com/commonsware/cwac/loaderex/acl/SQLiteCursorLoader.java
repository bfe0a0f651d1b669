// Stand-in for CommonsWare's SQLite cursor loader (not served from a registry): a small working
// replacement written from this app's callers.
package com.commonsware.cwac.loaderex.acl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.AsyncTaskLoader;

/**
 * A support-v4 Loader of the Cursor of one raw query on the given database. update(...) updates
 * rows off the UI thread and then loads the query again.
 */
public class SQLiteCursorLoader extends AsyncTaskLoader<Cursor> {
	private final SQLiteOpenHelper db;
	private final String rawQuery;
	private Cursor lastCursor;

	public SQLiteCursorLoader(Context context, SQLiteOpenHelper db, String rawQuery) {
		super(context);
		this.db = db;
		this.rawQuery = rawQuery;
	}

	@Override
	public Cursor loadInBackground() {
		Cursor cursor = db.getReadableDatabase().rawQuery(rawQuery, null);
		// Fills the cursor's window here, off the UI thread.
		cursor.getCount();
		return cursor;
	}

	@Override
	public void deliverResult(Cursor cursor) {
		if (isReset()) {
			if (cursor != null)
				cursor.close();
			return;
		}
		Cursor old = lastCursor;
		lastCursor = cursor;
		if (isStarted())
			super.deliverResult(cursor);
		if (old != null && old != cursor && !old.isClosed())
			old.close();
	}

	@Override
	protected void onStartLoading() {
		if (lastCursor != null)
			deliverResult(lastCursor);
		if (takeContentChanged() || lastCursor == null)
			forceLoad();
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}

	@Override
	protected void onReset() {
		super.onReset();
		onStopLoading();
		if (lastCursor != null && !lastCursor.isClosed())
			lastCursor.close();
		lastCursor = null;
	}

	/** Updates table off the UI thread, then reloads the query on the UI thread. */
	public void update(final String table, final ContentValues values, final String where, final String[] args) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				db.getWritableDatabase().update(table, values, where, args);
				main.post(new Runnable() {
					public void run() {
						onContentChanged();
					}
				});
			}
		}.start();
	}
}
