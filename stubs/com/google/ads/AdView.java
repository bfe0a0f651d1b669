// Stand-in for AdMob's banner view (an ad service, not rebuilt): it lets the app's code run and
// shows a plain banner once it is handed a request.
package com.google.ads;

import android.app.Activity;
import android.widget.TextView;

public class AdView extends TextView {
	public AdView(Activity activity, AdSize size, String publisherId) {
		super(activity);
	}

	/** Loads the banner for the request; the stand-in shows a plain one. */
	public void loadAd(AdRequest request) {
		setText("Ad");
	}
}
