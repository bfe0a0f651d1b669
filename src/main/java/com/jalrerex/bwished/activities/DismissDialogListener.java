/*
 * Package-private click listener that closes its stored dialog on any click of its view.
 */
package com.jalrerex.bwished.activities;

import android.app.Dialog;
import android.view.View;

final class DismissDialogListener implements View.OnClickListener {
	private final Dialog d;
	DismissDialogListener(Dialog dialog) {
		this.d = dialog;
	}
    public void onClick(View v) {
    	d.dismiss();
    }
}
