/*
 * Uses two maps shared across threads: finished bitmaps by id, and ids whose load is under way. A
 * fixed pool of two threads does the downloads, so further loads wait in its queue.
 */
package cn.veldanor.video.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import cn.veldanor.video.app.WorkInfo;
import cn.veldanor.video.logger.Logger;

/**
 * Thumbnails by video id. The first ask starts the load in the background and gets the default
 * cover; once loaded, the thumbnail is kept and returned. A failed load is tried again at the
 * next ask.
 */
public class BitmapLoaderUtil {
	private static final Map<String, Bitmap> bitmaps = new ConcurrentHashMap<String, Bitmap>();
	private static final Map<String, String> loading = new ConcurrentHashMap<String, String>();
	private static final ExecutorService executor = Executors.newFixedThreadPool(2);

	public static Bitmap getBitmap(final String id, final String url) {
		Bitmap bitmap = bitmaps.get(id);
		if (bitmap != null) {
			return bitmap;
		}
		// put returns the earlier url when a load for this id is already under way, so each id has
		// at most one load queued.
		if (loading.put(id, url) == null) {
			executor.execute(new Runnable() {
				@Override
				public void run() {
					try (InputStream in = new URL(url).openStream()) {
						Bitmap loaded = BitmapFactory.decodeStream(in);
						// decodeStream gives null for data it can't decode; nothing is stored
						// then, so the next ask tries again.
						if (loaded != null) {
							bitmaps.put(id, loaded);
						}
					} catch (Exception e) {
						Logger.d("thumbnail " + url + " failed: " + e);
					}
					// Removed only after the bitmap is stored, so a caller can't find an id that
					// is neither loaded nor loading and start a second download.
					loading.remove(id);
				}
			});
		}
		// Returned while the load runs and after it fails.
		return WorkInfo.getDefaultCoverBitmap();
	}
}
