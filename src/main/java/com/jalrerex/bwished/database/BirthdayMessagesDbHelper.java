/*
 * Creates bdaymsgs.db at version 1, holding one table of message texts.
 */
package com.jalrerex.bwished.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class BirthdayMessagesDbHelper extends SQLiteOpenHelper implements DbColumns {
	  public BirthdayMessagesDbHelper(Context context) {
		  super(context, "bdaymsgs.db", null, 1);
	  }

	@Override
	public final void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE bdaymsgs (_id INTEGER PRIMARY KEY AUTOINCREMENT, msg TEXT NOT NULL);");
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
		// Any upgrade drops the table and creates it again, so stored messages are lost whenever
		// the version rises.
		db.execSQL("DROP TABLE IF EXISTS bdaymsgs");
	    db.execSQL("CREATE TABLE bdaymsgs (_id INTEGER PRIMARY KEY AUTOINCREMENT, msg TEXT NOT NULL);");
	}
}
