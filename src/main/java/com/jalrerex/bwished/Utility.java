/*
 * Holds the app's shared static state, namely database handles, the Facebook session and
 * requester, preferences and month names, plus the helpers that act on it. Pending posts live in
 * pendingpoststable. loadPendingPosts decides which are still due and moves overdue ones to
 * pastpoststable as failed, with a notification. It can also arm one wake-up alarm per remaining
 * post. cancelAlarms finds those alarms again by rebuilding the same request code and data URI,
 * then empties the table. The database helpers need initDatabases first; loadPendingPosts and
 * recordPastPost call it themselves when pendingDb is null.
 */
package com.jalrerex.bwished;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;

import com.jalrerex.bwished.activities.PostsActivity;
import com.jalrerex.bwished.database.BirthdayDbHelper;
import com.jalrerex.bwished.database.BirthdayMessagesDbHelper;
import com.jalrerex.bwished.database.DbColumns;
import com.jalrerex.bwished.database.PendingPostsDbHelper;
import com.jalrerex.bwished.fb.FacebookPoster;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

public class Utility extends Application implements DbColumns
{

	/**
	 * Connects, decodes the response through SkipInputStream into a Bitmap and returns it. If any
	 * step throws, it closes the stream and returns null.
	 */
	public static Bitmap downloadBitmap(String imageURL)
    {
		InputStream stream = null;
    	
		try {
			URL url = new URL(imageURL);
		    URLConnection conn = url.openConnection();
		    conn.connect();
		    stream = conn.getInputStream();
		    BufferedInputStream bis = new BufferedInputStream(stream);
		    Bitmap bmp;
		    bmp = BitmapFactory.decodeStream(new SkipInputStream(stream));
		    bis.close();
		    stream.close();
		    return bmp;
		    
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			try { if (stream != null) stream.close(); } catch (Exception closeError) {}
		}

		return null;
    }
    
