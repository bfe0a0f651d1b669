/*
 * On click, toggles the Facebook session that init supplied; init must run before the first click.
 * Logout runs between the begin and finish notifications and clears the saved session. Sign-in
 * saves the session and notifies listeners.
 */
package com.jalrerex.bwished.fb;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.android.Facebook;

/**
 * The Facebook button: a click signs in when signed out, and signs out when signed in.
 */
public class LoginButton extends Button implements View.OnClickListener {
	private Activity activity;
	private int requestCode;
	private Facebook session;
	private String[] permissions;

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(Activity activity, int requestCode, Facebook session, String[] permissions) {
		this.activity = activity;
		this.requestCode = requestCode;
		this.session = session;
		this.permissions = permissions;
		setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (session.isSessionValid()) {
			FbSessionHelper.onLogoutBegin();
			session.logout(activity);
			SessionStore.clear(activity);
			FbSessionHelper.onLogoutFinish();
		} else {
			session.authorize(activity, permissions, requestCode);
			// Checked again because authorize may not have produced a valid session by the time it
			// returns; if it has not, nothing is saved or announced here.
			if (session.isSessionValid()) {
				SessionStore.save(session, activity);
				FbSessionHelper.onLoginSuccess();
			}
		}
	}
}
