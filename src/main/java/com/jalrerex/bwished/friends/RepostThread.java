/*
 * Background thread that reposts a message to one friend. It deletes that uid's past post rows,
 * reloads the list and starts FBPostWIService with the post details.
 */
package com.jalrerex.bwished.friends;

import android.content.Intent;
import android.os.Bundle;

import com.jalrerex.bwished.FBPostWIService;
import com.jalrerex.bwished.Utility;

final class RepostThread extends Thread {
	private PastPostsFragment fragment;
	private final long uid;
	private final String message;
	private final String name;
	
	RepostThread(final PastPostsFragment frag, final long uid, final String message, final String name) {
		this.fragment = frag;		
		this.uid = uid;
		this.message = message;
		this.name = name;
	}

	public final void run() {
		// Removes every past row with this uid, not only the pressed one.
		Utility.pendingDb.delete("pastpoststable", "uid=" + uid, null);
		this.fragment.reloadPastPosts();
		Intent intent = new Intent(this.fragment.getSherlockActivity(), FBPostWIService.class);
		Bundle bundle = new Bundle();
		// uid is sent as a string, with serviceID 1 and origday, the day of month from the
		// fragment's today.
		bundle.putString("uid", Long.toString(uid));
		bundle.putInt("serviceID", 1);
		bundle.putString("msg", this.message);
		bundle.putString("name", this.name);
		bundle.putInt("origday", fragment.today.getDate());
		intent.putExtras(bundle);
		fragment.getSherlockActivity().startService(intent);
	}	
}
