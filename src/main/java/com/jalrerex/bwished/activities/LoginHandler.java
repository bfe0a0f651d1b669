package com.jalrerex.bwished.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

import com.jalrerex.bwished.R;

/**
 * Handles the login async operations.
 */
final class LoginHandler extends Handler {

	/**
	 * Contains a reference to the login activity.
	 */
	private LoginActivity activity;

	LoginHandler(LoginActivity activity) {

		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {

		super.handleMessage(msg);

		// Messages that arrive once the activity is finishing are dropped, so no dialog is shown
		// on a closing window.
		if (!activity.isFinishing()) {

			// 0 dismisses the wait dialog, 1 unregisters the login receiver, 3 warns that images
			// are disabled, and 4 shows the wait dialog.
			switch (msg.what) {

			// dismiss the progress dialog, the login was a success
			case 0:

				try {
					activity.progressDialog.dismiss();
				} catch (Exception exc) {

				}
				break;

			// unregister the receiver
			case 1:

				try {
					// unregister the receiver
					activity.unregisterReceiver(activity.loginReceiver);
				} catch (Exception exc) {

				}
				break;

			case 3:

				new AlertDialog.Builder(activity)
						.setMessage(
								activity.getString(R.string.imagesDisabled))
						.setNegativeButton(activity.getString(R.string.Okay),
								null).show();

				break;

			case 4:

				// Indeterminate and not cancelable. Message 0 is the only thing that dismisses it.
				activity.progressDialog = ProgressDialog.show(activity, "",
						activity.getString(R.string.PleaseWaitFirstLaunch),
						true, false);
				break;
			}
		}
	}

}
