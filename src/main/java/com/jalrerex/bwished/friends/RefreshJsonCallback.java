/*
 * Request listener that parses the friends response on a new JsonParseThread; that thread reaches
 * the fragment through fetcher.
 */
package com.jalrerex.bwished.friends;

import com.facebook.android.AsyncFacebookRunner.RequestListener;

public final class RefreshJsonCallback extends RequestListener {
	final FriendListFragment fetcher;

	public RefreshJsonCallback(final FriendListFragment fetch) {
		this.fetcher = fetch;
	}

	@Override
	public final void onComplete(final String response) {
		final JsonParseThread thread = new JsonParseThread(this, response);
		thread.start();
	}
}
