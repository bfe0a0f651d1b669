/*
 * Creates pendingposts.db at version 1. It holds one table of scheduled posts, with at most one
 * row per uid and per request id, and another table of past posts with a success flag.
 */
package com.jalrerex.bwished.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class PendingPostsDbHelper extends SQLiteOpenHelper implements DbColumns {
	  public PendingPostsDbHelper(Context context) {
		  super(context, "pendingposts.db", null, 1);
	  }

	@Override
	public final void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE pendingpoststable (_id INTEGER PRIMARY KEY AUTOINCREMENT, uid INTEGER UNIQUE NOT NULL, name TEXT, month INTEGER, day INTEGER, hour INTEGER, min INTEGER, message TEXT, timeinms INTEGER, requestID INTEGER UNIQUE);");
		db.execSQL("CREATE TABLE IF NOT EXISTS pastpoststable (_id INTEGER PRIMARY KEY AUTOINCREMENT, uid INTEGER UNIQUE NOT NULL, name TEXT, datestr TEXT, wassuccesful INTEGER, message TEXT);");
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
	    // An upgrade drops only the pending posts table; onCreate then rebuilds it, and its IF NOT
	    // EXISTS keeps the past posts table and its rows.
	    db.execSQL("DROP TABLE IF EXISTS pendingpoststable");
	    //Note that the past posts table is not dropped here
	    onCreate(db);
	}
}
