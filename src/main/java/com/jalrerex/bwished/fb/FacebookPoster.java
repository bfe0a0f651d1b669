package com.jalrerex.bwished.fb;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.BaseAdapter;

import com.jalrerex.bwished.Utility;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Cache of the friends' pictures. A picture it lacks is fetched off the UI thread, and the bound
 * adapter is refreshed when it arrives.
 */
public final class FacebookPoster {
	private final HashMap<String, Bitmap> pictures = new HashMap<String, Bitmap>();
	private final HashSet<String> fetching = new HashSet<String>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private BaseAdapter adapter;

	public void bindAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
	}

	/** The cached picture of uid, or null while the one at url is being fetched. */
	public synchronized Bitmap getImage(final String uid, final String url) {
		Bitmap picture = pictures.get(uid);
		if (picture == null && url != null && fetching.add(uid)) {
			new Thread() {
				@Override
				public void run() {
					Bitmap fetched = Utility.downloadBitmap(url);
					synchronized (FacebookPoster.this) {
						fetching.remove(uid);
						if (fetched != null)
							pictures.put(uid, fetched);
					}
					if (fetched != null)
						mainHandler.post(new Runnable() {
							public void run() {
								if (adapter != null)
									adapter.notifyDataSetChanged();
							}
						});
				}
			}.start();
		}
		return picture;
	}
}
