/*
 * Runs on its own thread for BWishedService. It calls scheduleWishes, then sets a one-shot
 * RTC_WAKEUP broadcast to AlarmReceiver for the coming 0:15, and finally releases the service's
 * wake lock and stops the start it was created for.
 */
package com.jalrerex.bwished;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;

final class MidnightAlarmThread extends Thread
{
	private final int startId;
	private BWishedService service;
	MidnightAlarmThread(BWishedService service, int startId){this.service = service; this.startId = startId;}
	
	public final void run()
    {    	
    	BWishedService.scheduleWishes(service);
    	
    	// Counts the minutes from service.hour:service.minute to 0:15. With 22 and 30 this is 60*2
    	// + (15-30) = 105 minutes.
    	long timeToWaitInMs = 1000*60*(60*(24 - service.hour) + (15 - service.minute));
    	Intent intent = new Intent(service.getApplicationContext(), AlarmReceiver.class);
    	intent.putExtra("serviceID", 0);
    	PendingIntent pendingIntent = PendingIntent.getBroadcast(service.getApplicationContext(), 3427, intent, PendingIntent.FLAG_ONE_SHOT);
    	//schedule the next check for 0:15
		service.alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+timeToWaitInMs, pendingIntent); 
		if (service.wakeLock.isHeld())
			service.wakeLock.release();
		service.stopSelf(startId);
    }
}
