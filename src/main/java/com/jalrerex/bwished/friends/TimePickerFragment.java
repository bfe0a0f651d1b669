package com.jalrerex.bwished.friends;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import com.jalrerex.bwished.R;

/**
 * Time picker for rescheduling one post; the picked time is stored here and read later by
 * RescheduleThread. Public, with a public empty constructor, so that the fragment manager can show
 * it again when the screen is re-created; the post's values then come from the saved state.
 */
public final class TimePickerFragment extends DialogFragment 
implements TimePickerDialog.OnTimeSetListener {
	
    PendingPostsFragment fragment;
    
    private int hour;
	private int minute;
	private long uid;
	private int day;
	private String msg;
	private String name;
	private int requestId;

	int selectedHour, selectedMinute;

	private RescheduleClickListener reschedule;

	public TimePickerFragment() {
	}
	
	TimePickerFragment(PendingPostsFragment fragment, int hour, 
			int minute, long uid, int day, String msg, String name, 
			int requestId) {
		super();
		this.fragment = fragment;
		this.hour = hour;
		this.minute = minute;
		this.uid = uid;
		this.day = day;
		this.msg = msg;
		this.name = name;
		this.requestId = requestId;
		// Starts at the initial time, so confirming without a change gives a zero offset.
		this.selectedHour = hour;
		this.selectedMinute = minute;
		setTargetFragment(fragment, 0);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putIntArray("times", new int[] {hour, minute, day, requestId, selectedHour, selectedMinute});
		outState.putLong("uid", uid);
		outState.putStringArray("post", new String[] {msg, name});
	}

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        if (fragment == null) {
        	int[] times = savedInstanceState.getIntArray("times");
        	hour = times[0];
        	minute = times[1];
        	day = times[2];
        	requestId = times[3];
        	selectedHour = times[4];
        	selectedMinute = times[5];
        	uid = savedInstanceState.getLong("uid");
        	msg = savedInstanceState.getStringArray("post")[0];
        	name = savedInstanceState.getStringArray("post")[1];
        	fragment = (PendingPostsFragment) getTargetFragment();
        }

        TimePickerDialog t = new TimePickerDialog(getActivity(), this, hour, minute,
                DateFormat.is24HourFormat(getActivity()));
        
        // Confirming starts a reschedule with the values captured when the menu was opened. Since
        // Android 8 the dialog's own OK handler runs instead of this listener and only calls
        // onTimeSet, which starts the reschedule then.
        reschedule = new RescheduleClickListener(this, uid, hour, 
        				minute, day, msg, name, requestId);
        t.setButton(getString(R.string.Okay), reschedule);
        
        return t;

    }
    
    @Override
    public final void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        
        selectedHour = hourOfDay;
        selectedMinute = minute;
        reschedule.onClick(getDialog(), DialogInterface.BUTTON_POSITIVE);
    	
    }
}
