/*
 * Timeout for a refresh: if RefreshService.finished is still false when it runs, it schedules a
 * refresh two hours out, releases the wake lock and stops that start.
 */
package com.jalrerex.bwished;

final class RefreshStopTask implements Runnable
{
	private RefreshService service;
	RefreshStopTask(RefreshService service, int id)
	{
		this.service = service;
		startId = id;
	}
	
	private final int startId;
	public final void run()
	{
		if (service.finished == false)
		{
			service.scheduleRefresh(1000*60*60*2); //refresh in two hours' time
			if (service.wakeLock.isHeld())
				service.wakeLock.release();
			service.stopSelf(startId);
		}
	}	
}
