// Stand-in for CommonsWare's wakeful intent service (not served from a registry): a small working
// replacement written from this app's callers.
package com.commonsware.cwac.wakeful;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

/**
 * An IntentService whose work runs under a partial wake lock: sendWakefulWork takes the lock before
 * the service is started, and it is released once doWakefulWork has returned on the worker thread.
 */
public abstract class WakefulIntentService extends IntentService {
	private static PowerManager.WakeLock lock;

	private static synchronized PowerManager.WakeLock getLock(Context context) {
		if (lock == null) {
			PowerManager manager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			lock = manager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "WakefulIntentService");
			lock.setReferenceCounted(true);
		}
		return lock;
	}

	public static void sendWakefulWork(Context context, Intent intent) {
		getLock(context.getApplicationContext()).acquire();
		context.startService(intent);
	}

	public WakefulIntentService(String name) {
		super(name);
		setIntentRedelivery(true);
	}

	protected abstract void doWakefulWork(Intent intent);

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A service started directly, not through sendWakefulWork, takes the lock here.
		PowerManager.WakeLock wakeLock = getLock(getApplicationContext());
		if (!wakeLock.isHeld() || (flags & START_FLAG_REDELIVERY) != 0)
			wakeLock.acquire();
		super.onStartCommand(intent, flags, startId);
		return START_REDELIVER_INTENT;
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		try {
			doWakefulWork(intent);
		} finally {
			PowerManager.WakeLock wakeLock = getLock(getApplicationContext());
			if (wakeLock.isHeld())
				wakeLock.release();
		}
	}
}
