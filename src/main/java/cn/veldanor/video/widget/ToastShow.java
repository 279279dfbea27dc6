/*
 * Shows toasts on the application context from WorkInfo, so any class can show one without an
 * activity; calls must come from the main thread.
 */
package cn.veldanor.video.widget;

import android.widget.Toast;

import cn.veldanor.video.app.WorkInfo;

public class ToastShow {

	public static void showMessage(String msg) {
		Toast.makeText(WorkInfo.getContext(), msg, Toast.LENGTH_SHORT).show();
	}

	/** Shows the message for the longer time, for texts that take a while to read. */
	public static void showMessageAtTime(String msg) {
		Toast.makeText(WorkInfo.getContext(), msg, Toast.LENGTH_LONG).show();
	}
}
