/*
 * Binds the time and status views of each pending post row, reading the columns in the order of
 * the fragment's query: 2 day, 3 hour, 4 min, 8 timeinms. A post due within the next second or
 * already past hides its time and shows the will-be-wished label instead. Otherwise the time
 * appears in 12-hour form, with "Tomorrow" prefixed when the stored day differs from today's date.
 */
package com.jalrerex.bwished.friends;

import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.jalrerex.bwished.R;

public final class PendingPostsViewBinder implements SimpleCursorAdapter.ViewBinder {

	private PendingPostsFragment fragment;
	/**
	 * Scratch value for the row being bound; it does not persist between rows.
	 */
	private int rowHour;
	
	
	public PendingPostsViewBinder(PendingPostsFragment fragment) {
		
		this.fragment = fragment;
	}

	@SuppressWarnings("deprecation")
	@Override
	public final boolean setViewValue(View view, Cursor cursor, int columnIndex) {
		
        if (view.getId() == R.id.rowDate) {
        	
        	// Due means a fire time earlier than now plus 1000 ms. For example, if now is 10,000
        	// ms, 10,500 counts as due and 11,000 does not.
        	if  (cursor.getLong(8) < System.currentTimeMillis() + 1000) {
    			view.setVisibility(View.INVISIBLE);
        	} else {
        		view.setVisibility(View.VISIBLE);
            	// Any day that is not today's date of month counts as tomorrow. For example,
            	// stored 15 with today 14, hour 9 and minute 0 gives "Tomorrow 09:00" plus the am
            	// string.
            	if (cursor.getInt(2) == fragment.date.getDate()){
        			// hours + ":" + minutes + AM/PM, hours and minutes zero-padded to two digits
            		rowHour = cursor.getInt(3);
            		// 24-hour to 12-hour: hour 18, minute 5 gives "06:05" plus the pm string.
            		// Hour 12 is "12" pm and hour 0 is "12" am.
            		if (rowHour >= 12){
            			// afternoon and evening time : 12 onwards
                    	((TextView) view).setText
                    	(String.format("%02d", (rowHour + 11) % 12 + 1) + ":" + 
                                String.format ("%02d", cursor.getInt(4)) 
                                + fragment.getString(R.string.pm));
            			
            		} else {
            			// morning time
                        ((TextView) view).setText(
                        		String.format("%02d", (rowHour + 11) % 12 + 1) + ":" + 
                        		String.format ("%02d", cursor.getInt(4)) 
                        		+ fragment.getString(R.string.am));
            		}
            	} else {
            		// if message is for tomorrow
            		rowHour = cursor.getInt(3);

            		if (rowHour >= 12){
            			// afternoon and evening time : 12 onwards
                    	((TextView) view).setText
                    	(fragment.getString(R.string.Tomorrow) + " " + 
                    			String.format("%02d", (rowHour + 11) % 12 + 1) 
                    			+ ":" + String.format ("%02d", cursor.getInt(4)) + fragment.getString(R.string.pm));
            			
            		} else {
            			// morning time
                        ((TextView) view).setText(
                        		fragment.getString(R.string.Tomorrow) + " " + 
                        		String.format("%02d", (rowHour + 11) % 12 + 1) + ":" + 
                        		String.format ("%02d", cursor.getInt(4)) + 
                        		fragment.getString(R.string.am));
            		}
            	}
        	} 
        	// Returning true tells the adapter this view has been bound here.
        	return true;
        	
        } else if (view.getId() == R.id.postwhenconnected) {
        	
        	// Uses the same threshold as the time view, so each row shows exactly one of the two.
        	if  (cursor.getLong(8) < System.currentTimeMillis() + 1000) {
        		((TextView) view).setText(R.string.WillBeWished);
        		view.setVisibility(View.VISIBLE);
        	} else {
        		view.setVisibility(View.GONE);
        	}
        	return true;
        } else {
        	// Any other view, such as name or message, is bound by the adapter's default text
        	// binding.
        	return false;
        }
	}

}
