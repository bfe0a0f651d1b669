/*
 * Background thread that empties both birthday tables and both post tables, then sets firstTime
 * back to true.
 */
package com.jalrerex.bwished;

import android.content.SharedPreferences;

final class ResetDatabaseThread extends Thread {
	public final void run() {
		Utility.bdayDb.delete("bdayinclude", null, null);
		Utility.bdayDb.delete("bdayexclude", null, null);
		Utility.pendingDb.delete("pendingpoststable", null, null);
		Utility.pendingDb.delete("pastpoststable", null, null);
		// Preference edits lock Utility.prefs, and commit writes before the thread ends.
		synchronized (Utility.prefs) {
			SharedPreferences.Editor editor = Utility.prefs.edit();
			editor.putBoolean("firstTime", true);
			editor.commit();
		}
	}
}
