/*
 * Each broadcast received queues wakeful work with serviceID 4, which FBPostWIService handles by
 * calling Utility.loadPendingPosts(true, ...). Exceptions are ignored.
 */
package com.jalrerex.bwished;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.commonsware.cwac.wakeful.WakefulIntentService;

public class BootReceiver extends BroadcastReceiver {
  public void onReceive(Context context, Intent intent) {

    try {
      Intent i = new Intent(context, FBPostWIService.class);
      i.putExtra("serviceID", 4);
      WakefulIntentService.sendWakefulWork(context, i);
    } catch(Exception e) {
    }
  }
}
