// Stand-in for the Facebook SDK's asynchronous requester (Facebook's Graph API can't be had here):
// it runs the stand-in session's requests on a thread of their own.
package com.facebook.android;

import android.os.Bundle;

import java.io.IOException;

public class AsyncFacebookRunner {
	/** Receives the answer to a request, on the requester's thread. */
	public abstract static class RequestListener {
		public abstract void onComplete(String response);
	}

	private final Facebook facebook;

	public AsyncFacebookRunner(Facebook facebook) {
		this.facebook = facebook;
	}

	/** Runs the request off the caller's thread and hands the answer to the listener. */
	public void request(final String graphPath, final Bundle params, final RequestListener listener) {
		new Thread() {
			@Override
			public void run() {
				try {
					listener.onComplete(facebook.request(graphPath, params, "GET"));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
