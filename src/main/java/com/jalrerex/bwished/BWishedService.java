/*
 * Schedules today's birthday posts. onStartCommand reads the wish preferences and stops at once if
 * wishing is disabled. Otherwise it loads pending posts and message templates, then starts a
 * MidnightAlarmThread. scheduleWishes queries bdayinclude for contacts due on a date who are not
 * yet wished, picks a post time for each, and calls scheduleWish. scheduleWish sets an RTC_WAKEUP
 * alarm aimed at AlarmReceiver, marks the contact wished and records the request ID in
 * pendingWishes. isRequestIdFree checks that list so new alarms get request codes not already in
 * use.
 */
package com.jalrerex.bwished;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import com.jalrerex.bwished.database.DbColumns;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Random;

public class BWishedService extends Service implements DbColumns {
  /**
   * Current date and time, set in onCreate. The month is 1-based, since Calendar.MONTH is 0-based
   * plus one, to compare with the month column.
   */
  int month, day;
  int hour, minute;

  /**
   * Placeholder entries for request IDs already in use. It is filled from Utility.loadPendingPosts
   * and by scheduleWish, and isRequestIdFree scans it.
   */
  private ArrayList pendingWishes;

  private String[] messages;
  private int messageCount;

  private Random random;

  private Calendar now;
  /**
   * "HH:MM" wish time split on the colon. useWishSpec turns it on; wishSpec 1 posts exactly at
   * that time and 0 posts at a random time before it.
   */
  String[] wishTime;
  int wishSpec;
  int wishHour, wishMinute;
  boolean useWishSpec;
  private boolean enabled;
  /**
   * When true, one random offset is drawn per batch and shared by every contact in it; otherwise
   * each contact gets its own.
   */
  boolean wishTogether;
  private PowerManager powerManager;
  PowerManager.WakeLock wakeLock;
  AlarmManager alarmManager;

  @Override
  public IBinder onBind(Intent intent) {
    // Binding is not supported; the service is only started.
    return null;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
    // Partial wake lock keeps the CPU running during scheduling; onStartCommand reacquires it if
    // it has been released.
    wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "BWished WL");
    wakeLock.acquire();
    alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
    // Date and time are read only here, so every later start of the same instance schedules
    // against these values.
    now = Calendar.getInstance();
    month = 1 + now.get(Calendar.MONTH);
    day = now.get(Calendar.DATE);
    hour = now.get(Calendar.HOUR_OF_DAY);
    minute = now.get(Calendar.MINUTE);
    random = new Random();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // START_REDELIVER_INTENT asks the system to restart the service with the same intent if it is
    // killed before stopping.
    int intReturnValue = START_REDELIVER_INTENT;

    if(!wakeLock.isHeld())
      wakeLock.acquire();

    // Preferences are created lazily and shared through Utility; reads are synchronized on that
    // shared object.
    if(Utility.prefs == null)
      Utility.prefs = PreferenceManager.getDefaultSharedPreferences(this);

    synchronized(Utility.prefs) {
      wishSpec = Integer.parseInt(Utility.prefs.getString(getString(R.string.wishspec), "1"));
      useWishSpec = Utility.prefs.getBoolean(getString(R.string.enablewishspec), false);
      enabled = Utility.prefs.getBoolean(getString(R.string.enabled), true);
      // The default "00:00" splits into two parts, which scheduleWishes parses as hour and minute.
      wishTime = (Utility.prefs.getString(getString(R.string.wishtime), "00:00")).split(":");
      wishTogether = Utility.prefs.getBoolean(getString(R.string.wishtogether), false);
    }