    /**
     * Synchronized on the Utility class, like initDatabases, recordPastPost and savePastPosts, so
     * these never interleave. It returns the still-valid posts in time order, or null when the
     * table is empty or the whole batch was stale.
     */
    public static synchronized ArrayList loadPendingPosts(boolean scheduleAlarm, Context context)
    {
    	ArrayList loadedPosts = null;

    
    	if (pendingDb == null)
    		initDatabases(context);
    	
    	// Ordered by timeinms, so the first row is the earliest alarm and the last row the latest.
    	Cursor cursor = pendingDb.query("pendingpoststable", new String[]{"uid", "name", "day", "message", "timeinms", "requestID"}, null, null, null, null, "timeinms");
    	if (cursor.moveToFirst())
    	{
    		loadedPosts = new ArrayList(cursor.getCount());
    		do
    		{
    			PendingPostData post = new PendingPostData(cursor.getLong(0), cursor.getString(1), cursor.getInt(2), cursor.getString(3), cursor.getLong(4), cursor.getInt(5));
    			loadedPosts.add(post);
    		}while (cursor.moveToNext());
    		
    		Calendar cal = Calendar.getInstance();
    		int currMonth = cal.get(Calendar.MONTH);
    		int currDay = cal.get(Calendar.DAY_OF_MONTH);
    		// Calendar.add rolls over month ends: on 31 January, nextDay is 1.
    		cal.add(Calendar.DAY_OF_MONTH, 1);
    		int nextDay = cal.get(Calendar.DAY_OF_MONTH);
    		if (pendingDb == null)
    			Utility.initDatabases(context);
			ContentValues values = new ContentValues();
			values.put("alreadywished", 0);
			// Calendar.MONTH is zero-based. In March currMonth is 2, so this resets rows stored
			// with month 1; in January and February it wraps to 11 and 12. It runs only when
			// pending posts exist.
			bdayDb.update("bdayinclude", values, "month=" + Integer.toString((currMonth + 10) % 12 + 1), null);
    		
    		int firstDay = ((PendingPostData)loadedPosts.get(0)).day;
    		int lastDay = ((PendingPostData)loadedPosts.get(loadedPosts.size()-1)).day;
			long now = System.currentTimeMillis();
    		// The batch is kept only if its latest post falls today or tomorrow. On the 14th, a
    		// last day of 14 or 15 passes; a last day of 12 sends the whole batch to the else
    		// branch.
    		if (lastDay == currDay || lastDay == nextDay)
    		{
    			if (((PendingPostData)loadedPosts.get(0)).timeInMs < now) //first scheduled has been left behind
    			{
					// actionPosts collects overdue posts to record as failed; retPosts keeps the
					// rest for rescheduling and for the return value.
					ArrayList actionPosts = new ArrayList();
					ArrayList retPosts = new ArrayList();
					
					try
					{
						// The deletes run in one transaction; an exception skips
						// setTransactionSuccessful, so endTransaction rolls every delete back.
						pendingDb.beginTransaction();
						for (Iterator iterator = loadedPosts.iterator(); iterator.hasNext();)
						{
							PendingPostData post = (PendingPostData)iterator.next();
							// A post is dropped only when its day is neither today nor tomorrow
							// and its time has passed; a missed post dated today stays in
							// retPosts.
							if (currDay != post.day && nextDay != post.day && post.timeInMs < now)
							{
								deletePendingPost(post.uid);
								actionPosts.add(post);
							}
							else
							{
								retPosts.add(post);
							}	
						}
						pendingDb.setTransactionSuccessful();
					}
					catch (Exception e)
					{
						
					}
					finally
					{
						pendingDb.endTransaction();
					}
					if (scheduleAlarm)
						scheduleAlarms(retPosts, context);
					
					// savePastPosts opens its own transaction on pendingDb, after the one above
					// has ended.
					savePastPosts(actionPosts);
					if (!actionPosts.isEmpty())
						showFailedNotification(actionPosts.size(), context);
					loadedPosts = retPosts;
    			}
    			else
    				if (scheduleAlarm)
    					scheduleAlarms(loadedPosts, context);
    				
    		}
    		else
    		{
    			// Whole batch is stale: every post is recorded as failed, the table is emptied and
    			// null is returned.
    			savePastPosts(loadedPosts);
    			clearPendingPosts();
    			showFailedNotification(loadedPosts.size(), context);
    			loadedPosts = null;
    		}
    			
    	}
    	cursor.close();
    	
    	return loadedPosts;
    }
    
    public static void startSyncThread()
    {
    	(new ResetDatabaseThread()).start();
    }
    
    public static String userId;
    public static AsyncFacebookRunner fbRequester;
    public static Facebook facebookSession;
    public static FacebookPoster friendPictures;
    /**
     * The first-run flag: PreferencesLoadThread sets it from the "firstTime" preference.
     */
    public static boolean firstTime;
    /**
     * Localized month names indexed by zero-based month, filled by initDatabases.
     */
    public static String[] monthNames;
    
    
    /**
     * Uses notification id 1127, so a later call replaces the earlier notice. FLAG_AUTO_CANCEL
     * dismisses it when tapped, which opens PostsActivity.
     */
    private static void showFailedNotification(int count, Context context)
    {
    	String contentText;
    	String contentTitle;
    	String tickerText;
    	NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
    	tickerText = count + " " + context.getString(R.string.FacebookFriendsCouldNotBeWished);
    	Notification notification = new Notification(R.drawable.notif_icon, tickerText, System.currentTimeMillis());
    	contentTitle = context.getString(R.string.app_name);
    	contentText = count + " " + context.getString(R.string.CouldNotBeWishedOnTime);
    	
    	notification.flags |= Notification.FLAG_AUTO_CANCEL;

    	Intent intent = new Intent(context, PostsActivity.class);
    	PendingIntent pendingIntent = PendingIntent.getActivity(context, 1127, intent, 0);
    	notification.setLatestEventInfo(context, contentTitle, contentText, pendingIntent);
    	
    	manager.notify(1127, notification);
    }
    
