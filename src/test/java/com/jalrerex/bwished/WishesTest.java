/*
 * Checks how wishes are scheduled, posted and recovered, by sending broadcasts to the app's
 * receivers and reading pendingpoststable, pastpoststable, the scheduled alarms, the notifications
 * and the data file's post record. Most tests start from signedInWithNothingScheduled or duePosts.
 * These sign in, wait for the two wishes for today's birthdays (uids 1 and 2), then call
 * Utility.cancelAlarms, so each test's own broadcast decides what is scheduled. Preferences are
 * written through prefs before the broadcast that reads them.
 */
package com.jalrerex.bwished;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;

import com.jalrerex.bwished.activities.PostsActivity;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WishesTest extends AppHost {
	/** The scheduled alarm whose intent carries that uid, or the check's when uid is null. */
	private static List<String> pending(String columns) {
		// Returns every row of pendingpoststable, sorted by uid, as the chosen columns joined with
		// "|". For "uid, message" a row reads like "1|Hi there". getString also reads numeric
		// columns as text, so times come back as digit strings.
		List<String> rows = new ArrayList<String>();
		Cursor cursor = Utility.pendingDb.rawQuery("SELECT " + columns + " FROM pendingpoststable ORDER BY uid", null);
		while (cursor.moveToNext()) {
			StringBuilder row = new StringBuilder();
			for (int i = 0; i < cursor.getColumnCount(); i++)
				row.append(i > 0 ? "|" : "").append(cursor.getString(i));
			rows.add(row.toString());
		}
		cursor.close();
		return rows;
	}

	private static List<Notification> notifications() {
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private static String text(Notification notification) {
		return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	/** Signed in, with the wishes that the sign-in scheduled dropped and the test's templates. */
	private static void signedInWithNothingScheduled(String... templates) throws Exception {
		signIn();
		// Sign-in schedules wishes for the two friends whose birthday is today. Waiting for two
		// rows makes sure that scheduling has finished before it is cancelled.
		await(() -> pending("uid").size() == 2);
		Utility.cancelAlarms(app());
		// The bdaymsgs templates are replaced by the test's own, so the text a wish gets is
		// predictable.
		Utility.excludeDb.delete("bdaymsgs", null, null);
		for (String template : templates) {
			ContentValues values = new ContentValues();
			values.put("msg", template);
			Utility.excludeDb.insert("bdaymsgs", null, values);
		}
	}

	private static void prefs(String key, Object value) {
		android.content.SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(app()).edit();
		// Only Boolean and String values are handled; any other type fails the String cast.
		if (value instanceof Boolean)
			editor.putBoolean(key, (Boolean) value);
		else
			editor.putString(key, (String) value);
		editor.commit();
	}

	private static void midnightCheck() throws Exception {
		// serviceID 0 selects the daily wish check, the same number AppHost's serviceAlarm looks
		// for.
		Intent intent = new Intent(app(), AlarmReceiver.class).putExtra("serviceID", 0);
		app().sendBroadcast(intent);
	}

	@Test
	public void theMidnightCheckSchedulesTodaysEnabledWishes() throws Exception {
		signedInWithNothingScheduled("Happy birthday 'fname' ('lname')!");
		ContentValues own = new ContentValues();
		// The custom message on uid 1 is expected instead of the template. Uid 2 gets the template
		// with 'fname' and 'lname' replaced by its first and last name.
		own.put("custommsg", "My own words, Ann");
		Utility.bdayDb.update("bdayinclude", own, "uid=1", null);
		Calendar today = Calendar.getInstance();
		// Uid 9 has today's birthday but is inserted with false, and the checks below expect no
		// wish and no alarm for it.
		Utility.insertBirthday(9, "Off Today", today.get(Calendar.MONTH) + 1, today.get(Calendar.DATE), false);
		long before = System.currentTimeMillis();
		midnightCheck();
		// Also waiting for serviceAlarm(0) makes sure the check has timed its next run before
		// anything is read.
		await(() -> pending("uid").size() == 2 && serviceAlarm(0) != null);
		assertEquals(java.util.Arrays.asList("1|My own words, Ann", "2|Happy birthday Bob (O'Hara)!"), pending("uid, message"));
		for (String time : pending("timeinms")) {
			assertTrue(Long.parseLong(time) >= before);
			Calendar at = Calendar.getInstance();
			at.setTimeInMillis(Long.parseLong(time));
			// Each post must fall at 23:30 or earlier. This bound is waived when the test itself
			// starts after 23:30.
			assertTrue(at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE) <= 23 * 60 + 30
					|| today.get(Calendar.HOUR_OF_DAY) * 60 + today.get(Calendar.MINUTE) >= 23 * 60 + 30);
		}
		assertTrue(postAlarm("1") != null && postAlarm("2") != null && postAlarm("9") == null);
		assertEquals(2, count(Utility.bdayDb, "SELECT count(*) FROM bdayinclude WHERE alreadywished=1"));
		Calendar next = Calendar.getInstance();
		// The next daily check is expected at 00:15.
		next.setTimeInMillis(serviceAlarm(0).triggerAtTime);
		assertEquals(0, next.get(Calendar.HOUR_OF_DAY));
		assertEquals(15, next.get(Calendar.MINUTE));
	}

	@Test
	public void aWishTimeSetsThePostsAtItBeforeItTogetherOrDisabledNone() throws Exception {
		signedInWithNothingScheduled("Hi 'name'");
		// The first check only has to schedule both wishes. Its alarms are then cancelled so the
		// 23:59 run starts afresh.
		prefs("enableswishspecific", true);
		midnightCheck();
		await(() -> pending("uid").size() == 2);
		Utility.cancelAlarms(app());
		prefs("wishtime", "23:59");
		midnightCheck();
		await(() -> pending("uid").size() == 2 && serviceAlarm(0) != null);
		List<String> times = pending("timeinms");
		// With a specific wish time, both posts share it exactly, here 23:59.
		assertEquals(times.get(0), times.get(1));
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(Long.parseLong(times.get(0)));
		assertEquals(23 * 60 + 59, at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));

		Utility.cancelAlarms(app());
		// With wishspecifics "0" and wishtogether on, both posts must fall within a second of each
		// other, between now and one minute past the 23:59 wish time.
		prefs("wishspecifics", "0");
		prefs("wishtogether", true);
		long now = System.currentTimeMillis();
		midnightCheck();
		await(() -> pending("uid").size() == 2);
		times = pending("timeinms");
		assertEquals(Long.parseLong(times.get(0)), Long.parseLong(times.get(1)), 1000);
		assertTrue(Long.parseLong(times.get(0)) >= now && Long.parseLong(times.get(0)) <= at.getTimeInMillis() + 60000);

		// Before a wish time that is this very minute: the posts go at once.
		Utility.cancelAlarms(app());
		Calendar clock = Calendar.getInstance();
		prefs("wishtime", String.format("%02d:%02d", clock.get(Calendar.HOUR_OF_DAY), clock.get(Calendar.MINUTE)));
		midnightCheck();
		await(() -> pending("uid").size() == 2);

		Utility.cancelAlarms(app());
		prefs("enabled", false);
		// Cleared so the stop-self check below only sees the service this check starts. With
		// enabled off, it must stop without scheduling any post or alarm.
		services.clear();
		midnightCheck();
		await(() -> services.stream().anyMatch(s -> s instanceof BWishedService && shadowOf(s).isStoppedBySelf()));
		assertEquals(0, pending("uid").size());
		assertTrue(postAlarm("1") == null && postAlarm("2") == null);
	}

	@Test
	public void aWishTimeJustAfterMidnightSchedulesTomorrowsBirthdaysToo() throws Exception {
		signedInWithNothingScheduled("Hi 'name'");
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		// Uid 7's birthday is tomorrow. With the wish time at 00:30, the check must also schedule
		// it, at 00:30 tomorrow. It is the third row because uid 7 sorts after 1 and 2.
		Utility.insertBirthday(7, "Tom Morrow", tomorrow.get(Calendar.MONTH) + 1, tomorrow.get(Calendar.DATE), true);
		prefs("enableswishspecific", true);
		prefs("wishtime", "00:30");
		midnightCheck();
		await(() -> pending("uid").size() == 3);
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(Long.parseLong(pending("timeinms").get(2)));
		assertEquals(tomorrow.get(Calendar.DATE), at.get(Calendar.DATE));
		assertEquals(30, at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));
		assertEquals("7|Hi Tom Morrow", pending("uid, message").get(2));

		// Before 00:00: tomorrow's wish goes at midnight.
		Utility.cancelAlarms(app());
		// Setting wishspecifics "0" with a wish time of 00:00 puts tomorrow's wish at midnight,
		// the first minute of tomorrow.
		prefs("wishspecifics", "0");
		prefs("wishtime", "00:00");
		midnightCheck();
		await(() -> pending("uid").size() == 3);
		at.setTimeInMillis(Long.parseLong(pending("timeinms").get(2)));
		assertEquals(tomorrow.get(Calendar.DATE), at.get(Calendar.DATE));
		assertEquals(0, at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));
	}

	@Test
	public void theWishAlarmPostsItRecordsItAndNotifies() throws Exception {
		signIn();
		// Sign-in alone schedules alarms for uids 1 and 2. Sending an alarm's PendingIntent runs
		// the post as the firing alarm would.
		await(() -> postAlarm("1") != null && postAlarm("2") != null);
		// Row 0 belongs to uid 1, since pending sorts by uid.
		String message = pending("message").get(0);
		postAlarm("1").operation.send();
		await(() -> count(Utility.pendingDb, "SELECT count(*) FROM pastpoststable WHERE uid=1 AND wassuccesful=1") == 1);
		String post = feedPosts();
		// The post record must hold uid 1 and the scheduled message, compared in its JSON-quoted
		// form.
		assertTrue(post.contains("\"uid\":1") && post.contains(org.json.JSONObject.quote(message)));
		assertEquals("Ann Lee was just wished a happy birthday", text(notifications().get(0)));

		// Renaming uid 2 to 22 in the data leaves the second wish's friend absent. Its post must
		// then fail, notify, and write nothing to the record.
		String without = data().replace("{\"uid\": 2, \"name\": \"Bob O'Hara\"", "{\"uid\": 22, \"name\": \"Bob O'Hara\"");
		Files.write(new File(System.getProperty("bwished.fb.data")).toPath(), without.getBytes(StandardCharsets.UTF_8));
		postAlarm("2").operation.send();
		await(() -> text(notifications().get(0)).startsWith("Bob O'Hara could not be wished"));
		assertFalse(feedPosts().contains("\"uid\":2"));
	}

	@Test
	public void aWishScheduledAgainPostsItsNewText() throws Exception {
		signedInWithNothingScheduled("Happy birthday, 'fname' 'lname'! ('name')");
		midnightCheck();
		await(() -> pending("uid").size() == 2 && postAlarm("1") != null);
		// The message is read from the row this check just wrote, so the post must carry the newly
		// scheduled text.
		String message = pending("message").get(0);
		postAlarm("1").operation.send();
		await(() -> count(Utility.pendingDb, "SELECT count(*) FROM pastpoststable WHERE uid=1") == 1);
		assertTrue(feedPosts().contains(org.json.JSONObject.quote(message)));
	}

	@Test
	public void offlineTheWishIsKeptForLater() throws Exception {
		signIn();
		await(() -> postAlarm("1") != null);
		// Offline, the alarm only sets the pendingpost flag. The feed stays empty and both pending
		// rows remain.
		online(false);
		postAlarm("1").operation.send();
		await(() -> app().getSharedPreferences("pendingservices", 0).getBoolean("pendingpost", false));
		assertEquals("", feedPosts());
		assertEquals(2, pending("uid").size());
	}

	/** A due post of today, one of three days ago, and the other friends' scheduled wishes dropped. */
	private static void duePosts() throws Exception {
		signIn();
		await(() -> pending("uid").size() == 2);
		Utility.cancelAlarms(app());
		Calendar due = Calendar.getInstance();
		// One minute back makes the post due now. Three days back, with request id 2, makes the
		// second post stale.
		due.add(Calendar.MINUTE, -1);
		pendingPost(1, "Ann Lee", due, 1);
		Calendar stale = Calendar.getInstance();
		stale.add(Calendar.DATE, -3);
		pendingPost(3, "Cleo Marsh", stale, 2);
	}

	@Test
	public void whenTheConnectionIsBackDuePostsAreServedAndTheRefreshRuns() throws Exception {
		duePosts();
		// Both deferred flags are set and uid 8 is added to the data, so one connectivity change
		// must serve the due posts and run the refresh. The refresh is done once uid 8 appears.
		app().getSharedPreferences("pendingservices", 0).edit().putBoolean("pendingpost", true).putBoolean("pendingrefresh", true).commit();
		prefs("autorefresh", true);
		Files.write(new File(System.getProperty("bwished.fb.data")).toPath(),
				data().replace("]}", ", {\"uid\": 8, \"name\": \"Hal New\", \"birthday_date\": \"09/09\"}]}").getBytes(StandardCharsets.UTF_8));
		app().sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		await(() -> count(Utility.bdayDb, "SELECT count(*) FROM bdayinclude WHERE uid=8") == 1);
		// The due post of uid 1 gets an alarm and keeps its row. The stale post of uid 3 moves to
		// pastpoststable as failed and raises the single notification.
		assertTrue(postAlarm("1") != null && postAlarm("3") == null);
		assertEquals(1, count(Utility.pendingDb, "SELECT count(*) FROM pastpoststable WHERE uid=3 AND wassuccesful=0"));
		assertEquals(java.util.Arrays.asList("1"), pending("uid"));
		assertEquals(1, notifications().size());
		assertFalse(app().getSharedPreferences("pendingservices", 0).getBoolean("pendingrefresh", true));

		// A refresh deferred alone runs too.
		app().getSharedPreferences("pendingservices", 0).edit().putBoolean("pendingrefresh", true).commit();
		// With the original data back, a refresh deferred on its own must remove uid 8 again and
		// clear its flag.
		Files.write(new File(System.getProperty("bwished.fb.data")).toPath(), data().getBytes(StandardCharsets.UTF_8));
		app().sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		await(() -> count(Utility.bdayDb, "SELECT count(*) FROM bdayinclude WHERE uid=8") == 0);
		assertFalse(app().getSharedPreferences("pendingservices", 0).getBoolean("pendingrefresh", true));
	}

	@Test
	public void afterARebootPendingPostsGetTheirAlarmsAndStaleOnesFail() throws Exception {
		duePosts();
		Calendar later = Calendar.getInstance();
		later.add(Calendar.MINUTE, 30);
		// Uid 1's due post is replaced by one 30 minutes ahead, so after the boot broadcast its
		// alarm must be set at exactly that time.
		Utility.pendingDb.delete("pendingpoststable", "uid=1", null);
		pendingPost(1, "Ann Lee", later, 1);
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		await(() -> postAlarm("1") != null);
		assertEquals(later.getTimeInMillis(), postAlarm("1").triggerAtTime);
		assertEquals(1, count(Utility.pendingDb, "SELECT count(*) FROM pastpoststable WHERE uid=3 AND wassuccesful=0"));
		Notification failed = notifications().get(0);
		// The stale post is reported by one notification that counts the failures and opens
		// PostsActivity.
		assertEquals("1 friends could not be wished on time", text(failed));
		assertEquals(PostsActivity.class.getName(), shadowOf(failed.contentIntent).getSavedIntent().getComponent().getClassName());
	}
}
