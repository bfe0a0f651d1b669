package com.jalrerex.bwished;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.View;
import android.widget.AdapterView.AdapterContextMenuInfo;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.internal.view.menu.MenuItemImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part under Robolectric: a fresh process, the launcher, the activities and services
 * that the app asks Android to start, and the Facebook stand-in's data file.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {
	/** The stand-in's data that the tests write: today's and other birthdays, one kept private. */
	public static String data() {
		Calendar today = Calendar.getInstance();
		String date = String.format("%02d/%02d", today.get(Calendar.MONTH) + 1, today.get(Calendar.DATE));
		return "{\"me\": {\"id\": \"500\", \"name\": \"Tess Tester\", \"picture\": \"" + picture() + "\"},"
				+ " \"friends\": ["
				+ "{\"uid\": 3, \"name\": \"Cleo Marsh\", \"birthday_date\": \"03/14\", \"pic_square\": \"" + picture() + "\"},"
				+ "{\"uid\": 1, \"name\": \"Ann Lee\", \"birthday_date\": \"" + date + "\", \"pic_square\": \"" + picture() + "\"},"
				+ "{\"uid\": 2, \"name\": \"Bob O'Hara\", \"birthday_date\": \"" + date + "/1990\", \"pic_square\": \"" + picture() + "\"},"
				+ "{\"uid\": 4, \"name\": \"Dan Private\", \"birthday_date\": null, \"pic_square\": \"" + picture() + "\"}]}";
	}

	static String picture() {
		return new File("stubs/fb/friend.png").toURI().toString();
	}

	@Before
	public void newProcess() throws Exception {
		freshProcess(data());
	}

	/** The screens that the host started; the process's end destroys them, so the next test's looper lays none of them out. */
	public static final List<ActivityController<? extends Activity>> screens = new ArrayList<ActivityController<? extends Activity>>();

	/** Robolectric ends the process with Application.onTerminate, which a device never calls; it closes every database helper. */
	@After
	public void endProcess() {
		for (ActivityController<? extends Activity> screen : screens)
			try {
				screen.pause().stop().destroy();
			} catch (RuntimeException e) {
			}
		screens.clear();
		if (Utility.bdayDb == null)
			Utility.initDatabases(app());
		if (Utility.excludeDb == null)
			Utility.initExcludeDb(app());
	}

	private static int startId;

	/** The services that the host started for the app. */
	public static final List<android.app.Service> services = new ArrayList<android.app.Service>();

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Clears the app's process-wide state, as a new process has it, and writes the stand-in's data. */
	public static File freshProcess(String data) throws Exception {
		services.clear();
		Utility.prefs = null;
		Utility.bdayDb = Utility.pendingDb = Utility.excludeDb = null;
		Utility.bdayDbHelper = null;
		Utility.facebookSession = null;
		Utility.fbRequester = null;
		Utility.friendPictures = null;
		Utility.firstTime = false;
		ReflectionHelpers.setStaticField(Class.forName("com.jalrerex.bwished.activities.LoginActivity"), "appPrefs", null);
		Class<?> helper = Class.forName("com.jalrerex.bwished.fb.FbSessionHelper");
		((ArrayList<?>) ReflectionHelpers.getStaticField(helper, "sessionListeners")).clear();
		((ArrayList<?>) ReflectionHelpers.getStaticField(helper, "logoutListeners")).clear();
		ReflectionHelpers.setStaticField(Class.forName("com.jalrerex.bwished.friends.FriendListFragment"), "friendsJson", null);
		File file = File.createTempFile("fbdata", ".json");
		Files.write(file.toPath(), data.getBytes(StandardCharsets.UTF_8));
		System.setProperty("bwished.fb.data", file.getPath());
		online(true);
		return file;
	}

	/** A network that is up and reaches this machine, or none. */
	public static void online(boolean online) {
		System.setProperty("bwished.online.url", new File("pom.xml").toURI().toString());
		ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (!online)
			shadowOf(manager).setActiveNetworkInfo(null);
		else
			shadowOf(manager).setDefaultNetworkActive(true);
	}

	/** Starts the launcher activity that the manifest names. */
	public static Activity launch() throws Exception {
		Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		return start(intent);
	}

	/** From the launcher: the splash, the login screen, its button, the first refresh and the tabs. */
	public static Activity signIn() throws Exception {
		launch();
		Activity[] screen = new Activity[1];
		await(() -> (screen[0] = next()) != null);
		screen[0].findViewById(R.id.login).performClick();
		screen[0] = null;
		await(() -> (screen[0] = next()) != null);
		return screen[0];
	}

	/** The tab's fragment, once the tabs screen has loaded it. */
	public static <T> T tab(Activity tabs, int position) throws Exception {
		Object[] fragment = new Object[1];
		await(() -> (fragment[0] = ((android.support.v4.app.FragmentActivity) tabs).getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":" + position)) != null);
		@SuppressWarnings("unchecked")
		T t = (T) fragment[0];
		return t;
	}

	/** A long press's menu item on a list row. */
	public static android.view.MenuItem contextItem(int id, View row, int position, long rowId) {
		final ContextMenuInfo info = new AdapterContextMenuInfo(row, position, rowId);
		return new RoboMenuItem(id) {
			@Override
			public ContextMenuInfo getMenuInfo() {
				return info;
			}
		};
	}

	/** An options menu as ActionBarSherlock builds it. */
	public static MenuBuilder menu(Activity activity) {
		return new MenuBuilder(activity);
	}

	/** Clicks the menu item with that title. */
	public static void click(MenuBuilder menu, int title) {
		for (int i = 0; i < menu.size(); i++)
			if (menu.getItem(i).getTitle().toString().equals(app().getString(title))) {
				((MenuItemImpl) menu.getItem(i)).invoke();
				return;
			}
		throw new AssertionError("no menu item " + app().getString(title));
	}

	/** The scheduled alarm of the wish to uid. */
	public static ScheduledAlarm postAlarm(String uid) {
		for (ScheduledAlarm alarm : shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
			if (("bwished://" + uid).equals(String.valueOf(shadowOf(alarm.operation).getSavedIntent().getData())))
				return alarm;
		return null;
	}

	/** The scheduled alarm that hands serviceID to the app's services: 0 the wish check, 3 the refresh. */
	public static ScheduledAlarm serviceAlarm(int serviceID) {
		for (ScheduledAlarm alarm : shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			Intent intent = shadowOf(alarm.operation).getSavedIntent();
			if (intent.getData() == null && intent.getIntExtra("serviceID", -1) == serviceID)
				return alarm;
		}
		return null;
	}

	public static int count(SQLiteDatabase db, String sql) {
		Cursor cursor = db.rawQuery(sql, null);
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		return count;
	}

	/** A pending post that the test writes, as BWishedService would. */
	public static void pendingPost(long uid, String name, Calendar at, int requestID) {
		ContentValues values = new ContentValues();
		values.put("uid", uid);
		values.put("name", name);
		values.put("month", at.get(Calendar.MONTH) + 1);
		values.put("day", at.get(Calendar.DATE));
		values.put("hour", at.get(Calendar.HOUR_OF_DAY));
		values.put("min", at.get(Calendar.MINUTE));
		values.put("message", "Hi " + name);
		values.put("timeinms", at.getTimeInMillis());
		values.put("requestID", requestID);
		Utility.pendingDb.insert("pendingpoststable", null, values);
	}

	/** The stand-in's record of the feed posts. */
	public static String feedPosts() throws Exception {
		File posts = new File(System.getProperty("bwished.fb.data") + ".posts");
		return posts.exists() ? new String(Files.readAllBytes(posts.toPath()), StandardCharsets.UTF_8) : "";
	}

	/** Starts the next activity that the app asked for, if any. */
	public static Activity next() {
		try {
			return startNext();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Starts the next activity that the app asked for. */
	public static Activity startNext() throws Exception {
		Intent intent = shadowOf(app()).getNextStartedActivity();
		return intent == null ? null : start(intent);
	}

	@SuppressWarnings("unchecked")
	private static Activity start(Intent intent) throws Exception {
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		ActivityController<? extends Activity> screen = Robolectric.buildActivity(cls, intent).setup();
		screens.add(screen);
		return screen.get();
	}

	/** Starts each service that the app asked for, as Android would. */
	@SuppressWarnings("unchecked")
	public static void runStartedServices() throws Exception {
		Intent intent;
		while ((intent = shadowOf(app()).getNextStartedService()) != null) {
			Class<? extends android.app.Service> cls = (Class<? extends android.app.Service>) Class.forName(intent.getComponent().getClassName());
			services.add(Robolectric.buildService(cls, intent).create().startCommand(0, ++startId).get());
		}
	}

	/** Lets the main looper, the started services and the app's threads run until condition holds. */
	public static void await(BooleanSupplier condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			ShadowLooper.idleMainLooper();
			runStartedServices();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Thread.sleep(20);
		}
	}
}
