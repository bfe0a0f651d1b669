/*
 * Shows the scheduled birthday posts in a list and lets a long press post one now, change its
 * time, change its text or delete it. Database work runs on short-lived threads that store a new
 * cursor in the shared cursor field. Those threads then send a code to the static handler, which
 * applies the cursor on the UI thread: code 4 builds the adapter and code 0 swaps the cursor. A
 * broadcast receiver that is active only while the fragment is resumed triggers the same refresh.
 */
package com.jalrerex.bwished.friends;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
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
import android.widget.TextView;

import com.jalrerex.bwished.AlarmReceiver;
import com.jalrerex.bwished.R;
import com.jalrerex.bwished.Utility;
import com.jalrerex.bwished.database.DbColumns;

import java.util.Calendar;
import java.util.Date;

public class PendingPostsFragment extends com.actionbarsherlock.app.SherlockFragment implements DbColumns{
    
    ListView listView;
    /**
     * Written by background threads and read by the handler; also used by the context menu to read
     * the pressed row.
     */
    Cursor cursor;
    /**
     * Holds whichever dialog is open, either the progress dialog or the edit dialog; the handler
     * dismisses it on every message.
     */
    Dialog dialog;
    AlarmManager alarmManager;
    SimpleCursorAdapter adapter;
    /**
     * Static so background threads and click listeners can reach it without a fragment reference;
     * replaced each time onCreateView runs.
     */
    static Handler handler;
    /**
     * Captured once when the fragment is created; its day of month stands for "today" in the row
     * binder and in PostNowThread.
     */
    Date date = new Date();
    
    private boolean firstTimeShown = false;
    private boolean visibleToUser = false;
	private BroadcastReceiver refreshReceiver;

    @Override
    public boolean onContextItemSelected(MenuItem item){
    	long uid;
    	String name, msg;
    	int requestId;
    	boolean success = true;
    	
    	// A menu raised by another view may carry a different info type, in which case the item is
    	// not handled here.
    	AdapterView.AdapterContextMenuInfo info;
    	try{
        	info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
    	} catch (ClassCastException e) {
    		return false;
    	}
    	// Moves the cursor to the pressed row so the column reads below match it: 1 name, 5
    	// message, 6 requestID, 7 uid.
    	cursor.moveToPosition(info.position);
    	
    	switch (item.getItemId()) {
    	
    	case R.id.post_fpitem:
    		
        	uid = cursor.getLong(7);
        	name = cursor.getString(1);
        	msg = cursor.getString(5);
        	requestId = cursor.getInt(6);
    		
    		new PostNowThread(this, uid, requestId, msg, name).start();
    		
    		break;
    	case R.id.edittime_fpitem:
    		
        	uid = cursor.getLong(7);
        	msg = cursor.getString(5);
        	requestId = cursor.getInt(6);
        	name = cursor.getString(1);


        	// The picker opens at the current time, and day is today's date of month.
        	// RescheduleThread later measures the chosen time from these values and compares day
        	// with the stored day.
        	Calendar currTime = Calendar.getInstance();
        	int hour = currTime.get(Calendar.HOUR_OF_DAY);
        	int minute = currTime.get(Calendar.MINUTE);
        	int day = currTime.get(Calendar.DATE);

        	DialogFragment newFragment = new TimePickerFragment(this, hour, minute, uid, day, msg, name, requestId);
        	newFragment.show(getFragmentManager(), "timePicker");
    		
    		break;
    	case R.id.delete_fpitem:
    		
    		uid = cursor.getLong(7);
    		requestId = cursor.getInt(6);
    		// The alarm is cancelled before the row is deleted; info.id is the row's _id taken
    		// from the adapter.
    		cancelAlarm(uid, requestId);
    		Utility.pendingDb.delete("pendingpoststable", "_id="+info.id, null);
    		reload();
    		
    		break;
    	case R.id.editmsg_fpitem:
    		
    		uid = cursor.getLong(7);
    		msg = cursor.getString(5);
    		requestId = cursor.getInt(6);
    		name = cursor.getString(1);


    		//popup edit dialog
    		dialog = new Dialog(getSherlockActivity());
    		dialog.setContentView(R.layout.messagelist_inputdialog);
    		dialog.setTitle(getString(R.string.EditMessage));
    		dialog.setCancelable(true);
    		
    		Button saveBtn = (Button) dialog.findViewById(R.id.button_addMsg);
    		Button cancelBtn = (Button) dialog.findViewById(R.id.button_cancelMsg);
    		saveBtn.setText(getString(R.string.Edit));
    		
    		final EditText msgTxt = (EditText) dialog.findViewById(R.id.add_msg);
    		msgTxt.setText(msg);
    		
    		saveBtn.setOnClickListener(new EditClickListener(this, msgTxt, uid, name, requestId));
    		cancelBtn.setOnClickListener(new CancelDialogClickListener());
    		dialog.show();
    		
    		break;
    	default:
    		success = false;
    	}
    	return success;
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
    		ContextMenu.ContextMenuInfo menuInfo) {
    	super.onCreateContextMenu(menu, v, menuInfo);
    	getSherlockActivity().getMenuInflater().inflate(R.menu.longpress_pendingpost, menu);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
    	super.setUserVisibleHint(isVisibleToUser);
    	// Acts only once the fragment is added and shown. Leaving the page triggers a refresh, and
    	// the first-run help dialog appears at most once per fragment instance.
    	if (isVisible()) {
    		if (!isVisibleToUser){
    			//fragment is no longer visible
    			reload();
    			visibleToUser = false;
    		} else {
    			visibleToUser = true;
    			if (Utility.firstTime && !firstTimeShown) {
        			//fragment is visible for the first time
        			firstTimeShown = true;
        			new AlertDialog.Builder(getSherlockActivity())
        			.setMessage(getString(R.string.PendingPostsFirstTime))
        			.setCancelable(false)
        			.setPositiveButton(getString(R.string.Okay), null)
        			.show();
        			reload();
        		}
    		}
    	}
    }
    