    /**
     * Removes every pendingpoststable row with this uid; pendingDb must already be open.
     */
    public static void deletePendingPost(long uid)
    {
    	pendingDb.delete("pendingpoststable", "uid=" + uid, null);
    }
    
    
    /**
     * New rows start with alreadywished 0, and bwishenabled is stored as 1 or 0. An SQLException
     * during the insert is swallowed.
     */
    public static void insertBirthday(long id, String name, int month, int day, boolean bwishenabled)
    {	
		ContentValues values = new ContentValues();
		values.put("uid", id);
		values.put("name", name);
		values.put("month", month);
		values.put("day", day);
		values.put("bwishenabled", (bwishenabled) ? 1 : 0);
		values.put("alreadywished", 0);
		try
		{
			bdayDb.insert("bdayinclude", null, values);
		}
		catch (SQLException e)
		{
			
		}
    }
    
    public static BirthdayDbHelper bdayDbHelper;
    private static PendingPostsDbHelper pendingDbHelper;
    private static BirthdayMessagesDbHelper excludeDbHelper;
    /**
     * bdayDb and pendingDb are opened by initDatabases; excludeDb is opened only by initExcludeDb.
     */
    public static SQLiteDatabase bdayDb;
    public static SQLiteDatabase pendingDb;
    public static SQLiteDatabase excludeDb;
    
    
    /**
     * Opens both writable databases and fills monthNames, with index 0 for January to match the
     * zero-based Calendar and Date months.
     */
    public synchronized static void initDatabases(Context context)
    {
	    bdayDbHelper = new BirthdayDbHelper(context);
		pendingDbHelper = new PendingPostsDbHelper(context);
		bdayDb = bdayDbHelper.getWritableDatabase();
		pendingDb = pendingDbHelper.getWritableDatabase();	

		monthNames = new String[12];
		monthNames[0] = context.getString(R.string.January);
		monthNames[1] = context.getString(R.string.February);
    	monthNames[2] = context.getString(R.string.March);
    	monthNames[3] = context.getString(R.string.April);
    	monthNames[4] = context.getString(R.string.May);
    	monthNames[5] = context.getString(R.string.June);
    	monthNames[6] = context.getString(R.string.July);
    	monthNames[7] = context.getString(R.string.August);
    	monthNames[8] = context.getString(R.string.September);
    	monthNames[9] = context.getString(R.string.October);
    	monthNames[10] = context.getString(R.string.November);
    	monthNames[11] = context.getString(R.string.December);
    	
    }
    
    /**
     * Drops the pending row first. If no past row exists for this uid, it inserts one dated today;
     * if one does, it only updates that row's wassuccesful flag, so this method never adds a
     * second row for a uid.
     */
    public static synchronized void recordPastPost(Context context, long uid, String name, String message, boolean wasSentOk)
    {
    	if (pendingDb == null)
    		initDatabases(context);
    	
    	deletePendingPost(uid);
    	Cursor cursor = pendingDb.query("pastpoststable", new String[]{"uid"}, "uid=" + uid, null, null, null, null);
    	if (cursor == null || !cursor.moveToFirst())
		{
    		cursor.close();
			try
			{
				Date date = new Date();
				ContentValues values = new ContentValues();
				values.put("uid", uid);
				values.put("name", name);
				// Date.getDate is the day of the month and getMonth is zero-based, which indexes
				// monthNames directly: 5 March gives "5 " followed by monthNames[2].
				values.put("datestr", date.getDate() + " " + monthNames[date.getMonth()]);
				values.put("message", message);
				if (wasSentOk)
					values.put("wassuccesful", 1);
				else
					values.put("wassuccesful", 0);
				
				pendingDb.insertOrThrow("pastpoststable", null, values);
			}
			catch(Exception e)
			{
			}
		}
    	else
    	{
    		cursor.close();
    		ContentValues values = new ContentValues();
    		values.put("wassuccesful", (wasSentOk) ? 1 : 0);
    		pendingDb.update("pastpoststable", values, "uid=" + uid, null);
    	}
    }
   
    
    /**
     * Returns without waiting; the write happens on a separate PendingPostWriter thread.
     */
    public static void addPendingPost(PendingPostData post)
    {
    	(new PendingPostWriter(post)).start();
    }
    
