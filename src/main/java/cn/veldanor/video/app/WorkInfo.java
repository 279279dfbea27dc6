/*
 * Keeps app-wide state in statics that other classes read: the application context, set once in
 * onCreate, and the server address, which changes only through setServer. getMetrics and
 * getDefaultCoverBitmap go through the context, so they work only after onCreate has run.
 */
package cn.veldanor.video.app;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import cn.veldanor.video.R;

/**
 * The application: holds the context, the screen metrics, the shared default cover and the
 * address of the video server.
 */
public class WorkInfo extends Application {
	private static Context context;
	private static Bitmap defaultCoverBitmap;
	/** The video server's address; the start and the tests point it at the server they run. */
	private static String server = "http://localhost:8080";

	@Override
	public void onCreate() {
		super.onCreate();
		// Stored for static callers such as toasts and the database helper, which have no context
		// of their own.
		context = this;
	}

	public static Context getContext() {
		return context;
	}

	public static DisplayMetrics getMetrics() {
		return context.getResources().getDisplayMetrics();
	}

	/** One Bitmap for every row, so callers tell it from a loaded thumbnail by identity. */
	public static synchronized Bitmap getDefaultCoverBitmap() {
		// Decoded on the first call only; synchronized so two threads can't each decode and hand
		// out different Bitmaps.
		if (defaultCoverBitmap == null) {
			defaultCoverBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_cover);
		}
		return defaultCoverBitmap;
	}

	public static String getServer() {
		return server;
	}

	public static void setServer(String server) {
		WorkInfo.server = server;
	}
}
