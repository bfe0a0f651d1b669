/*
 * Runs queued work on the WakefulIntentService worker, dispatching on the serviceID extra. Value 0
 * starts BWishedService, 1 posts one wish to a contact's feed through Utility.facebookSession, 2
 * retries overdue pending posts and pending refreshes, 3 starts RefreshService, and 4 reloads
 * pending posts. A wish that finds no connection sets pendingpost in the pendingservices
 * preferences, which processPendingPosts reads, along with pendingrefresh, once online. Each wish
 * outcome ends in a NEWPOST broadcast and a notification.
 */
package com.jalrerex.bwished;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;

import com.jalrerex.bwished.activities.LoginActivity;
import com.jalrerex.bwished.activities.PostsActivity;
import com.jalrerex.bwished.database.DbColumns;
import com.commonsware.cwac.wakeful.WakefulIntentService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

public class FBPostWIService extends WakefulIntentService implements DbColumns {
  /**
   * Raw text of the last feed request's response.
   */
  private String lastResponse;
  /**
   * Set by the posting case and read by showWishNotification for the notification text.
   */
  private String wishedName = "";

  public FBPostWIService() {
    super("FBPost Wakeful Intent Service");
  }

  @Override
  protected final void doWakefulWork(Intent intent) {
    // The session is created on first use. With no intent or an invalid session nothing runs,
    // including scheduling and pending-post work.
    if(Utility.facebookSession == null)
      LoginActivity.initFacebook(this, null);
    
    if(intent == null || !Utility.facebookSession.isSessionValid()) return;

    Bundle packetExtras = intent.getExtras();
    // -1 when the extra is missing; it matches no case, so the work is dropped.
    int whatService = packetExtras.getInt("serviceID", -1);
    switch(whatService) {
      case 0: // start the scheduling service
        startService(new Intent(this, BWishedService.class));
        // Waits about five seconds, recomputing the remaining time each pass so an early wake-up
        // does not cut it short. This keeps the work, and the wake lock WakefulIntentService holds
        // during doWakefulWork, alive after startService returns.
        long endTime = System.currentTimeMillis() + 5*1000;
        while (System.currentTimeMillis() < endTime) {
          synchronized (this) {
            try {
              wait(endTime - System.currentTimeMillis());
            } catch (Exception e) {}
          }
        }
        break;
      case 1: // post a wish
        Bundle bundle = new Bundle();
        bundle.putString("caption", getString(R.string.HappyBirthday));
        bundle.putString("message", packetExtras.getString("msg"));
        wishedName = packetExtras.getString("name");
        int origday = packetExtras.getInt("origday");

        // Offline: mark a post as pending and return without posting, recording or notifying.
        if(!Utility.isOnline(this)) {
          SharedPreferences pendingServices = this.getSharedPreferences("pendingservices", MODE_PRIVATE);
          SharedPreferences.Editor editPreference = pendingServices.edit();
          editPreference.putBoolean("pendingpost", true);
          editPreference.commit();
          return;
        }

        try {
          // Posts the caption and message to the "<uid>/feed" path with the POST method.
          lastResponse = Utility.facebookSession.request(packetExtras.getString("uid") + "/feed", bundle, "POST");
          // A null response, or any response whose text contains "error", counts as a failure.
          // Only a success or an IOException records a past post.
          if(lastResponse == null || lastResponse.indexOf("error") != -1) {
            showWishNotification(false);
          } else {
	          showWishNotification(true);
            Utility.recordPastPost(this, Long.parseLong(packetExtras.getString("uid")), wishedName, bundle.getString("message"), true);
          }
        } catch(IOException e) {
          Utility.recordPastPost(this, Long.parseLong(packetExtras.getString("uid")), wishedName, bundle.getString("message"), false);
          showWishNotification(false);
        }
        break;
      case 2: // serve pending posts
        processPendingPosts();
        break;
      case 3: // refresh posts
          Intent i = new Intent(this, RefreshService.class);
          // Passes all of this work's extras on to RefreshService, then waits the same five
          // seconds as case 0.
          i.putExtras(intent.getExtras());
          startService(i);
          long endTimeMs = System.currentTimeMillis() + 5*1000;
          while (System.currentTimeMillis() < endTimeMs) {
            synchronized (this) {
              try {
                wait(endTimeMs - System.currentTimeMillis());
              } catch (Exception e) {}
            }
          }
        break;
      case 4: // reload pending posts
        Utility.loadPendingPosts(true, this);
        break;
    }
  }

