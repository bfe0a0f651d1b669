/*
 * Parses the friends JSON into FriendListFragment.friendsJson off the callback thread. It then
 * creates the shared Utility.friendPictures on first use, binds it to the fetcher's list adapter
 * and sets friendsReady.
 */
package com.jalrerex.bwished.friends;

import com.jalrerex.bwished.Utility;
import com.jalrerex.bwished.fb.FacebookPoster;

import org.json.JSONArray;
import org.json.JSONException;

final class JsonParseThread extends Thread {
	private RefreshJsonCallback callback;
	private final String json;

	JsonParseThread(final RefreshJsonCallback callback, final String json) {
		this.callback = callback;
		this.json = json;
	}

	public final void run() {
		try {
			// On malformed JSON the previous friendsJson is kept and the steps below still run.
			FriendListFragment.friendsJson = new JSONArray(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if(Utility.friendPictures == null) {
			Utility.friendPictures = new FacebookPoster();
		}
		Utility.friendPictures.bindAdapter(this.callback.fetcher.listAdapter);
		this.callback.fetcher.friendsReady = true;
	}
}
