/*
 * Robolectric tests of start-up and sign-in, each driven through AppHost: launch starts the app,
 * next reads the screens in turn, and await holds the test until a condition is true. They check
 * four paths: the splash screen hands over to the login screen; signing in stores the friends'
 * birthdays and opens the tabs; a signed-in restart skips the login screen; and choosing another
 * app id stores it and replaces the session.
 */
package com.jalrerex.bwished.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.view.View;

import com.jalrerex.bwished.AppHost;
import com.jalrerex.bwished.R;
import com.jalrerex.bwished.Utility;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class LoginTest extends AppHost {
	@Test
	public void theAppStartsOnTheLoginScreen() throws Exception {
		assertTrue(launch() instanceof SplashActivity);
		Activity[] login = new Activity[1];
		// A lambda may capture only effectively final locals, so this one-element array is how the
		// condition passes out the activity that next returned.
		await(() -> (login[0] = next()) != null);
		assertTrue(login[0] instanceof LoginActivity);
		assertEquals(View.VISIBLE, login[0].findViewById(R.id.radio_appid).getVisibility());
		assertEquals(View.VISIBLE, login[0].findViewById(R.id.login).getVisibility());
	}

	@Test
	public void signingInRefreshesTheBirthdaysAndOpensTheTabs() throws Exception {
		launch();
		Activity[] screen = new Activity[1];
		await(() -> (screen[0] = next()) != null);
		screen[0].findViewById(R.id.login).performClick();
		await(() -> ShadowDialog.getLatestDialog() != null);
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		screen[0] = null;
		await(() -> (screen[0] = next()) != null);
		assertTrue(screen[0] instanceof NewBWishedTabbedActivity);
		Cursor rows = Utility.bdayDb.rawQuery("SELECT uid, month, day, bwishenabled FROM bdayinclude ORDER BY uid", null);
		assertEquals(4, rows.getCount());
		rows.moveToPosition(2);
		assertEquals(3, rows.getInt(1));
		assertEquals(14, rows.getInt(2));
		assertEquals(1, rows.getInt(3));
		rows.moveToPosition(3);
		// Rows are ordered by uid. The last one holds -1 for month and day and 0 for enabled,
		// which is how a friend listed without a birthday date is expected to be stored.
		assertEquals(-1, rows.getInt(1));
		assertEquals(-1, rows.getInt(2));
		assertEquals(0, rows.getInt(3));
		rows.close();
	}

	@Test
	public void aSignedInRestartGoesStraightToTheTabs() throws Exception {
		signIn();
		// Clearing these statics drops what signIn left in memory, so only stored state can carry
		// the sign-in into the next launch.
		Utility.facebookSession = null;
		Utility.fbRequester = null;
		LoginActivity.appPrefs = null;
		launch();
		Activity[] screen = new Activity[1];
		await(() -> (screen[0] = next()) != null);
		assertTrue(screen[0] instanceof LoginActivity);
		// The login screen is still started, but it finishes itself and the tabs screen follows
		// it.
		assertTrue(screen[0].isFinishing());
		assertTrue(next() instanceof NewBWishedTabbedActivity);
	}

	@Test
	public void choosingAnotherAppIdSavesItAndRebuildsTheSession() throws Exception {
		launch();
		Activity[] login = new Activity[1];
		await(() -> (login[0] = next()) != null);
		Object session = Utility.facebookSession;
		((android.widget.RadioButton) login[0].findViewById(R.id.rb_fcand)).setChecked(true);
		assertEquals("YOUR_FB_APP_ID_2", app().getSharedPreferences("APP_ID", 0).getString("APP_ID", null));
		// This compares identity: switching the app id must put a new session object in place
		// rather than change the old one.
		assertTrue(Utility.facebookSession != session);
		login[0].findViewById(R.id.login).performClick();
		await(() -> Utility.facebookSession.isSessionValid());
	}
}
