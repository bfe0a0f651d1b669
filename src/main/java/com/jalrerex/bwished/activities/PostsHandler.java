/*
 * Handler that loads the posts screen's ad with the activity's stored ad request, whatever message
 * code arrives.
 */
package com.jalrerex.bwished.activities;

import android.os.Handler;
import android.os.Message;

final class PostsHandler extends Handler {
    private PostsActivity activity;
    PostsHandler(PostsActivity producingActivity) {
        this.activity = producingActivity;
    }
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        activity.adView.loadAd(activity.adRequest);
    }
}