    // Disabled: release the lock, stop this start, and return START_NOT_STICKY so the system does
    // not recreate the service for it.
    if(!enabled) {
      intReturnValue = START_NOT_STICKY;
      if(wakeLock.isHeld())
        wakeLock.release();
      stopSelf(startId);
    } else {
      if(Utility.pendingDb == null)
        Utility.initDatabases(getApplicationContext());
      // Request IDs held by stored pending posts are loaded first, so isRequestIdFree treats them
      // as taken.
      pendingWishes = Utility.loadPendingPosts(false, this);
      if(pendingWishes == null) pendingWishes = new ArrayList();
      // Templates must be in place before scheduling, because buildMessage picks one by index
      // below messageCount.
      loadMessages();
      MidnightAlarmThread midAlThread = new MidnightAlarmThread(this, startId);
      midAlThread.start();
    }
    return intReturnValue;
  }

  /**
   * Reads every template from bdaymsgs, sorted by text. With no rows a single default string is
   * used, so messageCount is at least 1 afterwards.
   */
  private void loadMessages() {
    if(Utility.excludeDb == null)
      Utility.initExcludeDb(this);
    Cursor msgs = Utility.excludeDb.query("bdaymsgs", new String[] {"msg"}, null, null, null, null, "msg");
    if(msgs.moveToFirst()) {
      messageCount = msgs.getCount();
      messages = new String[messageCount];
      // The body copies the current row and breaks when moveToNext reports no further row, so the
      // index never passes the row count.
      for(int i=0; ; i++) {
        messages[i] = msgs.getString(0);
        if(!msgs.moveToNext()) break;
      }
    } else {
      messages = new String[] {getString(R.string.DefaultBirthday1)};
      messageCount = 1;
    }
    msgs.close();
  }

  // Schedules today's birthday wishes; with a wish time shortly after midnight,
  // tomorrow's birthdays are scheduled as well.
  static void scheduleWishes(BWishedService service) {
    // Reads the fields set by onCreate and onStartCommand: date, time, wish preferences,
    // pendingWishes and messages. Both must have run first. Rows with alreadywished set are never
    // selected.
    Cursor bdays = Utility.bdayDb.query("bdayinclude", new String[] {"uid", "name", "month", "day", "custommsg"},
        "month=? AND day= ? AND bwishenabled=1 AND alreadywished=0",
        new String[] {Integer.toString(service.month), Integer.toString(service.day)}, null, null, null);
    // IDs start at 1 and climb past any ID isRequestIdFree reports as taken. scheduleWish reserves
    // each ID it uses, so one run hands out distinct IDs.
    int requestID = 1;
    if(service.useWishSpec) {
      service.wishHour = Integer.parseInt(service.wishTime[0]);
      service.wishMinute = Integer.parseInt(service.wishTime[1]);
      // A wish time of "24:00" is treated as midnight.
      if(service.wishHour == 24)
        service.wishHour = 0;
      if(service.wishSpec == 1) {
        // Post exactly at the wish time
        if(service.wishHour == 0 && service.wishMinute < 59) {
          // A wish time from 00:00 to 00:58 belongs to tomorrow's date once today has passed it,
          // so tomorrow's birthdays are fetched too. The MONTH field is 0-based, hence +1.
          Calendar tomorrow = Calendar.getInstance();
          tomorrow.add(Calendar.DATE, 1);
          int nextDay = tomorrow.get(Calendar.DATE);
          int nextMonth = tomorrow.get(Calendar.MONTH) + 1;
          Cursor nextBdays = Utility.bdayDb.query("bdayinclude", new String[] {"uid", "name", "month", "day", "custommsg"},
              "month=? AND day= ? AND bwishenabled=1 AND alreadywished=0",
              new String[] {Integer.toString(nextMonth), Integer.toString(nextDay)}, null, null, null);
          if(nextBdays.moveToFirst()) {
            // Minutes left to midnight plus the wish minute. At 22:40 with a wish time of 00:20:
            // (24-22)*60 + (20-40) = 100 minutes, which lands at 00:20 tomorrow.
            long timeInMs = ((24 - service.hour) * 60 + (service.wishMinute - service.minute)) * 60 * 1000
                + System.currentTimeMillis();
            requestID = 1;
            // A free ID schedules the current row and advances the cursor. The next pass finds
            // that ID taken and increments, so rows and IDs advance together until the cursor
            // ends.
            while(true) {
              if(service.isRequestIdFree(requestID)) {
                long uid = nextBdays.getLong(0);
                String name = nextBdays.getString(1);
                String msg = nextBdays.getString(4);
                if(msg == null || msg.equals(""))
                  msg = service.buildMessage(name);
                service.scheduleWish(Long.toString(uid), name, msg, timeInMs, requestID);
                Utility.addPendingPost(new PendingPostData(uid, name, nextMonth, nextDay, service.wishHour, service.wishMinute, msg, timeInMs, requestID));
                if(!nextBdays.moveToNext()) break;
              } else {
                requestID++;
              }
            }
          } else {
            requestID = 1;
          }
          nextBdays.close();
        }
        if(bdays.moveToFirst()) {
          // Offset to the wish time today. At 10:15 with 18:30: 8*60 + 15 = 495 minutes ahead. If
          // the wish time has passed, the time lies in the past and AlarmManager fires such an
          // alarm at once.
          long timeInMs = ((service.wishHour - service.hour) * 60 + (service.wishMinute - service.minute)) * 60 * 1000
              + System.currentTimeMillis();
          do {
            long uid = bdays.getLong(0);
            while(!service.isRequestIdFree(requestID)) requestID++;
            String name = bdays.getString(1);
            String msg = bdays.getString(4);
            if(msg == null || msg.equals(""))
              msg = service.buildMessage(name);
            service.scheduleWish(Long.toString(uid), name, msg, timeInMs, requestID);
            Utility.addPendingPost(new PendingPostData(uid, name, service.month, service.day, service.wishHour, service.wishMinute, msg, timeInMs, requestID));
          } while(bdays.moveToNext());
        }
        bdays.close();
      } else if(service.wishSpec == 0) {
        // Post at a random time before the wish time
        Random random = new Random();
        // Same tomorrow check as in the exact-time case, but each post lands at a random moment
        // between midnight and the wish time.
        if(service.wishHour == 0 && service.wishMinute < 59) {
          Calendar tomorrow = Calendar.getInstance();
          tomorrow.add(Calendar.DATE, 1);
          int nextDay = tomorrow.get(Calendar.DATE);
          int nextMonth = tomorrow.get(Calendar.MONTH) + 1;
          Cursor nextBdays = Utility.bdayDb.query("bdayinclude", new String[] {"uid", "name", "month", "day", "custommsg"},
              "month=? AND day= ? AND bwishenabled=1 AND alreadywished=0",
              new String[] {Integer.toString(nextMonth), Integer.toString(nextDay)}, null, null, null);
          if(nextBdays.moveToFirst()) {
            // Milliseconds to the coming midnight; at 22:40 that is (2*60 - 40) = 80 minutes.
            long midnight = ((24 - service.hour) * 60 - service.minute) * 60 * 1000 + System.currentTimeMillis();
            // Window from midnight to the wish time. A wish at 00:30 gives 1,800,000 ms; an offset
            // of 900,000 posts at 00:15, recorded as hour 0, minute 900000/60000 = 15.
            int range = service.wishMinute * 60 * 1000;
            // A wish time of 00:00 leaves no time before it; 10 ms keeps nextInt valid, as below.
            if(range <= 0)
              range = 10;
            // With wishTogether this single offset serves every contact; otherwise a fresh one is
            // drawn inside the loop.
            int offset = random.nextInt(range);
            requestID = 1;
            while(true) {
              if(service.isRequestIdFree(requestID)) {
                long uid = nextBdays.getLong(0);
                String name = nextBdays.getString(1);
                String msg = nextBdays.getString(4);
                if(msg == null || msg.equals(""))
                  msg = service.buildMessage(name);
                if(!service.wishTogether)
                  offset = random.nextInt(range);
                service.scheduleWish(Long.toString(uid), name, msg, offset + midnight, requestID);
                Utility.addPendingPost(new PendingPostData(uid, name, nextMonth, nextDay, 0, offset / 60000, msg, offset + midnight, requestID));
                if(!nextBdays.moveToNext()) break;
              } else {
                requestID++;
              }
            }
          } else {
            requestID = 1;
          }
          nextBdays.close();
        }
        if(bdays.moveToFirst()) {
          // Milliseconds from now until the wish time. If that time has come or passed, 10 ms keeps
          // nextInt valid and posts almost at once.
          int range = ((service.wishHour - service.hour) * 60 + (service.wishMinute - service.minute)) * 60 * 1000;
          if(range <= 0)
            range = 10;
          int offset = random.nextInt(range);
          while(true) {
            if(service.isRequestIdFree(requestID)) {
              long uid = bdays.getLong(0);
              String name = bdays.getString(1);
              String msg = bdays.getString(4);
              if(msg == null || msg.equals(""))
                msg = service.buildMessage(name);
              if(!service.wishTogether)
                offset = random.nextInt(range);
              // Converts the offset to the clock time stored with the post. At 10:15 with an
              // offset of 4,000,000 ms: 4000000 % 3600000 / 60000 = 6, so minutes = 21. postHour =
              // 10 + 1 + 21/60 = 11 and postMinute = 21, giving 11:21.
              int minutes = service.minute + offset % 3600000 / 60000;
              int postHour = service.hour + offset / 3600000 + minutes / 60;
              int postMinute = minutes % 60;
              // The current time is read separately for the alarm and for the record, so the two
              // times can differ by a few milliseconds.
              service.scheduleWish(Long.toString(uid), name, msg, offset + System.currentTimeMillis(), requestID);
              Utility.addPendingPost(new PendingPostData(uid, name, service.month, service.day, postHour, postMinute, msg,
                  offset + System.currentTimeMillis(), requestID));
              if(!bdays.moveToNext()) break;
            } else {
              requestID++;
            }
          }
        }
        bdays.close();
      }
    } else {
      // Without a wish time, post at a random time before 23:30
      if(bdays.moveToFirst()) {
        // Window runs to 23:30 today; at 20:00 it is 3*60 + 30 = 210 minutes. After 23:30 it drops
        // to 1, and nextInt(1) returns 0, so posts go out at once.
        int range = ((23 - service.hour) * 60 + (30 - service.minute)) * 60 * 1000;
        if(range <= 0)
          range = 1;
        Random random = new Random();
        int offset = random.nextInt(range);
        while(true) {
          if(service.isRequestIdFree(requestID)) {
            long uid = bdays.getLong(0);
            String name = bdays.getString(1);
            String msg = bdays.getString(4);
            if(msg == null || msg.equals(""))
              msg = service.buildMessage(name);
            if(!service.wishTogether)
              offset = random.nextInt(range);
            service.scheduleWish(Long.toString(uid), name, msg, offset + System.currentTimeMillis(), requestID);
            int minutes = service.minute + offset % 3600000 / 60000;
            int postHour = service.hour + offset / 3600000 + minutes / 60;
            int postMinute = minutes % 60;
            Utility.addPendingPost(new PendingPostData(uid, name, service.month, service.day, postHour, postMinute, msg,
                offset + System.currentTimeMillis(), requestID));
            if(!bdays.moveToNext()) break;
          } else {
            requestID++;
          }
        }
      }
      bdays.close();
    }
  }

  /**
   * Reserves requestID in pendingWishes before anything else, so isRequestIdFree reports it as
   * taken for the next contacts in the same run.
   */
  final void scheduleWish(String uid, String name, String msg, long timeInMs, int requestID) {
    pendingWishes.add(new PendingPostData(requestID));
    
    Intent intent = new Intent(getApplicationContext(), AlarmReceiver.class);
    Bundle bundle = new Bundle();
    bundle.putString("uid", uid);
    // serviceID 1 sends the fired alarm, through AlarmReceiver, to the posting case of
    // FBPostWIService. origday is the day of month this service captured.
    bundle.putInt("serviceID", 1);
    bundle.putString("msg", msg);
    bundle.putString("name", name);
    bundle.putInt("origday", day);
    intent.putExtras(bundle);
    // The uid data URI makes each contact's intent distinct under Intent.filterEquals, so
    // PendingIntents for different contacts are not treated as the same.
    intent.setData(Uri.parse("bwished://" + uid));
    
    // FLAG_UPDATE_CURRENT replaces the extras of a matching existing PendingIntent; FLAG_ONE_SHOT
    // lets it be sent only once.
    PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), requestID, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
    alarmManager.set(AlarmManager.RTC_WAKEUP, timeInMs, pendingIntent);
    // Setting alreadywished in both tables keeps the contact out of later queries, which require
    // alreadywished=0.
    ContentValues alreadyWished = new ContentValues();
    alreadyWished.put("alreadywished", 1);
    Utility.bdayDb.update("bdayinclude", alreadyWished, "uid=" + uid, null);
    Utility.bdayDb.update("bdayexclude", alreadyWished, "uid=" + uid, null);
    
    Intent intent2 = new Intent();
    intent2.setAction("com.jalrerex.bwished.intent.action.NEWPOST");
    intent2.addCategory(Intent.CATEGORY_DEFAULT);
    // NEWPOST is sent to receivers of that action after each scheduled post.
    this.sendBroadcast(intent2);
  }

  /**
   * Picks a random template and fills placeholders written between apostrophes. With "Happy
   * birthday 'fname'!" and "Ann Lee", the split gives "Happy birthday ", "fname" and "!", and the
   * result is "Happy birthday Ann!". Apostrophes only delimit tokens and never appear in the
   * output.
   */
  private String buildMessage(String name) {
    String msg = messages[random.nextInt(messageCount)];
    String[] msgArray = msg.split("'");
    for(int i=0; i<msgArray.length; i++) {
      if(msgArray[i].equals("name"))
        msgArray[i] = name;
      else if(msgArray[i].equals("fname")) {
        try {
          // A name that splits to no parts, such as one of only spaces, throws here, and the whole
          // name is used instead.
          msgArray[i] = name.split(" ")[0];
        } catch(Exception e) {
          msgArray[i] = name;
        }
      } else if(msgArray[i].equals("lname")) {
        try {
          String[] nameArray = name.split(" ");
          // Last space-separated part; for a single-word name this is the whole name.
          msgArray[i] = nameArray[nameArray.length-1];
        } catch(Exception e) {
          msgArray[i] = name;
        }
      }
    }
    // Joins the pieces back in order, with no separator.
    String buildMsg = "";
    for(String s: msgArray)
      buildMsg += s;
    return buildMsg;
  }

  /**
   * Linear scan of pendingWishes; a null list counts as no IDs taken.
   */
  private boolean isRequestIdFree(int requestId) {
    if(pendingWishes != null) {
      for(Iterator i = pendingWishes.iterator(); i.hasNext();) {
        if(((PendingPostData)(i.next())).requestID == requestId)
          return false;
      }
    }
    return true;
  }
}