  private void processPendingPosts() {
    // Offline, or with neither flag set, nothing changes, and the flags stay for a later run.
    if(!Utility.isOnline(this)) return;
    
    SharedPreferences pendingServices = this.getSharedPreferences("pendingservices", MODE_PRIVATE);
    boolean refresh = pendingServices.getBoolean("pendingrefresh", false);
    boolean post = pendingServices.getBoolean("pendingpost", false);
    
    if(!(refresh | post)) return;

    SharedPreferences.Editor editPreference = pendingServices.edit();

    if(post) {
      if(Utility.pendingDb == null)
        Utility.initDatabases(getApplicationContext());

      // Selects pending rows whose scheduled time has already passed, oldest first.
      Cursor pendingPosts = Utility.pendingDb.query("pendingpoststable", new String[] {"uid", "name", "day", "message", "timeinms", "requestID"}, "timeinms" + "<=" + Long.toString(System.currentTimeMillis()), null, null, null, "timeinms");
      if(pendingPosts.moveToFirst()) {
        ArrayList<PendingPostData> postsToServe = new ArrayList<PendingPostData>(pendingPosts.getCount());
        do {
          postsToServe.add(new PendingPostData(pendingPosts.getLong(0), pendingPosts.getString(1), pendingPosts.getInt(2), pendingPosts.getString(3), pendingPosts.getLong(4), pendingPosts.getInt(5)));
        } while(pendingPosts.moveToNext());
        
        Calendar cal = Calendar.getInstance();
        int curMonth = cal.get(Calendar.MONTH);
        int curDay = cal.get(Calendar.DAY_OF_MONTH);
        cal.add(Calendar.DATE, 1);
        // Only day of month is compared below, not month.
        int nextDay = cal.get(Calendar.DAY_OF_MONTH);
        
        ArrayList<PendingPostData> failedPostList = new ArrayList<PendingPostData>();
        ArrayList<PendingPostData> successPostList = new ArrayList<PendingPostData>();
        
        try {
          Utility.pendingDb.beginTransaction();
        
          for(Iterator<PendingPostData> iterator = postsToServe.iterator(); iterator.hasNext();) {
            PendingPostData failedPending = iterator.next();
            // A post whose day is neither today nor tomorrow is deleted and counted as failed; the
            // rest are rescheduled. On the 15th, a post for day 14 fails, while day 15 or 16 is
            // kept.
            if(curDay != failedPending.day && nextDay != failedPending.day) {
              Utility.deletePendingPost(failedPending.uid);
              failedPostList.add(failedPending);
            } else {
              successPostList.add(failedPending);
            }
          }
          Utility.pendingDb.setTransactionSuccessful();
        } catch(Exception e) {
        } finally {
          // endTransaction in finally closes the transaction even if the loop throws; such an
          // exception is swallowed.
          Utility.pendingDb.endTransaction();
        }
        
        Utility.scheduleAlarms(successPostList, this);
        int failedPostCount = failedPostList.size();
        if(failedPostCount > 0) {
          NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
          Notification userNotification = new Notification(R.drawable.notif_icon, getString(R.string.SomeContactsCouldNotBeWished), System.currentTimeMillis());
          String message = Integer.toString(failedPostCount) + getString(R.string.couldnotbewished);
          userNotification.flags |= Notification.FLAG_AUTO_CANCEL;
          Intent intentToLaunch = new Intent(this, PostsActivity.class);
          PendingIntent launchIntent = PendingIntent.getActivity(this, 0, intentToLaunch, 0);
          userNotification.setLatestEventInfo(this, "BWished", message, launchIntent);
          // Notification ID 100 is separate from the ID used for single-wish notifications, so the
          // two do not replace each other.
          manager.notify(100, userNotification);
          
          Utility.savePastPosts(failedPostList);
        }
        // The pendingpost flag is cleared only when overdue rows were found; with none it stays
        // set.
        editPreference.putBoolean("pendingpost", false);
      }
      pendingPosts.close();
    }

    if(refresh) {
      editPreference.putBoolean("pendingrefresh", false);
      // The refresh is queued again as serviceID 3 work instead of running here.
      Intent i = new Intent(getApplicationContext(), FBPostWIService.class);
      i.putExtra("serviceID", 3);
      WakefulIntentService.sendWakefulWork(getApplicationContext(), i);
    }

    // One commit writes both flag changes.
    editPreference.commit();
  }

  /**
   * Relies on wishedName, which the posting case sets before calling this.
   */
  private void showWishNotification(boolean successful) {
    final int UNIQUE_ID = 3456;
    Context context = getApplicationContext();

    Intent newIntent = new Intent();
    newIntent.setAction("com.jalrerex.bwished.intent.action.NEWPOST");
    newIntent.addCategory(Intent.CATEGORY_DEFAULT);
    // Broadcast first, so receivers hear of the attempt whether or not the post worked.
    this.sendBroadcast(newIntent);

    NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    String notifMessage;
    String notifTicker;
    String notifTitle;
    Notification userNotification;
    Intent intentToLaunch;

    if(successful) {
      intentToLaunch = new Intent(context, PostsActivity.class);
      userNotification = new Notification(R.drawable.notif_icon, wishedName + " " + getString(R.string.wasjustBWished), System.currentTimeMillis());
      notifTitle = getString(R.string.app_name);
      notifMessage = wishedName + " " + getString(R.string.wasjustBWished);
    } else {
      intentToLaunch = new Intent(context, PostsActivity.class);
      userNotification = new Notification(R.drawable.notif_icon, wishedName + " " + getString(R.string.couldnotbewished), System.currentTimeMillis());
      notifTitle = getString(R.string.app_name);
      notifMessage = wishedName + " " + getString(R.string.couldnotbewishedwithreason);
    }

    userNotification.flags |= Notification.FLAG_AUTO_CANCEL;
    // The fixed UNIQUE_ID serves as both request code and notification ID, so each wish
    // notification replaces the previous one instead of stacking.
    PendingIntent launchIntent = PendingIntent.getActivity(context, UNIQUE_ID, intentToLaunch, 0);
    userNotification.setLatestEventInfo(context, notifTitle, notifMessage, launchIntent);
    manager.notify(UNIQUE_ID, userNotification);
  }
}
