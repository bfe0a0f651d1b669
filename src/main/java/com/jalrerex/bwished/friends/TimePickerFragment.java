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
 * RescheduleThread.
 */
final class TimePickerFragment extends DialogFragment 
implements TimePickerDialog.OnTimeSetListener {
	
    PendingPostsFragment fragment;
    
    private final int hour;
	private final int minute;
	private final long uid;
	private final int day;
	private final String msg;
	private final String name;
	private final int requestId;

	int selectedHour, selectedMinute;

	private RescheduleClickListener reschedule;
	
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
	}

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {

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
