// Stand-in for Pushwoosh com.arellomobile.android.push.PushManager: registering answers with a made-up id.
package com.arellomobile.android.push;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class PushManager {
	private final Context context;

	private PushManager(Context context) {
		this.context = context.getApplicationContext();
	}

	public static PushManager getInstance(Context context) {
		return new PushManager(context);
	}

	public void onStartup(Context context) throws Exception {
	}

	/**
	 * Only broadcasts a random UUID as the registration id, at once, without contacting any push
	 * service.
	 */
	public void registerForPushNotifications() {
		Intent intent = new Intent(context.getPackageName() + ".com.arellomobile.android.push.REGISTER_BROAD_CAST_ACTION");
		intent.putExtra("REGISTER_EVENT", UUID.randomUUID().toString());
		context.sendBroadcast(intent);
	}
}
