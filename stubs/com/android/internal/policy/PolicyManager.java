// A stand-in for the platform's internal PolicyManager, which Android dropped after API 22:
// MiniPlayerPathChoose asks it for a new window by reflection. It hands back the platform's own
// PhoneWindow.
package com.android.internal.policy;

import android.content.Context;
import android.view.Window;

public class PolicyManager {

	public static Window makeNewWindow(Context context) {
		return new PhoneWindow(context);
	}
}
