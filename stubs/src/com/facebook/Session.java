// Stand-in for Facebook SDK 3.x com.facebook.Session.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.Serializable;

public class Session implements Serializable {
	private static final Session activeSession = new Session(null);
	private final String token;

	public Session(String token) {
		this.token = token;
	}

	/**
	 * Always gives one shared session with a null token, whereas the SDK gives null when no
	 * session is active.
	 */
	public static Session getActiveSession() {
		return activeSession;
	}

	public static void saveSession(Session session, Bundle bundle) {
		bundle.putSerializable("com.facebook.sdk.Session.saveSessionKey", session);
	}

	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	@Override
	public String toString() {
		return "{Session token:" + token + "}";
	}
}
