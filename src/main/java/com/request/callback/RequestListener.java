package com.request.callback;

/**
 * Receives the answer to a request handed to the Facebook requester, on the requester's thread.
 */
public abstract class RequestListener {
	public abstract void onComplete(String response);
}
