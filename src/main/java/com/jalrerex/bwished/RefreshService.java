/*
 * Refreshes friends' birthday data in the background while holding a partial wake lock.
 * onStartCommand runs its checks in order: the enabled and auto-refresh preferences (a manual
 * refresh skips these), the Facebook session, connectivity and the wifi-only setting. A failed
 * check releases the lock and stops this start; a missing connection also leaves a pending-refresh
 * flag behind. Otherwise it loads the included uids in sorted order and sends an FQL query through
 * the shared requester with a BirthdayRefreshCallback. It then arms a 20 s RefreshStopTask timeout
 * and, in auto mode, schedules the next refresh.
 */
package com.jalrerex.bwished;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import com.jalrerex.bwished.activities.LoginActivity;
import com.jalrerex.bwished.activities.NewBWishedTabbedActivity;
import com.jalrerex.bwished.database.DbColumns;

public  class RefreshService extends Service implements DbColumns
{

	
	/**
	 * Stores the current time as last_refresh in the refreshpref preferences. It then arms a
	 * one-shot RTC_WAKEUP broadcast to AlarmReceiver, refreshInterval ms from now, tagged with
	 * serviceID 3 and request code 9999.
	 */
	final void scheduleRefresh(long refreshInterval)
	{
		SharedPreferences prefs = getSharedPreferences("refreshpref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong("last_refresh", System.currentTimeMillis());
		editor.commit();
		
		Context context = getApplicationContext();
		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.putExtra("serviceID", 3);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 9999, intent, PendingIntent.FLAG_ONE_SHOT);
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+ refreshInterval, pendingIntent); 
		
			
	}

	public IBinder onBind(Intent intent) { return null; }
	
	/**
	 * Read by RefreshStopTask: while this is still false when the 20 s timeout fires, the request
	 * counts as unanswered.
	 */
	boolean finished = false;
	
	
	/**
	 * uids from bdayinclude, loaded in ascending order so containsUid can binary-search them.
	 */
	long[] bdayUids;
	private PowerManager powerManager;
	/**
	 * Acquired in onCreate and released on each early exit of onStartCommand and by
	 * RefreshStopTask.
	 */
	PowerManager.WakeLock wakeLock;
	long[] pendingUids;
	int startId;
	private boolean autoRefresh;
	
	/**
	 * Takes the partial wake lock as soon as the service instance exists, before any start command
	 * is handled.
	 */
	@Override
	public void onCreate() 
	{
		super.onCreate();
	
		powerManager = (PowerManager)getSystemService(POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "BWished Refresh");
		wakeLock.acquire();	
	}
	
	

	
	/**
	 * Set from the manualrefreshboolean extra. When a start carries no extras, the value from the
	 * previous start on this instance is kept.
	 */
	Boolean manualRefresh = false;

	/**
	 * Opens the databases when they aren't open.
	 */
	final void connectWithDb()
	{
		if (Utility.bdayDb == null)
			Utility.initDatabases(getApplicationContext());
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		int returnVal = START_STICKY;
		// onCreate runs once per instance, so a later start after the lock was released must take
		// it again here.
		if (!wakeLock.isHeld())
			wakeLock.acquire();

		this.startId = startId;
		if (intent != null && intent.getExtras() != null)
			manualRefresh = intent.getExtras().getBoolean("manualrefreshboolean", false);

		// prefs is a static shared with other code; it is filled lazily here, and the reads below
		// lock on it.
		if (Utility.prefs == null)
			Utility.prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		boolean enabled, useMobileNetwork;
		long refreshInterval;
		synchronized(Utility.prefs)
		{
			enabled = Utility.prefs.getBoolean(getString(R.string.enabled), true);
			autoRefresh = Utility.prefs.getBoolean(getString(R.string.autorefresh), false);
			// Stored as a string; the default 21600000 ms is 6 hours.
			refreshInterval = Long.parseLong(Utility.prefs.getString("refresh_interval", "21600000"));
			// Holds the wifiOnlyRefresh preference; when true, an automatic refresh needs a
			// connected wifi network.
			useMobileNetwork = Utility.prefs.getBoolean(getString(R.string.wifiOnlyRefresh), false);
		}
		
		//If we are not enabled, or autoupdate is set to false, and no manual refresh was requested
		if (!manualRefresh && (enabled == false || !autoRefresh))
		{
			if (wakeLock.isHeld())
				wakeLock.release();
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		
		if (Utility.fbRequester == null)
			LoginActivity.initFacebook(getApplicationContext(), null);
		
		// Without a valid session no query can be sent, so the start ends without setting the
		// pending-refresh flag.
		if (!Utility.facebookSession.isSessionValid())
		{
			if (wakeLock.isHeld())
				wakeLock.release();
			stopSelf(startId);
			return START_NOT_STICKY;
		}

		
		// Offline: leaves pendingrefresh true in the pendingservices preferences, releases the
		// lock and ends this start.
		if (!Utility.isOnline(this))
		{
			SharedPreferences prefs = getSharedPreferences("pendingservices", MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("pendingrefresh", true);
			editor.commit();
			
			if (wakeLock.isHeld())
				wakeLock.release();
			returnVal = START_NOT_STICKY;
			stopSelf(startId);
		}
		else
		{			
			boolean connectionInterrupted = false;
			if (useMobileNetwork)
			{
				ConnectivityManager connManager1 = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo mWifi = null; 
				if (connManager1 != null)
					mWifi = connManager1.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				// A missing or disconnected wifi network defers only automatic refreshes; a manual
				// one proceeds on any connection.
				if ((mWifi == null || !mWifi.isConnected()) && !manualRefresh)
				{
					connectionInterrupted = true;
					SharedPreferences prefs = getSharedPreferences("pendingservices", MODE_PRIVATE);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean("pendingrefresh", true);
					editor.commit();
					
					if (wakeLock.isHeld())
						wakeLock.release();
					returnVal = START_NOT_STICKY;
					stopSelf(startId);
				}
			}
			
			//refresh
			if (!connectionInterrupted)
			{
				// Notification 1771 keeps the service in the foreground during a user-requested
				// refresh; tapping it opens NewBWishedTabbedActivity.
				if (manualRefresh) //show service is active
				{
					Notification notification = new Notification(R.drawable.notif_icon, getString(R.string.BWishedIsRefreshing), System.currentTimeMillis());
					Intent intent1 = new Intent(this, NewBWishedTabbedActivity.class);
					PendingIntent pendingIntent = PendingIntent.getActivity(this, 1772, intent1, 0);
					notification.setLatestEventInfo(this, getString(R.string.app_name)+"!", getString(R.string.RefreshingFBContactData), pendingIntent);
					startForeground(1771, notification);	
				}
				
				Bundle params = new Bundle();
				params.putString("method", "fql.query");
				
				// Results are ordered by uid, the same order as bdayUids.
				params.putString("query", "select name, birthday_date, uid from user where uid in (select uid2 from friend where uid1=me()) order by uid");
				
				
				if (Utility.bdayDb == null)
					Utility.initDatabases(getApplicationContext());
					
				// Sorted by uid because containsUid does a binary search over bdayUids.
				Cursor cursor = Utility.bdayDb.query("bdayinclude", new String[]{"uid"}, null, null, null, null, "uid");
				bdayUids = new long[cursor.getCount()];
				int position = 0;
				
				while (cursor.moveToNext())
				{
					bdayUids[position++] = cursor.getLong(0);
				}
				
				cursor.close();
								
			
				// The request is asynchronous; BirthdayRefreshCallback gets a reference to this
				// service to handle the reply.
				Utility.fbRequester.request(null, params, new BirthdayRefreshCallback(this));
				
				//we wait 20s for the reply from facebook, or then smt went wrong and we should stop the service.
				Handler handler = new Handler();
				// The Handler belongs to the thread running onStartCommand. After 20000 ms,
				// RefreshStopTask stops this start unless finished has become true.
				handler.postDelayed(new RefreshStopTask(this, startId), 20000);
				
				// Only automatic mode chains the next alarm, using the refresh_interval value read
				// above.
				if (autoRefresh)
					scheduleRefresh(refreshInterval);
				
				// If the process is killed, the system restarts the service with this same intent,
				// so the manual flag is delivered again.
				returnVal = START_REDELIVER_INTENT;
			}
		}
		return returnVal;
	}
}