    /**
     * Inserts each post as a failed past post in one transaction, so an exception on any row rolls
     * back the whole batch. pendingDb and monthNames must already be set, and post.month must be 0
     * to 11.
     */
    public static synchronized void savePastPosts(ArrayList posts)
    {
    	pendingDb.beginTransaction();
		try
		{
			for (Iterator iterator = posts.iterator(); iterator.hasNext();)
			{
				PendingPostData post = (PendingPostData)iterator.next();
				ContentValues values = new ContentValues();
				values.put("uid", post.uid);
				values.put("name", post.name);
				values.put("datestr", post.day + " " + monthNames[post.month]);
				values.put("message", post.message);
				values.put("wassuccesful", 0);
				
				pendingDb.insertOrThrow("pastpoststable", null, values);
			}
			pendingDb.setTransactionSuccessful();
		}
		catch(Exception e)
		{
		}
		finally
		{
			pendingDb.endTransaction();
		}

    }

    
    /**
     * Arms one one-shot RTC_WAKEUP broadcast per post at post.timeInMs. Each carries the uid,
     * message, name, original day and serviceID 1.
     */
    static void scheduleAlarms(ArrayList cachedPosts, Context context)
    {
		Intent intent;
		PendingIntent pendingIntent;
    	
    	alarmManager = (AlarmManager) context.getSystemService(ALARM_SERVICE);
    	for (Iterator iterator = cachedPosts.iterator(); iterator.hasNext();)
    	{

    		PendingPostData post = (PendingPostData)iterator.next();
    		intent = new Intent(context, AlarmReceiver.class);
    		
	    	Bundle bundle = new Bundle();
	    	bundle.putString("uid", Long.toString(post.uid)); //Bundle does not support longs
	    	bundle.putInt("serviceID", 1);
	    	bundle.putString("msg", post.message);
	    	bundle.putString("name", post.name);
			bundle.putInt("origday", post.day);
	    	intent.putExtras(bundle);
	    	
	    	// The data URI makes each post's intent distinct by uid; cancelAlarms rebuilds this
	    	// URI and the requestID to match the same alarm.
	    	intent.setData(Uri.parse("bwished://" + post.uid));
	    	// FLAG_UPDATE_CURRENT swaps in the new extras when a matching PendingIntent already
	    	// exists.
	    	pendingIntent = PendingIntent.getBroadcast(context, post.requestID, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
			alarmManager.set(AlarmManager.RTC_WAKEUP, post.timeInMs, pendingIntent);
    	}	
    }
    
    @Override
	public void onCreate() 
    {
		super.onCreate();       		
    }
 
    /**
     * Closes whichever database helpers were opened.
     */
    public void onTerminate()
    {
    	if (pendingDbHelper != null)
    		pendingDbHelper.close();
    	if (excludeDbHelper != null)
    		excludeDbHelper.close();
    	if (bdayDbHelper != null)
    		bdayDbHelper.close();
    	super.onTerminate();
    }
    
    
	/**
	 * Binary search over an ascending array. For {3, 7, 9} and 5: mid 1 (7 > 5) sets hi to 0; mid
	 * 0 (3) sets lo to 1; the loop ends with uids[0] = 3, so the result is false.
	 */
	public static boolean containsUid(long[] uids, long value)
	{
		//UIDs are guaranteed to be sorted by ID, so we can use binary Search here
		if (uids == null || uids.length == 0)
			return false;
		
		int lo = 0;
		int hi = uids.length - 1;
		int mid;
		do
		{
			mid = (lo + hi) / 2;
			if (uids[mid] > value)
				hi = mid - 1;
			else
				lo = mid + 1;
		}
		while (uids[mid] != value && hi >= lo);
			
		if (uids[mid] == value)
			return true;
		else
			return false;
	}
	
	public static boolean prefsRationalised = false;
	/**
	 * Shared default preferences, filled lazily by RefreshService, which also locks on this object
	 * while reading.
	 */
	public static SharedPreferences prefs = null;
	
	/**
	 * Reassigned by scheduleAlarms and cancelAlarms on each call.
	 */
	private static AlarmManager alarmManager;
	
	private static ContentValues resetValues;
	/**
	 * Deletes every pending post and returns the number of rows removed.
	 */
	private static int clearPendingPosts()
	{
		return pendingDb.delete("pendingpoststable", null, null);
	}

	/**
	 * Both tables live in bdayDb; the uid is removed from each.
	 */
	public static void removeBirthday(long uid)
	{
		bdayDb.delete("bdayinclude", "uid= " + uid, null);
		bdayDb.delete("bdayexclude", "uid= " + uid, null);
	}
	
	/**
	 * Opens the messages database separately from initDatabases; onTerminate closes its helper.
	 */
	public synchronized static void initExcludeDb(Context context)
	{
		excludeDbHelper = new BirthdayMessagesDbHelper(context);
		excludeDb = excludeDbHelper.getWritableDatabase();	
	}
	
	/**
	 * Tries to cancel all alarms created so far and clear the database of posts
	 * @param context application context
	 */
	public static void cancelAlarms(Context context)
	{
		alarmManager = (AlarmManager)context.getSystemService(ALARM_SERVICE);
		Cursor c = pendingDb.query("pendingpoststable", new String[]{"uid", "requestID"}, null, null, null, null, null);
		PendingIntent pendingIntent;
		Intent intent;
		long uid;
		int requestID;
		resetValues = new ContentValues();
		resetValues.put("alreadywished", 0);
		
		while (c.moveToNext())
		{
			uid = c.getLong(0);
			requestID = c.getInt(1);
			if (resetValues == null)
			{
				resetValues = new ContentValues();
				resetValues.put("alreadywished", 0);
			}
			intent = new Intent(context, AlarmReceiver.class);
			intent.setData(Uri.parse("bwished://" + uid));		
			pendingIntent = PendingIntent.getBroadcast(context, requestID, intent, PendingIntent.FLAG_ONE_SHOT);
			alarmManager.cancel(pendingIntent);
			bdayDb.update("bdayinclude", resetValues, "uid=" + uid, null);
			bdayDb.update("bdayexclude", resetValues, "uid=" + uid, null);
		}	
		c.close();
		// The table is emptied only after the loop, because its rows supply the request codes
		// needed to cancel the alarms.
		clearPendingPosts();
	}
	
	/**
	 * Checks whether connectivity is on or not. First checks that there is an active network, and then, if so
	 * it looks for an open connection. Returns true if there is a working internet connection
	 * @param c context used to reach the connectivity service
	 * @return true if a connection could be opened
	 */
	public static boolean isOnline(Context c)
	{
		
		boolean isNetworkConnected = false;
		ConnectivityManager connManager1 = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		if (connManager1.getActiveNetworkInfo() != null && connManager1.getActiveNetworkInfo().isAvailable() && connManager1.getActiveNetworkInfo().isConnected())
			isNetworkConnected = true;
			
		if (isNetworkConnected)
		{
			isNetworkConnected = false;
			try 
			{
				// The probe URL comes from the bwished.online.url system property, with a built-in
				// default. Opening and closing the stream is the whole test; no data is read.
				URL url = new URL(System.getProperty("bwished.online.url", "http://www.google.com"));
				BufferedReader dis = new BufferedReader(new InputStreamReader(url.openStream()));
				dis.close();
				isNetworkConnected = true;
			}
			catch (Exception e)
			{
				isNetworkConnected = false;
			}	
		}
		return isNetworkConnected;
	}
}
