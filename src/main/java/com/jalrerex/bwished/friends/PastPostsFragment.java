/*
 * Lists past posts from pastpoststable of Utility.pendingDb. Worker threads query or change the
 * table, put the new cursor in the cursor field and message the static handler. That handler
 * builds the adapter on message 4, swaps the cursor on message 0 and dismisses any open dialog. A
 * long press on a failed post offers edit, repost and delete; a sent one offers only delete. A
 * PostSentReceiver reloads the list on NEWPOST broadcasts while the fragment is resumed.
 */
package com.jalrerex.bwished.friends;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.jalrerex.bwished.R;
import com.jalrerex.bwished.Utility;
import com.jalrerex.bwished.database.DbColumns;

import java.util.Date;

public class PastPostsFragment extends com.actionbarsherlock.app.SherlockFragment implements DbColumns {
	ListView listView;
	/**
	 * Index 0 is the failure cross and 1 the success check, matching wassuccesful values.
	 */
	static Drawable[] statusIcons;
	/**
	 * Static so worker threads reach it; onCreateView replaces it for each new view.
	 */
	static Handler handler;
	private BroadcastReceiver receiver;
	Cursor cursor;
	Dialog dialog;
	private boolean firstTimeShown;
	SimpleCursorAdapter adapter;
	/**
	 * Set once at construction; RepostThread sends its day of month as origday.
	 */
	Date today;
	/**
	 * Static: true while this is the visible page, so a recreated view shows a progress dialog
	 * that the first handler message dismisses.
	 */
	private static boolean progressPending = false;

	public PastPostsFragment() {
		today = new Date();
		firstTimeShown = false;
	}
	
	final void repost(final long uid, final String name, final String message) {
		// RepostThread removes the uid's past rows and hands the post to FBPostWIService.
		new RepostThread(this, uid, message, name).start();
	}
	public final void clearAndReload() {
		// Non-cancelable; it stays until the handler receives ClearPastPostsThread's message 0.
		dialog = ProgressDialog.show(getSherlockActivity(), "",
				getString(R.string.PleaseWait), true, false);
		final ClearPastPostsThread clearPastPostsThread = new ClearPastPostsThread(this);
		clearPastPostsThread.start();
	}
	public final void reloadPastPosts() {
		new LoadPastPostsThread(this).start();
	}
	
	@Override
	public boolean onContextItemSelected(final MenuItem item)
	{
		boolean handled = false;
		AdapterView.AdapterContextMenuInfo info;
		try
		{
			info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		}
		catch (ClassCastException e)
		{
			return handled;
		}
		// Columns as queried by the load threads: _id 0, name 1, datestr 2, wassuccesful 3, uid 4,
		// message 5.
		cursor.moveToPosition(info.position);
		switch (item.getItemId())
		{
		case R.id.edit_fpitemfailed:
		{
			final long uid = cursor.getLong(4);
			final String name = cursor.getString(1);
			final String message = cursor.getString(5);
			dialog = new Dialog(getSherlockActivity());
			dialog.setContentView(R.layout.messagelist_inputdialog);
			dialog.setTitle(getString(R.string.EditMessage));
			dialog.setCancelable(true);
			final Button addButton = (Button)dialog.findViewById(R.id.button_addMsg);
			final Button cancelButton = (Button)dialog.findViewById(R.id.button_cancelMsg);
			addButton.setText(getString(R.string.Post));
			final EditText messageText = (EditText)dialog.findViewById(R.id.add_msg);
			messageText.setText(message);
			// Post sends the edited text; cancel sends message 1 so the handler dismisses this
			// dialog.
			addButton.setOnClickListener(new EditPostClickListener(this, messageText, uid, name));
			cancelButton.setOnClickListener(new DismissClickListener());			
			dialog.show();
			handled = true;
			break;
		}

		case R.id.post_fpitemfailed:
		{
			final long uid = cursor.getLong(4);
			final String name = cursor.getString(1);
			final String message = cursor.getString(5);
			// Reposts the stored message unchanged.
			repost(uid, name, message);
			handled = true;
			break;
		}
		case R.id.delete_fpitemfailed:
		{
			Utility.pendingDb.delete("pastpoststable", "_id=" + info.id, null);
			reloadPastPosts();
			handled = true;
			break;
		}
		
		default:
			handled = false;
			break;
		}	
		return handled;
	}

	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View view, final ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		int pos = ((AdapterView.AdapterContextMenuInfo)menuInfo).position;
		cursor.moveToPosition(pos);
		// wassuccesful 1 marks a sent post, so only Delete is offered; any other value inflates
		// the failed-post menu handled in onContextItemSelected.
		if(cursor.getInt(3) == 1) {
			menu.add(0, R.id.delete_fpitemfailed, 0, R.string.Delete);
		} else {
			getSherlockActivity().getMenuInflater().inflate(R.menu.longpress_failedpost, menu);
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		Utility.facebookSession.isSessionValid();
		final View rootView = inflater.inflate(R.layout.pastposts, container, false);
		// Icons and handler are set up before QueryPastPostsThread starts, since its message 4
		// builds rows that use both.
		statusIcons = new Drawable[2];
		statusIcons[0] = getResources().getDrawable(R.drawable.ic_cross2);
		statusIcons[1] = getResources().getDrawable(R.drawable.ic_check2);
		receiver = new PostSentReceiver(this);
		handler = new PastPostsHandler(this);
		// Opens the databases when none are open yet, before the query thread reads pendingDb.
		if (Utility.pendingDb == null) {
			Utility.initDatabases(getSherlockActivity().getApplicationContext());
		}			
		listView = (ListView) rootView.findViewById(R.id.pp_list2);
		registerForContextMenu(listView);
		if (progressPending)
		{
			dialog = ProgressDialog.show(getSherlockActivity(), "",
					getString(R.string.PleaseWait), true, false);
		}
		// Queries newest first and sends message 4, which creates the adapter; until then adapter
		// is null.
		QueryPastPostsThread queryThread = new QueryPastPostsThread(this);
		queryThread.start();
		final Button button = (Button) rootView.findViewById(R.id.button_remove2);
		// The button clears every past post through clearAndReload.
		button.setOnClickListener(new ReloadClickListener(this));
		return rootView;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		getSherlockActivity().unregisterReceiver(receiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		// adapter is null before message 4 arrives, so the first resume leaves loading to the
		// query thread started in onCreateView.
		if (adapter != null) {
			reloadPastPosts();
		}
		// Registered here and unregistered in onPause.
		final IntentFilter filter = new IntentFilter();
		filter.addAction("com.jalrerex.bwished.intent.action.NEWPOST");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		getSherlockActivity().registerReceiver(receiver, filter);
	}
	@Override
	public void setUserVisibleHint(boolean menuVisible)
	{
		super.setUserVisibleHint(menuVisible);
		// Leaving the page reloads and clears progressPending; becoming the page sets it and may
		// show the one-time help dialog.
		if (this.isVisible())
 	 	{
			if (!menuVisible)
			{				
				reloadPastPosts();
				progressPending = false;
			} else
			{
				progressPending = true;
				if (Utility.firstTime && !firstTimeShown)
				{
					firstTimeShown = true;					
					new AlertDialog.Builder(getSherlockActivity())
					.setMessage(getString(R.string.PastPostsFirstTime))
					.setCancelable(false)
					.setPositiveButton(getString(R.string.Okay),
							null).show();
					reloadPastPosts();						
				}				
			}
 	 	}		
	}	
}
