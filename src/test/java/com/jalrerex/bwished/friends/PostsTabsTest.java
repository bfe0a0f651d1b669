/*
 * Robolectric tests of the message list, the pending-post and past-post tabs, the separate posts
 * screen, and the tabs screen's menu and ad banner. Rows are read through texts, which renders
 * each adapter position and collects one TextView's text. Posts are seeded either by sign-in or by
 * inserting rows directly; each test then reloads the fragment and drives it through
 * onContextItemSelected with items built by contextItem. clock and pickTimeInNinetyMinutes turn
 * Calendar values into what the rows and the picker should show, while postAlarm and feedPosts
 * expose the alarms and posts the app produced. The last tests run activity lifecycles by hand
 * through Robolectric controllers, including saving state and restoring it in a fresh process.
 */
package com.jalrerex.bwished.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.ContextMenu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.android.internal.view.menu.ContextMenuBuilder;
import com.google.ads.AdView;
import com.jalrerex.bwished.AppHost;
import com.jalrerex.bwished.R;
import com.jalrerex.bwished.Utility;
import com.jalrerex.bwished.activities.NewBWishedTabbedActivity;
import com.jalrerex.bwished.activities.PostsActivity;
import com.jalrerex.bwished.activities.PreferenceActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class PostsTabsTest extends AppHost {
	private static List<String> texts(android.widget.Adapter adapter, ListView list, int viewId) {
		// A hidden view counts as an empty string, so the list also shows which rows hide the
		// field. Every row is built fresh, with no view to reuse.
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			TextView view = (TextView) adapter.getView(i, null, list).findViewById(viewId);
			texts.add(view.getVisibility() == View.VISIBLE ? view.getText().toString() : "");
		}
		return texts;
	}

	@Test
	public void messagesAreSeededAddedEditedAndDeleted() throws Exception {
		Activity tabs = signIn();
		MessageListFragment messages = tab(tabs, 1);
		// Sign-in is expected to seed the two default birthday messages.
		await(() -> messages.adapter.getCount() == 2);
		ListView list = (ListView) messages.getView().findViewById(R.id.msgList);
		assertEquals(Arrays.asList(messages.getString(R.string.DefaultBirthday1), messages.getString(R.string.DefaultBirthday2)),
				texts(messages.adapter, list, R.id.msg));

		((ViewPager) tabs.findViewById(R.id.pager)).setCurrentItem(1);
		// Moving the pager to this tab is expected to bring up the message list's first-time
		// dialog.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && messages.getString(R.string.MessageListFirstTimeDialog)
				.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));

		// The blank text is expected to be rejected: two adds on top of two seeded messages leave
		// three messages, not four.
		for (String text : new String[] {"   ", "Many happy returns, 'fname'!"}) {
			messages.getView().findViewById(R.id.Button_addMsg).performClick();
			Dialog add = ShadowDialog.getLatestDialog();
			((EditText) add.findViewById(R.id.add_msg)).setText(text);
			add.findViewById(R.id.button_addMsg).performClick();
		}
		await(() -> messages.adapter.getCount() == 3);
		assertEquals("Many happy returns, 'fname'!", texts(messages.adapter, list, R.id.msg).get(2));

		// The empty edit must leave the first message unchanged, so only Edited takes effect.
		for (String text : new String[] {"", "Edited"}) {
			messages.onContextItemSelected(contextItem(R.id.edit_item_msg, list, 0, messages.adapter.getItemId(0)));
			Dialog edit = ShadowDialog.getLatestDialog();
			((EditText) edit.findViewById(R.id.add_msg)).setText(text);
			edit.findViewById(R.id.button_addMsg).performClick();
		}
		await(() -> "Edited".equals(texts(messages.adapter, list, R.id.msg).get(0)));
		// Deleting position 1, the second default message, leaves the edited message followed by
		// the added one.
		messages.onContextItemSelected(contextItem(R.id.delete_item_msg, list, 1, messages.adapter.getItemId(1)));
		await(() -> texts(messages.adapter, list, R.id.msg).equals(Arrays.asList("Edited", "Many happy returns, 'fname'!")));
	}

	private static String clock(Calendar at) {
		int hour = at.get(Calendar.HOUR_OF_DAY);
		// Converts to a 12-hour clock with am or pm. Hour 0 gives (0 + 11) % 12 + 1 = 12 and reads
		// 12:xxam; hour 13 gives 1 and reads 01:xxpm; hour 12 gives 12 and reads pm.
		return String.format("%02d:%02d", (hour + 11) % 12 + 1, at.get(Calendar.MINUTE)) + (hour >= 12 ? "pm" : "am");
	}

	/** Picks the time 90 minutes from now in the time picker that is showing; that post's alarm moves there. */
	private static void pickTimeInNinetyMinutes(String uid) throws Exception {
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		Calendar later = Calendar.getInstance();
		later.add(Calendar.MINUTE, 90);
		picker.updateTime(later.get(Calendar.HOUR_OF_DAY), later.get(Calendar.MINUTE));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The picker keeps only hours and minutes, so the alarm can differ from later by its
		// seconds; the check allows up to 120000 ms either way.
		await(() -> postAlarm(uid) != null && Math.abs(postAlarm(uid).triggerAtTime - later.getTimeInMillis()) < 120000);
	}

	@Test
	public void pendingPostsShowTheirTimeAndArePostedMovedEditedDeletedOrAllCancelled() throws Exception {
		Activity tabs = signIn();
		// Waiting for the two sign-in posts before calling cancelAlarms means no alarm from
		// sign-in is still pending when the test adds its own three posts.
		await(() -> count(Utility.pendingDb, "SELECT count(*) FROM pendingpoststable") == 2);
		Utility.cancelAlarms(app());
		Calendar soon = Calendar.getInstance();
		soon.add(Calendar.MINUTE, 5);
		Calendar tomorrow = (Calendar) soon.clone();
		tomorrow.add(Calendar.DATE, 1);
		// soon is five minutes ahead, tomorrow is the next day at hour 12 with soon's minute, and
		// due is five minutes in the past.
		tomorrow.set(Calendar.HOUR_OF_DAY, 12);
		Calendar due = Calendar.getInstance();
		due.add(Calendar.MINUTE, -5);
		pendingPost(1, "Ann Lee", soon, 1);
		pendingPost(2, "Bob O'Hara", tomorrow, 2);
		pendingPost(3, "Cleo Marsh", due, 3);
		PendingPostsFragment pending = tab(tabs, 2);
		pending.reload();
		await(() -> pending.adapter != null && pending.adapter.getCount() == 3);
		ListView list = pending.listView;
		// The expected order is the overdue post first, then tomorrow's, then today's.
		assertEquals(Arrays.asList("Cleo Marsh", "Bob O'Hara", "Ann Lee"), texts(pending.adapter, list, R.id.row));
		assertEquals(Arrays.asList("Hi Cleo Marsh", "Hi Bob O'Hara", "Hi Ann Lee"), texts(pending.adapter, list, R.id.rowMsg));
		// The overdue row hides its time, so it reads as an empty string. Tomorrow's time carries
		// a Tomorrow prefix, and today's is the bare clock.
		assertEquals(Arrays.asList("", "Tomorrow " + clock(tomorrow), clock(soon)), texts(pending.adapter, list, R.id.rowDate));
		// The overdue row shows the WillBeWished note in place of a time.
		assertEquals(pending.getString(R.string.WillBeWished), texts(pending.adapter, list, R.id.postwhenconnected).get(0));
		// A row view reused for a post that is due, then for one that is not.
		View row = pending.adapter.getView(2, pending.adapter.getView(0, null, list), list);
		assertEquals(Arrays.asList(View.VISIBLE, View.GONE), Arrays.asList(row.findViewById(R.id.rowDate).getVisibility(), row.findViewById(R.id.postwhenconnected).getVisibility()));
		// Reusing the same view for the overdue post must show the note again, so binding has to
		// set both visibilities every time.
		row = pending.adapter.getView(0, row, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.postwhenconnected).getVisibility());

		// Post now: Cleo's post goes through the stand-in and leaves the list.
		pending.onContextItemSelected(contextItem(R.id.post_fpitem, list, 0, pending.adapter.getItemId(0)));
		// A successful row in the past-post table and the message in feedPosts both show that the
		// post went out.
		await(() -> count(Utility.pendingDb, "SELECT count(*) FROM pastpoststable WHERE uid=3 AND wassuccesful=1") == 1);
		assertTrue(feedPosts().contains("Hi Cleo Marsh"));
		await(() -> pending.adapter.getCount() == 2);

		// Change time: Ann's post moves to the picked time, and so does its alarm.
		pending.onContextItemSelected(contextItem(R.id.edittime_fpitem, list, 1, pending.adapter.getItemId(1)));
		await(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
		pickTimeInNinetyMinutes("1");

		// Edit message: the row and the alarm carry the new text.
		pending.onContextItemSelected(contextItem(R.id.editmsg_fpitem, list, 1, pending.adapter.getItemId(1)));
		Dialog edit = ShadowDialog.getLatestDialog();
		((EditText) edit.findViewById(R.id.add_msg)).setText("Best wishes, Ann");
		edit.findViewById(R.id.button_addMsg).performClick();
		// The rescheduled alarm's saved intent must carry the new text in its msg extra, not only
		// the row.
		await(() -> postAlarm("1") != null && "Best wishes, Ann".equals(shadowOf(postAlarm("1").operation).getSavedIntent().getStringExtra("msg")));
		await(() -> texts(pending.adapter, list, R.id.rowMsg).contains("Best wishes, Ann"));

		// Delete: Bob's row and alarm go.
		pending.onContextItemSelected(contextItem(R.id.delete_fpitem, list, 0, pending.adapter.getItemId(0)));
		await(() -> pending.adapter.getCount() == 1);
		assertEquals(0, count(Utility.pendingDb, "SELECT count(*) FROM pendingpoststable WHERE uid=2"));

		// Cancel all, after the confirmation.
		pending.getView().findViewById(R.id.button_remove).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> pending.adapter.getCount() == 0);
		// Cancelling all must also remove uid 1's alarm.
		assertNull(postAlarm("1"));
	}

	/**
	 * Inserts a past-post row straight into pendingDb with a fixed date text and the message Hi
	 * followed by the name; sent becomes wassuccesful 1 or 0.
	 */
	private static void pastPost(long uid, String name, boolean sent) {
		ContentValues values = new ContentValues();
		values.put("uid", uid);
		values.put("name", name);
		values.put("datestr", "16 December");
		values.put("message", "Hi " + name);
		values.put("wassuccesful", sent ? 1 : 0);
		Utility.pendingDb.insert("pastpoststable", null, values);
	}

	@Test
	public void pastPostsShowTheirIconsAndFailedOnesArePostedAgain() throws Exception {
		Activity tabs = signIn();
		pastPost(1, "Ann Lee", true);
		pastPost(2, "Bob O'Hara", false);
		pastPost(3, "Cleo Marsh", false);
		PastPostsFragment past = tab(tabs, 3);
		past.reloadPastPosts();
		await(() -> past.adapter != null && past.adapter.getCount() == 3);
		ListView list = past.listView;
		assertEquals(Arrays.asList("Ann Lee", "Bob O'Hara", "Cleo Marsh"), texts(past.adapter, list, R.id.row));
		int[] icons = new int[3];
		// The icon is identified by the resource it was created from: a check for the sent post
		// and a cross for each failed one.
		for (int i = 0; i < 3; i++)
			icons[i] = shadowOf(((ImageView) past.adapter.getView(i, null, list).findViewById(R.id.success_pic)).getDrawable()).getCreatedFromResId();
		assertTrue(Arrays.equals(new int[] {R.drawable.ic_check2, R.drawable.ic_cross2, R.drawable.ic_cross2}, icons));

		ContextMenu sentMenu = new ContextMenuBuilder(tabs);
		past.onCreateContextMenu(sentMenu, list, contextItem(0, list, 0, past.adapter.getItemId(0)).getMenuInfo());
		// A sent post's menu holds a single item, while a failed post's menu offers reposting.
		assertEquals(1, sentMenu.size());
		ContextMenu failedMenu = new ContextMenuBuilder(tabs);
		past.onCreateContextMenu(failedMenu, list, contextItem(0, list, 1, past.adapter.getItemId(1)).getMenuInfo());
		assertNotNull(failedMenu.findItem(R.id.post_fpitemfailed));

		past.onContextItemSelected(contextItem(R.id.post_fpitemfailed, list, 1, past.adapter.getItemId(1)));
		// Reposting uid 2 must leave a successful row for it and put its message on the feed,
		// while the tab still lists three rows.
		await(() -> count(Utility.pendingDb, "SELECT count(*) FROM pastpoststable WHERE uid=2 AND wassuccesful=1") == 1);
		assertTrue(feedPosts().contains("Hi Bob O'Hara"));

		await(() -> past.adapter.getCount() == 3);
		// The row is looked up by name because the test does not pin down the order after the
		// repost. Editing a failed post sends the new text.
		int cleo = texts(past.adapter, list, R.id.row).indexOf("Cleo Marsh");
		past.onContextItemSelected(contextItem(R.id.edit_fpitemfailed, list, cleo, past.adapter.getItemId(cleo)));
		Dialog edit = ShadowDialog.getLatestDialog();
		((EditText) edit.findViewById(R.id.add_msg)).setText("Belated wishes, Cleo");
		edit.findViewById(R.id.button_addMsg).performClick();
		await(() -> count(Utility.pendingDb, "SELECT count(*) FROM pastpoststable WHERE uid=3 AND wassuccesful=1") == 1);
		assertTrue(feedPosts().contains("Belated wishes, Cleo"));

		await(() -> past.adapter.getCount() == 3);
		// Deleting one row leaves two, and button_remove2 then clears the rest.
		past.onContextItemSelected(contextItem(R.id.delete_fpitemfailed, list, 0, past.adapter.getItemId(0)));
		await(() -> past.adapter.getCount() == 2);
		past.getView().findViewById(R.id.button_remove2).performClick();
		await(() -> past.adapter.getCount() == 0);
	}

	@Test
	public void thePostsScreenHasItsTabsUpMenuAboutAndAdBanner() throws Exception {
		signIn();
		ActivityController<NewBWishedTabbedActivity> first = Robolectric.buildActivity(NewBWishedTabbedActivity.class).setup();
		// A first tabs screen is built, stopped and kept in screens, so it sits behind the posts
		// screen.
		screens.add(first.pause().stop());
		// An intent with no extras, like one from a notification, opens the posts screen.
		Intent fromNotification = new Intent(app(), PostsActivity.class);
		ActivityController<PostsActivity> postsScreen = Robolectric.buildActivity(PostsActivity.class, fromNotification).setup();
		SherlockFragmentActivity posts = postsScreen.get();
		// The posts screen has two tabs with past posts first, so tab 0 is PastPostsFragment and
		// tab 1 is PendingPostsFragment.
		assertEquals(2, posts.getSupportActionBar().getTabCount());
		assertEquals(posts.getString(R.string.PastPosts), posts.getSupportActionBar().getTabAt(0).getText());
		PastPostsFragment past = tab(posts, 0);
		PendingPostsFragment pending = tab(posts, 1);
		LinearLayout layout = (LinearLayout) posts.findViewById(R.id.ll);
		// The ad banner is expected as the last child of the ll layout once it shows the text Ad.
		await(() -> "Ad".equals(((AdView) layout.getChildAt(layout.getChildCount() - 1)).getText().toString()));

		MenuBuilder menu = menu(posts);
		posts.onCreateOptionsMenu(menu);
		posts.onOptionsItemSelected(menu.add(0, android.R.id.home, 0, "Up"));
		Intent up = shadowOf(posts).getNextStartedActivity();
		// Up is expected to start the tabs screen; Settings and About are reached through the same
		// menu.
		assertEquals(NewBWishedTabbedActivity.class.getName(), up.getComponent().getClassName());
		posts.onOptionsItemSelected(menu.findItem(R.id.settings));
		assertEquals(PreferenceActivity.class.getName(), shadowOf(posts).getNextStartedActivity().getComponent().getClassName());
		posts.onOptionsItemSelected(menu.findItem(R.id.about));
		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(about.isShowing());
		about.findViewById(R.id.button_Okay).performClick();
		assertFalse(about.isShowing());

		// Up opened a second tabs screen; Back from it and from the posts screen shows the first one's tabs again.
		postsScreen.pause().stop();
		Robolectric.buildActivity(NewBWishedTabbedActivity.class, up).setup().pause().stop().destroy();
		postsScreen.restart().start().resume().pause().stop().destroy();
		// Back on the first screen after both others were destroyed, all four tabs must be present
		// again.
		first.restart().start().resume();
		await(() -> first.get().getSupportActionBar().getTabCount() == 4);
	}

	@Test
	public void aTabsScreenRecreatedInANewProcessLoadsTheFriendsAndKeepsTheTimePicker() throws Exception {
		signIn();
		ActivityController<NewBWishedTabbedActivity> screen = Robolectric.buildActivity(NewBWishedTabbedActivity.class).setup();
		PendingPostsFragment pending = tab(screen.get(), 2);
		// The two posts from sign-in are expected in the pending tab.
		await(() -> pending.adapter != null && pending.adapter.getCount() == 2);
		pending.onContextItemSelected(contextItem(R.id.edittime_fpitem, pending.listView, 0, pending.adapter.getItemId(0)));
		// The uid is read from the fragment's cursor right after the edit-time item is chosen, and
		// the helper later waits on the alarm for this uid.
		String uid = Long.toString(pending.cursor.getLong(7));
		await(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
		Bundle state = new Bundle();
		// The screen saves its state while the time picker is open, is torn down, and a fresh
		// process is started with data(); the new screen is then built from that saved Bundle.
		screen.saveInstanceState(state).pause().stop().destroy();
		freshProcess(data());

		// On a device an exception on the loaders' thread ends the process.
		Throwable[] crash = new Throwable[1];
		Thread.UncaughtExceptionHandler host = Thread.getDefaultUncaughtExceptionHandler();
		// Only throwables from threads whose names start with ModernAsyncTask are recorded. Any
		// other thread keeps the earlier value, so it cannot clear a recorded one.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = thread.getName().startsWith("ModernAsyncTask") ? e : crash[0]);
		screen = Robolectric.buildActivity(NewBWishedTabbedActivity.class).setup(state);
		screens.add(screen);
		FriendListFragment friends = tab(screen.get(), 0);
		await(() -> friends.listAdapter.getCount() == 4);
		// The host's handler is restored before asserting, so a failed check does not leave the
		// recorder installed.
		Thread.setDefaultUncaughtExceptionHandler(host);
		assertNull(crash[0]);
		// The time picker must come back from the saved state already showing, so the time change
		// can still be made.
		assertTrue(ShadowDialog.getLatestDialog() instanceof TimePickerDialog && ShadowDialog.getLatestDialog().isShowing());
		pickTimeInNinetyMinutes(uid);
	}

	@Test
	public void theTabsScreenHasAboutInItsMenuAndTheAdBanner() throws Exception {
		SherlockFragmentActivity tabs = (SherlockFragmentActivity) signIn();
		LinearLayout layout = (LinearLayout) tabs.findViewById(R.id.ll);
		// The banner is awaited as the last child because it may be added after the screen is set
		// up.
		await(() -> layout.getChildAt(layout.getChildCount() - 1) instanceof AdView
				&& "Ad".equals(((AdView) layout.getChildAt(layout.getChildCount() - 1)).getText().toString()));
		MenuBuilder menu = menu(tabs);
		tabs.onCreateOptionsMenu(menu);
		// About opens a dialog, which its Okay button closes.
		tabs.onOptionsItemSelected(menu.findItem(R.id.about));
		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(about.isShowing());
		about.findViewById(R.id.button_Okay).performClick();
		assertFalse(about.isShowing());
	}
}
