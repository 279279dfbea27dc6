/*
 * Thin wrappers over android.util.Log that use the tag "video" unless the caller gives one.
 */
package cn.veldanor.video.logger;

import android.util.Log;

public class Logger {
	private static final String TAG = "video";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void i(String msg) {
		Log.i(TAG, msg);
	}
}
