/*
 * Robolectric tests of the settings screen, each starting from a signed-in app with Settings
 * opened from the tabs' options menu. Most tests change a preference and then call onPause, where
 * the change is expected to take effect. After that they check the pending-post table, the alarms
 * read through serviceAlarm, the services recorded in services, or the message codes sent to the
 * friend list's handler. rows counts a table in whichever database holds it, and await covers
 * effects that finish after the triggering call.
 */
package com.jalrerex.bwished.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.jalrerex.bwished.AppHost;
import com.jalrerex.bwished.BWishedService;
import com.jalrerex.bwished.R;
import com.jalrerex.bwished.RefreshService;
import com.jalrerex.bwished.TimePreference;
import com.jalrerex.bwished.Utility;
import com.jalrerex.bwished.friends.FriendListFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class SettingsTest extends AppHost {
	private static int rows(String table) {
		// A table whose name starts with bday is counted in bdayDb; every other name, an empty one
		// included, is counted in pendingDb.
		return count(table.startsWith("bday") ? Utility.bdayDb : Utility.pendingDb, "SELECT count(*) FROM " + table);
	}

	/** Signed in, Settings opened from the tabs' menu. */
	private static PreferenceActivity settings() throws Exception {
		NewBWishedTabbedActivity tabs = (NewBWishedTabbedActivity) signIn();
		MenuBuilder menu = menu(tabs);
		tabs.onCreateOptionsMenu(menu);
		tabs.onOptionsItemSelected(menu.findItem(R.id.settings));
		// The tabs' settings item is expected to start PreferenceActivity as the very next screen.
		return (PreferenceActivity) next();
	}

	@Test
	public void settingsShowEachPreferenceTheUserAndUpCloses() throws Exception {
		PreferenceActivity settings = settings();
		String[] keys = {"enabled", "enableswishspecific", "wishspecifics", "wishtime", "wishtogether",
				"refresh_interval", "autorefresh", "wifionlyrefresh", "loadImages"};
		for (String key : keys)
			assertNotNull(key, settings.getPreferenceScreen().findPreference(key));
		Preference wishTime = settings.getPreferenceScreen().findPreference("wishtime");
		assertEquals(settings.getString(R.string.WishAt), wishTime.getTitle());
		assertEquals("00:00", wishTime.getSummary());
		((ListPreference) settings.getPreferenceScreen().findPreference("wishspecifics")).setValue("0");
		// Setting wishspecifics to the value 0 must change the wish-time entry's title from WishAt
		// to WishBefore.
		assertEquals(settings.getString(R.string.WishBefore), wishTime.getTitle());

		TextView welcome = (TextView) settings.findViewById(R.id.settings_txt);
		// This is awaited rather than asserted, because the user's name and picture may be filled
		// in after the screen shows.
		await(() -> welcome.getText().toString().equals("Welcome to BWished, Tess Tester"));
		assertNotNull(((ImageView) settings.findViewById(R.id.settings_user_pic)).getDrawable());

		MenuBuilder menu = menu(settings);
		// An item with id android.R.id.home is what the Up button delivers, and handling it must
		// finish the screen.
		settings.onOptionsItemSelected(menu.add(0, android.R.id.home, 0, "Up"));
		assertTrue(settings.isFinishing());
	}

	@Test
	public void leavingAfterAWishTimeChangeCancelsTheWishesAndChecksAtOnce() throws Exception {
		PreferenceActivity settings = settings();
		// Waiting for the two posts created at sign-in means the later zero count shows they were
		// cancelled, not that none ever existed.
		await(() -> rows("pendingpoststable") == 2);
		TimePreference wishTime = (TimePreference) settings.getPreferenceScreen().findPreference("wishtime");
		wishTime.performClick(settings.getPreferenceScreen());
		AlertDialog dialog = (AlertDialog) wishTime.getDialog();
		TimePicker picker = (TimePicker) shadowOf(dialog).getView();
		picker.setHour(18);
		picker.setMinute(5);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> "18:05".equals(wishTime.getSummary()));
		// now is taken before onPause, so a trigger time less than 1000 ms past it means the
		// service alarm was set to fire at once.
		long now = System.currentTimeMillis();
		settings.onPause();
		assertEquals(0, rows("pendingpoststable"));
		assertTrue(serviceAlarm(0).triggerAtTime - now < 1000);
	}

	@Test
	public void turningTheAppOffCancelsTheWishesAndOnStartsTheService() throws Exception {
		PreferenceActivity settings = settings();
		await(() -> rows("pendingpoststable") == 2);
		CheckBoxPreference enabled = (CheckBoxPreference) settings.getPreferenceScreen().findPreference("enabled");
		enabled.setChecked(false);
		settings.onPause();
		assertEquals(0, rows("pendingpoststable"));
		settings.onResume();
		// Clearing the recorded services first means only a start caused by re-enabling can
		// satisfy the wait.
		services.clear();
		enabled.setChecked(true);
		await(() -> services.stream().anyMatch(s -> s instanceof BWishedService));
	}

	@Test
	public void aNewRefreshIntervalTimesTheNextRefreshFromTheLastOne() throws Exception {
		PreferenceActivity settings = settings();
		// The last refresh is placed 3600000 ms in the past. With a 43200000 ms interval the alarm
		// is expected at last + 43200000 + 1000, which is now + 39601000 ms, so the next refresh
		// is timed from the last refresh and not from now.
		long last = System.currentTimeMillis() - 3600000;
		app().getSharedPreferences("refreshpref", 0).edit().putLong("last_refresh", last).commit();
		((ListPreference) settings.getPreferenceScreen().findPreference("refresh_interval")).setValue("43200000");
		settings.onPause();
		assertEquals(last + 43200000 + 1000, serviceAlarm(3).triggerAtTime);

		// The last refresh was 3600000 ms ago, equal to the new interval, so a refresh is already
		// due and RefreshService is expected to start on pause.
		settings.onResume();
		((ListPreference) settings.getPreferenceScreen().findPreference("refresh_interval")).setValue("3600000");
		services.clear();
		settings.onPause();
		await(() -> services.stream().anyMatch(s -> s instanceof RefreshService));
	}

	@Test
	public void pictureLoadingWarnsWhenTurnedOnAndLeavingTellsTheFriendsTab() throws Exception {
		PreferenceActivity settings = settings();
		List<Integer> told = new ArrayList<Integer>();
		// Replacing the static handler records every message code the settings screen sends to the
		// friend list. The no-argument Handler is tied to the test thread's looper.
		FriendListFragment.uiHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				told.add(msg.what);
			}
		};
		CheckBoxPreference pictures = (CheckBoxPreference) settings.getPreferenceScreen().findPreference("loadImages");
		// Turning pictures off is expected to send code 9 on pause. Turning them on shows the
		// LoadImagesWarning dialog at once and sends code 8 on the next pause.
		pictures.setChecked(false);
		settings.onPause();
		await(() -> told.contains(9));
		settings.onResume();
		pictures.setChecked(true);
		assertEquals(settings.getString(R.string.LoadImagesWarning), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		settings.onPause();
		await(() -> told.contains(8));
	}

	@Test
	public void logOutClearsTheDataAndShowsTheLoginMessage() throws Exception {
		PreferenceActivity settings = settings();
		await(() -> rows("pendingpoststable") == 2);
		settings.findViewById(R.id.settings_logout).performClick();
		// Logging out must empty both bday tables and both post tables, hide the greeting and the
		// logout button, show the login message and end the session.
		await(() -> rows("bdayinclude") == 0 && rows("pendingpoststable") == 0);
		assertEquals(0, rows("bdayexclude") + rows("pastpoststable"));
		assertEquals(View.GONE, settings.findViewById(R.id.settings_txt).getVisibility());
		assertEquals(View.GONE, settings.findViewById(R.id.settings_logout).getVisibility());
		assertEquals(View.VISIBLE, settings.findViewById(R.id.settings_loginmessage).getVisibility());
		assertFalse(Utility.facebookSession.isSessionValid());
	}
}
