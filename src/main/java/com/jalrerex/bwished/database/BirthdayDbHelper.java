/*
 * Creates and upgrades bday.db at version 2: an include table of friends with birthday, custom
 * message and wish flags, and an exclude table keyed by uid.
 */
package com.jalrerex.bwished.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class BirthdayDbHelper extends SQLiteOpenHelper implements DbColumns {
  public BirthdayDbHelper(Context context) {
      super(context, "bday.db", null, 2);
  }

  @Override
  public final void onCreate(SQLiteDatabase db) {
    db.execSQL("CREATE TABLE bdayinclude (_id INTEGER PRIMARY KEY AUTOINCREMENT, uid INTEGER UNIQUE NOT NULL, name TEXT NOT NULL, month INTEGER NOT NULL, day INTEGER NOT NULL, custommsg TEXT DEFAULT NULL, bwishenabled INTEGER NOT NULL, alreadywished INTEGER NOT NULL DEFAULT 0);");
    db.execSQL("CREATE TABLE bdayexclude (uid INTEGER PRIMARY KEY, alreadywished INTEGER);");
  }

@Override
public final void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
	// Version 1 databases lack custommsg, so the column is added here; new databases already get
	// it from onCreate.
	if (oldVer < 2) {
		db.execSQL("ALTER TABLE bdayinclude ADD COLUMN custommsg TEXT DEFAULT NULL;");
	}
}
}
