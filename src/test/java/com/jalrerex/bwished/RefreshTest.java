/*
 * Drives the refresh alarm from end to end. After sign-in, a fifth friend (uid 8) is written to
 * the data file and an AlarmReceiver broadcast with serviceID 3 is sent. Each test then checks the
 * bdayinclude row count under a different autorefresh and network setting: four rows is the count
 * after sign-in, and five means the new friend was added.
 */
package com.jalrerex.bwished;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

public class RefreshTest extends AppHost {
	private static int friends() {
		return count(Utility.bdayDb, "SELECT count(*) FROM bdayinclude");
	}

	/** Signed in, a friend more in the data, and the refresh alarm firing. */
	private static void refreshAlarmFires(boolean autoRefresh, boolean online) throws Exception {
		signIn();
		online(online);
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("autorefresh", autoRefresh).commit();
		Files.write(new File(System.getProperty("bwished.fb.data")).toPath(),
				data().replace("]}", ", {\"uid\": 8, \"name\": \"Hal New\", \"birthday_date\": \"09/09\"}]}").getBytes(StandardCharsets.UTF_8));
		// Cleared so that the stop-self check in the autorefresh-off test only sees services
		// started by this broadcast.
		services.clear();
		app().sendBroadcast(new Intent(app(), AlarmReceiver.class).putExtra("serviceID", 3));
	}

	@Test
	public void anAutomaticRefreshAddsNewFriendsAndTimesTheNextOne() throws Exception {
		refreshAlarmFires(true, true);
		await(() -> friends() == 5);
		long next = serviceAlarm(3).triggerAtTime;
		// 21600000 ms is six hours, so the next refresh must be set for six hours from now, with a
		// minute's slack.
		assertEquals(System.currentTimeMillis() + 21600000, next, 60000);
		// The reply was handled, so the check 20 s later schedules no two-hour retry.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
		assertEquals(next, serviceAlarm(3).triggerAtTime);
	}

	@Test
	public void withAutoRefreshOffTheAlarmDoesNothing() throws Exception {
		refreshAlarmFires(false, true);
		// With autorefresh off, the service must stop itself and leave the count at four.
		await(() -> services.stream().anyMatch(s -> s instanceof RefreshService && shadowOf(s).isStoppedBySelf()));
		assertEquals(4, friends());
	}

	@Test
	public void offlineTheRefreshIsFlaggedForLater() throws Exception {
		refreshAlarmFires(true, false);
		// Offline, the refresh is only flagged as pendingrefresh in the pendingservices
		// preferences, and no friend is added.
		await(() -> app().getSharedPreferences("pendingservices", 0).getBoolean("pendingrefresh", false));
		assertEquals(4, friends());
	}
}
