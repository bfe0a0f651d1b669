package com.jalrerex.bwished.friends;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.jalrerex.bwished.FBPostWIService;
import com.jalrerex.bwished.R;
import com.jalrerex.bwished.Utility;
import com.jalrerex.bwished.activities.NewBWishedTabbedActivity;
import com.jalrerex.bwished.database.DbColumns;
import com.commonsware.cwac.loaderex.acl.SQLiteCursorLoader;
import com.commonsware.cwac.wakeful.WakefulIntentService;
import com.search.view.SearchItemHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class that shows the list of all of the user's facebook friends in a fragment in the friends tab, and allows the user
 * to specifiy a custom message for any friend as well as manually add a birthday. A check next to a given friend's
 * name indicates the app will wish that friend a happy birthday. Clicking the friend's name will toggle the check box.
 * A long press of a friend will open a contextual menu that allows the user to add, edit, or remove a custom
 * birthday message, or edit the birthday to add it or change it.
 *
 */
public class FriendListFragment extends SherlockListFragment implements
		LoaderCallbacks, OnItemClickListener, DbColumns {

	// SimpleCursorAdapter reference so it can be manipulated from the loader
	// callbacks
	SimpleCursorAdapter listAdapter = null;
	// Reference to hold static friends list if collected so application won't
	// require it from the server repeatedly when switching between the about and
	// and friends tabs etc.
	protected static JSONArray friendsJson;
	// Loader used to query the facebook friends database table
	SQLiteCursorLoader friendsDb = null;
	// A boolean that indicates if the refresh thread is currently running
	boolean refreshing = false;
	// Booleans which indicate if friend images should be loaded and are ready
	boolean loadImages = false;
	/**
	 * FriendViewBinder draws profile pictures only when both friendsReady and loadImages are true.
	 * Handler message 9 clears both.
	 */
	boolean friendsReady = false;
	// A reference to be used to display the dialog used to input the custom
	// message to be sent for a particular friend
	Dialog customMsgDialog;
	// A reference of the UI handler to be passed to various nested classes
	public static Handler uiHandler;
	// A reference to the refresh menu option.
	com.actionbarsherlock.view.MenuItem refreshItem;
	// A long variable to store the ID of the record which a user is pressing
	// currently, used to update the record when custom message or birthday
	// values are
	// input
	long selectedItemId;
	// Integers used in editing the birthdays of a friend
	int birthMonth;
	int birthDay;
	// Spinners which will be used for manually adding or editing birthdays
	private Spinner monthSpinner;
	/**
	 * Package-visible so MonthSpinnerListener can swap its adapter to match the length of the
	 * chosen month.
	 */
	Spinner daySpinner;
	// The current friend's JSONObject on which various queries will be executed
	// to determine user information for images and birthdays
	private JSONObject currentFriend;
	// String used to hold the string content for a given friend in the search
	// functionality
	String searchText;
	// Search item reference so that the view can be collapsed when the user
	// selects a different tab
	private com.actionbarsherlock.view.MenuItem searchItem;
	// Reference to the custom msg view so that whatever is already pre-set can
	// be shown in the input Form
	private TextView customMsgView;
	// Reference to a refresh receiver which will indicate from other threads / processes if
	// the database has been refreshed
	BroadcastReceiver refreshReceiver = null;

	/**
	 * The onActivityCreated function sets all of the view components and various booleans, depending on the user's
	 * shared preferences. The FriendListAdapter is created with the appropriate view elements.
	 *
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The receiver and uiHandler are created before PreferencesLoadThread starts, because that
		// thread posts messages to uiHandler right away.
		super.onActivityCreated(savedInstanceState);
		// Set value of receiver prior to its use
		refreshReceiver = new RefreshReceiver(this);
		// Set value of the UI Handler used throughout the class
		uiHandler = new FriendListHandler(this);
		// Thread used to check if images should be loaded and set the Facebook
		// friends JSON variable to reduce calls to server and redundancy in
		// code. There is also a check if this is the first time the app has
		// been run, and if so it displays a message indicating why the app will
		// take a while to load.
		new PreferencesLoadThread(this).start();
		// Set the list view if the friend list is empty
		setEmptyText(getString(R.string.FriendListNothingToDisplay));
		// Indicates that the menu for this view will contain items
		setHasOptionsMenu(true);
		// Sets the adapter for this view which will display the friend information
		listAdapter = new FriendListAdapter(this,
				getSherlockActivity(), new String[] {"name", "month", "uid", "custommsg"},
				new int[] {R.id.name, R.id.info, R.id.profile_pic, R.id.tv_customMsg});
		// The adapter starts with no cursor. Rows appear only when onLoadFinished hands over the
		// loader's cursor.
		setListAdapter(listAdapter);

		// Start out with a progress indicator.
		setListShown(false);

		// Set up onLongClick content menu
		registerForContextMenu(getListView());

		// If the class static database accessors are empty, initialize them from the Utility class
		if (Utility.bdayDb == null) {
			Utility.initDatabases(getActivity().getApplicationContext());
		}
		// Initialize the view loader
		getLoaderManager().initLoader(0, null, this);
		// Indicate to the NewBWishedTabbedActivity we've finished the initialization procedure
		NewBWishedTabbedActivity.messageHandler.sendEmptyMessage(3);
	}

	/**
	 * Creates the context menu that will be used when the user long presses a friend in the
	 * list view. This menu will differ depending on whether the user already has a custom message
	 * for the given friend.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);

		// Get the custom message view for the currently selected context menu
		// item
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
		// Kept in a field so the custom_msg action can prefill its dialog with this row's current
		// message.
		customMsgView = (TextView) info.targetView
				.findViewById(R.id.tv_customMsg);
		MenuInflater inflater = getSherlockActivity().getMenuInflater();
		// Determine if the custom message is valid and if so, show the normal
		// menu. If it only contains white space (spaces, tabs, etc.) or is a
		// zero length string, then show the Add option.
		if (customMsgView.getText().toString().trim().length() > 0) {
			inflater.inflate(R.menu.longpress_friendslist, menu);
		} else {
			inflater.inflate(R.menu.longpress_friendslist_no_custommsg, menu);
		}
	}

	/**
	 * Handles the selected context menu item and takes the appropriate action. The cases depend on
	 * the type of menu selected, and can be editing a birthday, or adding / editing / deleting a
	 * custom message for the given friend.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Get the AdapterContextMenuInfo for the item selected using its ID
		AdapterContextMenuInfo info;

		boolean retValue = false;
		try {
			// Returns false without handling the item when it carries no AdapterContextMenuInfo.
			info = (AdapterContextMenuInfo) item.getMenuInfo();
		} catch (ClassCastException e) {
			return retValue;
		}

		// Set the selected item's ID in the application
		selectedItemId = info.id;
		// SaveBirthdayListener and CustomMsgSaveListener read selectedItemId after their dialog
		// closes, so it must be set before any dialog opens.
		switch (item.getItemId()) {
		case R.id.edit_item:
			// Usage of the alert dialog, using two spinners showing the month and day of the birthday
			LayoutInflater li = (LayoutInflater) getSherlockActivity().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			View manualBdayView = li.inflate(R.layout.manual_bdaydialog2, null,
					false);

			// The spinners are kept in fields because MonthSpinnerListener replaces daySpinner's
			// adapter whenever the month changes.
			daySpinner = (Spinner) manualBdayView.findViewById(R.id.spinner_day);
			// SetAdapter to day spinner
	        ArrayAdapter<CharSequence> adapterDays = ArrayAdapter.createFromResource(getSherlockActivity(), R.array.item_day, android.R.layout.simple_spinner_item);
	        adapterDays.setDropDownViewResource(R.layout.spinner_layout);
	        daySpinner.setAdapter(adapterDays);

			monthSpinner = (Spinner) manualBdayView.findViewById(R.id.spinner_month);
			// SetAdapter to month spinner
	        ArrayAdapter<CharSequence> adapterMonths = ArrayAdapter.createFromResource(getSherlockActivity(), R.array.item_month, android.R.layout.simple_spinner_item);
	        adapterMonths.setDropDownViewResource(R.layout.spinner_layout);
	        monthSpinner.setAdapter(adapterMonths);

	        // These listeners fill birthMonth and birthDay, which SaveBirthdayListener writes when
	        // Yes is pressed.
	        monthSpinner.setOnItemSelectedListener(new MonthSpinnerListener(this));
	        daySpinner.setOnItemSelectedListener(new DaySpinnerListener(this));

	        // Build the dialog with both spinners and a title
	        Builder dialogBuilder = new AlertDialog.Builder(getSherlockActivity())
					.setTitle(getString(R.string.Confirm)).setCancelable(true)
					.setView(manualBdayView).setTitle(R.string.EnterBirthday)
					.setPositiveButton(getString(R.string.Yes), new SaveBirthdayListener(this))
					.setNegativeButton(getString(R.string.Cancel), null);
			// Show the dialog.
			dialogBuilder.show();

			retValue = true;
			break;
		case R.id.custom_msg:
			// Create and show the custom dialog for inputting a custom message
			// for the selected user.
			customMsgDialog = new Dialog(getSherlockActivity());
			customMsgDialog.setContentView(R.layout.messagelist_inputdialog);
			customMsgDialog.setTitle(getString(R.string.EnteraMessage));
			customMsgDialog.setCancelable(true);

			// Find the add and cancel buttons for the custom dialog
			Button addButton = (Button) customMsgDialog
					.findViewById(R.id.button_addMsg);
			Button cancelButton = (Button) customMsgDialog
					.findViewById(R.id.button_cancelMsg);

			// Find the edit text which will contain the custom message input
			EditText msgView = (EditText) customMsgDialog
					.findViewById(R.id.add_msg);

			String msgToDisplay = customMsgView.getText().toString();
			// Add the hint and current content to the custom dialog
			msgView.setHint(R.string.custommsghint);
			// A blank message is not copied in, so the hint stays visible instead.
			if (msgToDisplay.trim().length() > 0) {
				msgView.setText(msgToDisplay);
			}

			// Set the listeners for when the user presses the add and cancel
			// buttons on the custom dialog
			addButton.setOnClickListener(new CustomMsgSaveListener(this, msgView));
			cancelButton.setOnClickListener(new DismissListener());

			customMsgDialog.show();
			retValue = true;
			break;
		case R.id.delete_custom_msg:
			// Custom message for selected friend will be removed from the
			// database
			ContentValues customMsgUpdate = new ContentValues();
			// An empty string is what FriendViewBinder hides and what onCreateContextMenu treats
			// as no message.
			customMsgUpdate.put("custommsg", "");

			friendsDb.update("bdayinclude",
					customMsgUpdate, "_id = ?",
					new String[] { Long.toString(selectedItemId) });
			retValue = true;
			break;
		default:
			retValue = super.onOptionsItemSelected(item);
			break;
		}
		return retValue;
	}

	/**
	 * Creates the Loader that will be used to update the friends list view based on the status of the friends
	 * database.
	 */
	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		// Create a new CursorLoader with the following query parameters.

		// Full query is used if a search is not being done, filters results for given friend
		// using the name which starts with the given text in the search box otherwise.
		if (searchText == null) {
			// Keep the column order: FriendViewBinder reads by index (1 uid, 2 name, 3 month, 4
			// day, 5 bwishenabled).
			friendsDb = new SQLiteCursorLoader(getActivity(),
				Utility.bdayDbHelper, "SELECT _id,uid,name,month,day,bwishenabled,custommsg" +
					" FROM bdayinclude ORDER BY name");
		} else {
			// Quotes in the search text are doubled so they stay inside the SQL string literal
			friendsDb = new SQLiteCursorLoader(getActivity(),
				Utility.bdayDbHelper, "SELECT _id,uid,name,month,day,bwishenabled,custommsg" +
					" FROM bdayinclude WHERE name LIKE " + "\'" + searchText.replace("'", "''") + "%' ORDER BY name");
		}
		return friendsDb;
	}

	/**
	 * Creates the options menu for this view which includes the menu option for searching through the friend
	 * list, check all, and clear all options as well as the refresh button.
	 */
	@Override
	public void onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu,
			com.actionbarsherlock.view.MenuInflater inflater) {
		// Add search menu item and add the watcher
		searchItem = SearchItemHelper.addSearchItem(menu, new SearchWatcher(this));
		// Add clear all menu item and add listener to respond to it.
		com.actionbarsherlock.view.MenuItem unCheckAll = menu.add(R.string.UncheckAll);
		// NEVER keeps Check All and Uncheck All in the overflow menu, while refresh stays on the
		// bar.
		unCheckAll.setShowAsAction(com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_NEVER);
		unCheckAll.setOnMenuItemClickListener(new ClearAllListener(this));
		// Add check all menu item and add listener to respond to it.
		com.actionbarsherlock.view.MenuItem checkAll = menu.add(R.string.CheckAll);
		checkAll.setShowAsAction(com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_NEVER);
		checkAll.setOnMenuItemClickListener(new CheckAllListener(this));
		// Add refresh menu item and add listener to respond to it.
		refreshItem = menu.add(R.string.Refresh);
		// refreshItem is kept so FriendListHandler can hide it during a refresh and show it again
		// afterwards.
		refreshItem.setIcon(R.drawable.ic_menu_refresh);
		refreshItem.setShowAsAction(com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_ALWAYS);
		refreshItem.setOnMenuItemClickListener(new RefreshMenuListener(this));
	}

	/** Called when the fragment instance is being destroyed, as part of its overall lifecycle. */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Reset the loader used for the friends database
		friendsDb.reset();
	}

	/** The onItemClick listener is not needed for the friends tab. */
	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {

	}

	/**
	 * Handles when a user clicks on a list item which causes the view state of the friend at the given position
	 * to be toggled (check / uncheck)
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Content Values used to update given friend
		ContentValues update = new ContentValues();
		// Indicate by the check box as well as the paint flags (remove or add strikethrough) if the given item
		// thread is being enabled or disabled.
		CheckedTextView checkedTextView = (CheckedTextView) v.findViewById(R.id.name);
		// Toggle the check box for the given view and update database
		if (checkedTextView.isChecked()) {
			// The view is changed at once rather than waiting for a reload. The strike-through
			// rule matches FriendViewBinder.
			update.put("bwishenabled", 0);
			checkedTextView.setChecked(false);
			checkedTextView.setPaintFlags(checkedTextView.getPaintFlags()
					| Paint.STRIKE_THRU_TEXT_FLAG);
			friendsDb.update("bdayinclude", update,
					"_id = ?", new String[] { Long.toString(id) });
		} else {
			update.put("bwishenabled", 1);
			checkedTextView.setChecked(true);
			checkedTextView.setPaintFlags(checkedTextView.getPaintFlags()
					& (~Paint.STRIKE_THRU_TEXT_FLAG));
			friendsDb.update("bdayinclude", update,
					"_id = ?", new String[] { Long.toString(id) });
		}
	}

	/**
	 * Called when a previously created loader has finished its load.
	 */
	@Override
	public void onLoadFinished(Loader loader, Object data) {
		// Swap the new cursor in. (The framework will take care of closing the
		// old cursor once we return.)
		Cursor cur = (Cursor) data;
		// changeCursor, unlike swapCursor, closes the cursor it replaces.
		listAdapter.changeCursor(cur);

		// The list should now be shown.
		if (isResumed()) {
			// Animate only while resumed; otherwise show the list without animation.
			setListShown(true);
		} else {
			setListShownNoAnimation(true);
		}
	}

	/** Will reset the augmented Cursor under this loader. */
	@Override
	public void onLoaderReset(Loader loader) {
		// This is called when the last Cursor provided to onLoadFinished()
		// above is about to be closed. We need to make sure we are no
		// longer using it.
		listAdapter.changeCursor(null);
	}

	/**
	 * Called when the Fragment is visible to the user. This is generally tied to Activity.onResume of the containing
	 * Activity's lifecycle.
	 *
	 */
	@Override
	public void onResume() {
		// Restarting loader 0 rebuilds the query, so edits and the current search text take effect
		// when the fragment returns.
		super.onResume();

		// Initialize the view to be in the processing state
		setListShown(false);

		// Reload the friend list
		getLoaderManager().restartLoader(0, null, this);
	}

	/** Called when the Fragment is no longer resumed. */
	@Override
	public void onStop() {
		super.onStop();
		// Dismiss the custom message dialog if it is showing
		uiHandler.sendEmptyMessage(1);
	}

	/**
	 * Called to inform the fragment that its UI visibility has changed from the given value, allowing the fragment
	 * to take the appropriate course of action. This starts the FBPostWIService when the user navigates away from
	 * the bday friends list, and resets the search functionality.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisible) {
		super.setUserVisibleHint(isVisible);
		// isVisible() is the current state and the argument is the new hint, so this runs only
		// when a visible tab is being hidden.
		if (isVisible() && !isVisible) {
			// Get the application context and start up the FBPostWIService.
			Context context = getActivity().getApplicationContext();
			Intent intent = new Intent(context, FBPostWIService.class);
			// sendWakefulWork takes a wake lock so the service work can run even if the device
			// would otherwise sleep.
			intent.putExtra("serviceID", 0);
			WakefulIntentService.sendWakefulWork(context, intent);

			// Clearing searchText and restarting the loader brings back the full list the next
			// time the tab is shown.
			if (searchItem.isActionViewExpanded()) {
				searchItem.collapseActionView();
				searchText = null;
				getLoaderManager().restartLoader(0, null, this);
			}
		}
	}

	/** Helper function to locate correct user picture based on the given facebook ID token.
	 *  Called from the class FriendViewBinder for the list view.
	 * */
	final String findPicSquare (long uid) {
		// Returns null when friendsJson is null or empty, when the uid is absent, or when an entry
		// lacks uid or pic_square.
		String retValue = null;
		if ((friendsJson == null) || (friendsJson.length() == 0)) {
			return retValue;
		}
		// Create variable to hold newly discovered ID
		long foundID;

		// Binary search algorithm which uses the following parameters:
		int l = 0;
		// Requires friendsJson sorted by ascending uid. With uids [10, 20, 30] and uid 25: p=1
		// finds 20 so l=2; p=2 finds 30 so r=1; r < l stops with 30 != 25, giving null.
		int r = friendsJson.length() - 1;
		int p = 0;
		
		try {
			// Continue attempting to find the matching ID until pointers cross,
			// indicating no more values can be checked.
			do {
				p = (l + r)/2;
				// currentFriend is a field, so after each call it holds the last probed entry.
				currentFriend = friendsJson.getJSONObject(p);
				foundID = currentFriend.getLong("uid");
				if (foundID > uid) {
					r = p - 1;
				} else {
					l = p + 1;
				}
			} while ((foundID != uid) && (r >= l));
			
			// If the correct ID token has been found, retrieve the associated user's image square URL
			if (foundID == uid) {
				retValue = currentFriend.getString("pic_square");
			}
		} catch (JSONException jse) {}

		return retValue;
	}

}
