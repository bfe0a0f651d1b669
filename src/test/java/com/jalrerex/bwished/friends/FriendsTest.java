/*
 * Robolectric tests of the friend list tab, reached by signing in and taking tab 0 of the tabs
 * screen. friends stores the fragment in a field that every helper reads, so it must run first in
 * each test. row, position and names work on the adapter and its cursor, and longPress builds the
 * context menu a long press would show. enabled reads a friend's wish flag straight from
 * bdayinclude, so the checks hit the stored data and not only the views. The tests cover the rows,
 * toggling wishes, search, editing a birthday, a friend's own message, refresh and picture
 * loading.
 */
package com.jalrerex.bwished.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Paint;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.jalrerex.bwished.AppHost;
import com.jalrerex.bwished.R;
import com.jalrerex.bwished.Utility;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

public class FriendsTest extends AppHost {
	/**
	 * Set by friends and then shared by all the helpers below.
	 */
	private FriendListFragment fragment;

	private FriendListFragment friends() throws Exception {
		Activity tabs = signIn();
		fragment = tab(tabs, 0);
		// Four friends are expected once the list has loaded.
		await(() -> fragment.listAdapter.getCount() == 4);
		return fragment;
	}

	private View row(String name) {
		ListView list = fragment.getListView();
		// Each call builds a new view for every position, so the returned row shows the data as it
		// is now; it returns null when no row has the name.
		for (int i = 0; i < fragment.listAdapter.getCount(); i++) {
			View row = fragment.listAdapter.getView(i, null, list);
			if (((TextView) row.findViewById(R.id.name)).getText().toString().equals(name))
				return row;
		}
		return null;
	}

	private android.view.ContextMenu longPress(String name) {
		// The fragment's own onCreateContextMenu fills the menu, using menu info for the row's
		// position and item id. A missing name gives position -1.
		android.view.ContextMenu menu = new com.android.internal.view.menu.ContextMenuBuilder(fragment.getActivity());
		int position = position(name);
		fragment.onCreateContextMenu(menu, fragment.getListView(),
				contextItem(0, row(name), position, fragment.listAdapter.getItemId(position)).getMenuInfo());
		return menu;
	}

	private int position(String name) {
		Cursor cursor = fragment.listAdapter.getCursor();
		// Column 2 of the adapter's cursor holds the name. The scan moves that shared cursor and
		// returns a zero-based position, or -1 when nothing matches.
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
			if (cursor.getString(2).equals(name))
				return cursor.getPosition();
		return -1;
	}

	private List<String> names() {
		List<String> names = new ArrayList<String>();
		Cursor cursor = fragment.listAdapter.getCursor();
		// Names come out in the cursor's order, so comparing with a list checks the order as well
		// as the content.
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
			names.add(cursor.getString(2));
		return names;
	}

	private static int enabled(long uid) {
		// If no row has this uid, moveToFirst fails and getInt throws instead of returning a
		// value.
		Cursor cursor = Utility.bdayDb.rawQuery("SELECT bwishenabled FROM bdayinclude WHERE uid=" + uid, null);
		cursor.moveToFirst();
		int enabled = cursor.getInt(0);
		cursor.close();
		return enabled;
	}

