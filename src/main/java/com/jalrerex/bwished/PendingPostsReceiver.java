/*
 * Each broadcast received queues wakeful work with serviceID 2, which FBPostWIService handles by
 * retrying overdue pending posts and flagged refreshes.
 */
package com.jalrerex.bwished;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.commonsware.cwac.wakeful.WakefulIntentService;

public class PendingPostsReceiver extends BroadcastReceiver {
  public void onReceive(Context context, Intent intent) {
    Intent i = new Intent(context, FBPostWIService.class);
    i.putExtra("serviceID", 2);
    WakefulIntentService.sendWakefulWork(context, i);
  }
}
