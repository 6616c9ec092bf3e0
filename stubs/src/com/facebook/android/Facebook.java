// Stand-in for Facebook SDK 3.x com.facebook.android.Facebook: authorize grants a token made on the spot.
package com.facebook.android;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.Session;

import java.util.UUID;

public class Facebook {
	private static final long EXPIRES_IN = 60L * 24 * 3600 * 1000;
	private String accessToken;
	private long accessExpires;

	public Facebook(String appId) {
	}

	/**
	 * Never shows a login: it sets a random token that expires in 60 days and calls onComplete at
	 * once, where the SDK asks the user first.
	 */
	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		setAccessToken(UUID.randomUUID().toString());
		setAccessExpires(System.currentTimeMillis() + EXPIRES_IN);
		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		values.putString("expires_in", String.valueOf(EXPIRES_IN / 1000));
		listener.onComplete(values);
	}

	public boolean isSessionValid() {
		return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	public Session getSession() {
		return new Session(accessToken);
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public void setAccessExpires(long time) {
		accessExpires = time;
	}

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}
}
