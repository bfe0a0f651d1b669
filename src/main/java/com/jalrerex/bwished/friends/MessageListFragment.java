/*
 * Shows the saved birthday messages from the bdaymsgs table of Utility.excludeDb in a ListView,
 * seeding two default messages when the table is empty. A long press offers editing a message in a
 * dialog or deleting its row. Reloads start a LoadMessagesThread. The static handler is a
 * MessageListHandler bound to the latest view.
 */
package com.jalrerex.bwished.friends;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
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
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.jalrerex.bwished.R;
import com.jalrerex.bwished.Utility;
import com.jalrerex.bwished.database.DbColumns;

public class MessageListFragment extends com.actionbarsherlock.app.SherlockFragment implements DbColumns {
	/**
	 * Static and replaced each time onCreateView runs, so it points at the newest fragment.
	 */
	public static Handler handler;
	/**
	 * Holds _id at index 0 and msg at index 1, the order the context menu reads.
	 */
	Cursor cursor;
	Dialog dialog;
	private ListView listView;
	SimpleCursorAdapter adapter;
	
	/**
	 * Keeps the first-time help dialog to one showing per fragment instance.
	 */
	private boolean firstTimeShown = false;
	
	public MessageListFragment()
	{
	}
	final void reloadMessages()
	{
		LoadMessagesThread loadMessagesThread = new LoadMessagesThread(this); 
		loadMessagesThread.start();
	}
	
	/**
	 * Cancelable dialog whose add button saves through SaveMessageClickListener and whose cancel
	 * button uses DismissDialogClickListener.
	 */
	public final void showAddMessageDialog()
	{
		dialog = new Dialog(getSherlockActivity());
		dialog.setContentView(R.layout.messagelist_inputdialog);
		dialog.setTitle(getString(R.string.EnteraMessage));
		dialog.setCancelable(true);
		Button addButton = (Button)dialog.findViewById(R.id.button_addMsg);
		Button cancelButton = (Button) dialog.findViewById(R.id.button_cancelMsg); 
		addButton.setOnClickListener(new SaveMessageClickListener(this));		
		cancelButton.setOnClickListener(new DismissDialogClickListener());
		dialog.show();		
	}
	
	@Override
	public boolean onContextItemSelected(final MenuItem item)
	{
		boolean handled = false;
		final AdapterView.AdapterContextMenuInfo info;
		// Menu info of any other type leaves the item unhandled.
		try {
			info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		} catch (ClassCastException e) {
			return handled;
		}
		// Puts the cursor on the long-pressed row so the reads below match it.
		cursor.moveToPosition(info.position);
		switch (item.getItemId())
		{
		case R.id.edit_item_msg:
		{
			// _id is read as an int and passed on as the message's id.
			final int messageId = cursor.getInt(0);
			final String message = cursor.getString(1);
			dialog = new Dialog(getSherlockActivity());
			dialog.setContentView(R.layout.messagelist_inputdialog);
			dialog.setTitle(getString(R.string.EnteraMessage));
			// Unlike the add dialog, back does not close this one.
			dialog.setCancelable(false);
			Button editButton = (Button)dialog.findViewById(R.id.button_addMsg);
			Button cancelButton = (Button)dialog.findViewById(R.id.button_cancelMsg);
			editButton.setText(getString(R.string.Edit));
			EditText editText = (EditText)dialog.findViewById(R.id.add_msg);
			editText.setText(message);
			editButton.setOnClickListener(new EditMessageClickListener(this, editText, messageId));
			cancelButton.setOnClickListener(new CancelClickListener());
			dialog.show();
			handled = true;
			break;
		} 
		case R.id.delete_item_msg:
		{
			// info.id is the row's _id, which SimpleCursorAdapter takes from the
			// _id column.
			Utility.excludeDb.delete("bdaymsgs", "_id=" + info.id, null);
			reloadMessages();
			handled = true;
			break;
		}
		default:
			handled = false;
		}

		return handled;
	}

	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View view, final ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		getSherlockActivity().getMenuInflater().inflate(R.menu.longpress_messagelist, menu);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.messagelist, container, false);
		handler = new MessageListHandler(this);
		if (Utility.excludeDb == null)
		{
			Utility.initExcludeDb(this.getSherlockActivity());	
		}		
		// Rows ascend by _id; only msg is shown, in R.id.msg of each item.
		cursor = Utility.excludeDb.query("bdaymsgs", new String[] {
	                "_id", "msg" }, null, null, null, null,
	                "_id");
		listView = (ListView) rootView.findViewById(R.id.msgList);		
		registerForContextMenu(listView);		
		adapter = new SimpleCursorAdapter(getSherlockActivity(), R.layout.messagelist_item, cursor, new String[] {"msg"}, new int[] {R.id.msg});
		
		listView.setAdapter(adapter);
		ImageButton imageButton = (ImageButton)rootView.findViewById(R.id.Button_addMsg);
		imageButton.setOnClickListener(new ClearClickListener(this));
		// A null or empty result seeds two default messages and reloads so they appear; the null
		// check runs first so moveToFirst is never called on null.
		if (cursor == null || !cursor.moveToFirst()) {
			ContentValues values = new ContentValues();
			values.put("msg", getString(R.string.DefaultBirthday1));
			Utility.excludeDb.insert("bdaymsgs", null, values);
			values = new ContentValues();
			values.put("msg", getString(R.string.DefaultBirthday2));
			Utility.excludeDb.insert("bdaymsgs", null, values);
			reloadMessages();
		}
		return rootView;
	}
	@Override
	public void onResume() {
		super.onResume();
		reloadMessages();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Closes the cursor shown by the adapter; onResume starts a reload when the fragment
		// returns.
		cursor.close();
	}
	@Override
	public void setUserVisibleHint(boolean menuVisible)
	{
		super.setUserVisibleHint(menuVisible);
		// Acts only when the view is shown and the fragment becomes the visible page; both
		// branches reload.
		if (this.isVisible() && menuVisible)
 	 	{
			// The help dialog shows once, and only while Utility.firstTime is set.
			if (Utility.firstTime && !firstTimeShown)
			{
				firstTimeShown = true;
				new AlertDialog.Builder(getSherlockActivity())
				.setMessage(getString(R.string.MessageListFirstTimeDialog))
				.setCancelable(false)
				.setPositiveButton(getString(R.string.Okay),
						null).show();
				reloadMessages();
			} else
			{					
				reloadMessages();						
			}
 	 	}			
	}
}