	@Test
	public void listsTheFriendsWithTheirBirthdays() throws Exception {
		friends();
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// Opening the list for the first time is expected to show the FriendListFirstTime message.
		assertEquals(fragment.getString(R.string.FriendListFirstTime), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		CheckedTextView cleo = (CheckedTextView) row("Cleo Marsh").findViewById(R.id.name);
		assertTrue(cleo.isChecked());
		assertEquals("March 14", ((TextView) row("Cleo Marsh").findViewById(R.id.info)).getText().toString());
		// A friend without a birthday date shows unchecked and struck through, with a
		// private-birthday note where the date would be.
		CheckedTextView dan = (CheckedTextView) row("Dan Private").findViewById(R.id.name);
		assertFalse(dan.isChecked());
		assertTrue((dan.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		assertEquals("Birthday kept private by Dan Private.", ((TextView) row("Dan Private").findViewById(R.id.info)).getText().toString());
	}

	@Test
	public void aTapTogglesTheWishAndTheMenuChecksOrUnchecksAll() throws Exception {
		friends();
		ListView list = fragment.getListView();
		int ann = position("Ann Lee");
		// One tap turns the wish off for uid 1 and a second tap turns it back on, both in the
		// database and in the row's check mark.
		list.performItemClick(row("Ann Lee"), ann, fragment.listAdapter.getItemId(ann));
		await(() -> enabled(1) == 0);
		await(() -> !((CheckedTextView) row("Ann Lee").findViewById(R.id.name)).isChecked());
		list.performItemClick(row("Ann Lee"), ann, fragment.listAdapter.getItemId(ann));
		await(() -> enabled(1) == 1);

		MenuBuilder menu = menu(fragment.getActivity());
		fragment.onCreateOptionsMenu(menu, fragment.getSherlockActivity().getSupportMenuInflater());
		click(menu, R.string.UncheckAll);
		// UncheckAll is checked on uids 1 to 3 only, while CheckAll must enable all four friends,
		// uid 4 included.
		await(() -> enabled(1) == 0 && enabled(2) == 0 && enabled(3) == 0);
		click(menu, R.string.CheckAll);
		await(() -> enabled(1) == 1 && enabled(2) == 1 && enabled(3) == 1 && enabled(4) == 1);
	}

	@Test
	public void searchListsTheNamesStartingWithTheText() throws Exception {
		friends();
		MenuBuilder menu = menu(fragment.getActivity());
		fragment.onCreateOptionsMenu(menu, fragment.getSherlockActivity().getSupportMenuInflater());
		// Item 0 of the inflated menu carries the search field as its action view.
		EditText field = (EditText) menu.getItem(0).getActionView();
		field.setText("Bo");
		await(() -> names().equals(java.util.Arrays.asList("Bob O'Hara")));
		// A prefix that contains an apostrophe must still match, and clearing the text brings back
		// all four friends.
		field.setText("Bob O'");
		await(() -> names().equals(java.util.Arrays.asList("Bob O'Hara")));
		field.setText("");
		await(() -> names().size() == 4);
	}

	@Test
	public void editingABirthdayOffersTheMonthsDaysAndStoresIt() throws Exception {
		friends();
		int dan = position("Dan Private");
		longPress("Dan Private");
		fragment.onContextItemSelected(contextItem(R.id.edit_item, row("Dan Private"), dan, fragment.listAdapter.getItemId(dan)));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		Spinner month = (Spinner) dialog.findViewById(R.id.spinner_month);
		Spinner day = (Spinner) dialog.findViewById(R.id.spinner_day);
		// Each pair is a month position and its expected day count. Position 1, which the later
		// assertion shows is February, offers 29 days; position 3 offers 30 and position 4 offers
		// 31.
		int[][] months = {{1, 29}, {3, 30}, {4, 31}};
		for (int[] m : months) {
			month.setSelection(m[0]);
			// Running the queued main-thread work lets the month selection update the day spinner
			// before its days are counted.
			ShadowLooper.idleMainLooper();
			assertEquals(m[1], day.getAdapter().getCount());
		}
		month.setSelection(1);
		ShadowLooper.idleMainLooper();
		// Day position 28 is the 29th entry, so saving stores February 29 and enables the wish for
		// uid 4, which had no date before.
		day.setSelection(28);
		ShadowLooper.idleMainLooper();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> enabled(4) == 1);
		await(() -> "February 29".equals(((TextView) row("Dan Private").findViewById(R.id.info)).getText().toString()));
	}

	@Test
	public void aFriendsOwnMessageIsAddedEditedAndDeleted() throws Exception {
		friends();
		int cleo = position("Cleo Marsh");
		long id = fragment.listAdapter.getItemId(cleo);
		// The delete item appears only once the friend has a message of their own.
		assertNull(longPress("Cleo Marsh").findItem(R.id.delete_custom_msg));
		fragment.onContextItemSelected(contextItem(R.id.custom_msg, row("Cleo Marsh"), cleo, id));
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.add_msg)).setText("Happy day, Cleo!");
		dialog.findViewById(R.id.button_addMsg).performClick();
		await(() -> "Happy day, Cleo!".equals(((TextView) row("Cleo Marsh").findViewById(R.id.tv_customMsg)).getText().toString()));

		assertNotNull(longPress("Cleo Marsh").findItem(R.id.delete_custom_msg));
		fragment.onContextItemSelected(contextItem(R.id.custom_msg, row("Cleo Marsh"), cleo, id));
		// Opening the message dialog again must show the saved text, ready for editing.
		assertEquals("Happy day, Cleo!", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.add_msg)).getText().toString());

		fragment.onContextItemSelected(contextItem(R.id.delete_custom_msg, row("Cleo Marsh"), cleo, id));
		await(() -> row("Cleo Marsh").findViewById(R.id.tv_customMsg).getVisibility() == View.GONE);
	}

	@Test
	public void refreshFromTheMenuAsksThenReloadsOrSaysItIsOffline() throws Exception {
		friends();
		MenuBuilder menu = menu(fragment.getActivity());
		fragment.onCreateOptionsMenu(menu, fragment.getSherlockActivity().getSupportMenuInflater());
		String refreshed = "{\"me\": {\"id\": \"500\", \"name\": \"Tess Tester\"}, \"friends\": ["
				+ "{\"uid\": 1, \"name\": \"Ann Lee\", \"birthday_date\": \"01/02\"},"
				+ "{\"uid\": 6, \"name\": \"Fay New\", \"birthday_date\": \"05/06\"}]}";
		// The refreshed data is written to the file named by the bwished.fb.data property and
		// lists just two friends. After confirming, the list must hold exactly those two: one kept
		// and one new, with the other three gone.
		java.nio.file.Files.write(new java.io.File(System.getProperty("bwished.fb.data")).toPath(), refreshed.getBytes("UTF-8"));
		click(menu, R.string.Refresh);
		await(() -> fragment.getString(R.string.ManualRefreshDialog).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> names().equals(java.util.Arrays.asList("Ann Lee", "Fay New")));

		// While offline, Refresh is expected to report NoInternet instead of asking whether to
		// reload.
		online(false);
		click(menu, R.string.Refresh);
		await(() -> fragment.getString(R.string.NoInternet).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
	}

	@Test
	public void picturesShowWhenLoadingIsOnAndNoneIsFetchedWhenOff() throws Exception {
		friends();
		await(() -> fragment.friendsReady);
		row("Ann Lee");
		await(() -> ((ImageView) row("Ann Lee").findViewById(R.id.profile_pic)).getDrawable() != null);

		// Sending code 9 straight to the handler is expected to drop friendPictures and leave rows
		// built afterwards without a picture.
		FriendListFragment.uiHandler.sendEmptyMessage(9);
		ShadowLooper.idleMainLooper();
		assertNull(Utility.friendPictures);
		assertNull(((ImageView) row("Cleo Marsh").findViewById(R.id.profile_pic)).getDrawable());
	}
}