    @Override
    public void onPause(){
    	super.onPause();
    	// Paired with the registration in onResume, so the receiver listens only while the
    	// fragment is resumed.
    	getSherlockActivity().unregisterReceiver(this.refreshReceiver);
    }

    @Override
    public void onResume(){
    	super.onResume();
		// A refresh sends code 0, which needs the adapter that code 4 builds; before the first
		// load has finished, the refresh is skipped.
		if (adapter != null){
			reload();
		}

    	IntentFilter filter = new IntentFilter();
    	filter.addAction("com.jalrerex.bwished.intent.action.NEWPOST");
    	filter.addCategory(Intent.CATEGORY_DEFAULT);
    	// The receiver was created in onCreateView, which runs before onResume; a NEWPOST
    	// broadcast triggers reload.
    	getSherlockActivity().registerReceiver(refreshReceiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
    	
    	Utility.facebookSession.isSessionValid();

    	View rootView = inflater.inflate(
				R.layout.posts, container, false);

    	alarmManager = (AlarmManager) getSherlockActivity().getSystemService(Context.ALARM_SERVICE);	
    	
		Button deleteBtn = (Button) rootView.findViewById(R.id.button_remove);
		deleteBtn.setText(getString(R.string.CancelAllPosts));
		((TextView) rootView.findViewById(R.id.tv_pp)).setText(getString(R.string.PendingPostsHeader));
		
		refreshReceiver = new PendingPostsReceiver(this);
		
		// Created on the main thread, so its messages run there. It must exist before
		// LoadPostsThread below posts to it.
		handler = new PendingPostsHandler(this);
		
		// The databases are opened before any thread queries pendingDb.
		if (Utility.pendingDb == null) {
			Utility.initDatabases(getSherlockActivity().getApplicationContext());
		}
		
		listView = (ListView) rootView.findViewById(R.id.pp_list);		
		registerForContextMenu(listView);
		
		// The progress dialog is shown only when the page is visible; the handler checks for null
		// before dismissing.
		if (visibleToUser){
			dialog = ProgressDialog.show(
					getSherlockActivity(), "", 
					getString(R.string.PleaseWait), 
					true,false);
		}
		new LoadPostsThread(this).start();
		
    	deleteBtn.setOnClickListener(new ClearAllClickListener(this));
    	
		return rootView;
    }


    /**
     * Starts a refresh; the result arrives as handler code 0.
     */
    final void reload(){
    	new RefreshPostsThread(this).start();
    }
    
    /**
     * Only the positive button does anything. ClearConfirmListener starts the cancel-all work, and
     * Cancel just closes the dialog.
     */
    public final void confirmClearAll(){
    	
    	new AlertDialog.Builder(getSherlockActivity())
    	.setTitle(getString(R.string.Confirm))
    	.setCancelable(true)
    	.setMessage(getString(R.string.ClearConfirmation))
    	.setPositiveButton(getString(R.string.Yes), new ClearConfirmListener(this))
    	.setNegativeButton(getString(R.string.Cancel), null)
    	.show();
    	
    }
    
    final void cancelAlarm(long uid, int requestId) {
    	
		Intent intent = new Intent(getSherlockActivity().getApplicationContext(), AlarmReceiver.class);
		intent.setData(Uri.parse("bwished://"+uid));
		PendingIntent pIntent = PendingIntent.getBroadcast(getSherlockActivity()
				.getApplicationContext(), 
				requestId, intent, PendingIntent.FLAG_ONE_SHOT);
		
		alarmManager.cancel(pIntent);
		
	}
}
