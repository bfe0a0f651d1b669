/*
 * Forwards each alarm broadcast to FBPostWIService as wakeful work, copying every extra, including
 * the serviceID, uid, name and msg that BWishedService.scheduleWish put there. Any exception is
 * printed and the alarm is dropped.
 */
package com.jalrerex.bwished;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.commonsware.cwac.wakeful.WakefulIntentService;

public class AlarmReceiver extends BroadcastReceiver {
  public void onReceive(Context context, Intent intent) {
    try {
      Bundle packetBundle = null;
      Intent i = new Intent(context, FBPostWIService.class);
      int serviceID = intent.getExtras().getInt("serviceID");
      i.putExtra("serviceID", serviceID);
      packetBundle = intent.getExtras();
      i.putExtras(packetBundle);
      WakefulIntentService.sendWakefulWork(context, i);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
