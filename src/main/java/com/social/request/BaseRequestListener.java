package com.social.request;

import com.facebook.android.AsyncFacebookRunner.RequestListener;

/**
 * Base of the listeners for the user's own profile requests.
 */
public abstract class BaseRequestListener extends RequestListener {
}
