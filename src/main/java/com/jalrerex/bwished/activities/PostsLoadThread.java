/*
 * Background thread that creates a new ad request on the posts activity, then sends empty message
 * 0 to that activity's handler.
 */
package com.jalrerex.bwished.activities;

import com.google.ads.AdRequest;

final class PostsLoadThread extends Thread {
	   private PostsActivity activity;

	   PostsLoadThread(PostsActivity activity) {
	        this.activity = activity;
	    }

		@Override
		public final void run() {
			 activity.adRequest = new AdRequest();
			 activity.messageHandler.sendEmptyMessage(0);
		 }
	}
