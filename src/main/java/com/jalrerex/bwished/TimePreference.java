/*
 * A preference whose dialog shows a 24-hour time picker and keeps the chosen time as an "HH:MM"
 * string. onCreateDialogView builds the picker, onBindDialogView fills it from the stored string,
 * and onDialogClosed reads it back, so the picker field only holds a live view while a dialog
 * exists.
 */
package com.jalrerex.bwished;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

/**
 * The wish time: a dialog with a time picker that stores the time as "HH:MM".
 */
public class TimePreference extends DialogPreference {
	private TimePicker picker;

	public TimePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setPositiveButtonText(R.string.Okay);
		setNegativeButtonText(R.string.Cancel);
	}

	@Override
	protected View onCreateDialogView() {
		picker = new TimePicker(getContext());
		picker.setIs24HourView(true);
		return picker;
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		// Parsing relies on the "HH:MM" shape that onDialogClosed writes. When nothing is stored,
		// "00:00" gives hour 0 and minute 0.
		String[] time = getPersistedString("00:00").split(":");
		picker.setCurrentHour(Integer.parseInt(time[0]));
		picker.setCurrentMinute(Integer.parseInt(time[1]));
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		if (positiveResult) {
			// %02d pads each part, so 9:05 is stored as "09:05". A cancelled dialog stores
			// nothing, and a change listener that returns false keeps the old value.
			String time = String.format("%02d:%02d", picker.getCurrentHour(), picker.getCurrentMinute());
			if (callChangeListener(time))
				persistString(time);
		}
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getString(index);
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		// On first use the XML default is written, so onBindDialogView later finds a stored value.
		if (!restorePersistedValue)
			persistString((String) defaultValue);
	}
}
