// Stand-in for Tapstream com.tapstream.sdk.Tapstream.
package com.tapstream.sdk;

import android.app.Application;

public class Tapstream {
	/**
	 * Starts nothing and ignores every argument.
	 */
	public static void create(Application app, String accountName, String developerSecret, Config config) {
	}
}
