/*
 * Shows and returns an untitled, indeterminate ProgressDialog; the caller keeps the returned
 * dialog to dismiss it when the work ends.
 */
package cn.veldanor.video.app.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/** A spinning progress dialog shown while the network is busy; Back cancels it. */
public class RollProgressDialog {

	public static ProgressDialog showNetDialog(Context context, String msg) {
		return ProgressDialog.show(context, null, msg, true, true);
	}
}
