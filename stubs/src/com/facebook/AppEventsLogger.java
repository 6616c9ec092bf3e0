// Stand-in for Facebook SDK 3.x com.facebook.AppEventsLogger.
package com.facebook;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {
	/**
	 * Only logs, whereas Facebook's version reports an app activation event.
	 */
	public static void activateApp(Context context, String applicationId) {
		Log.d("AppEventsLogger", "activateApp " + applicationId);
	}
}
