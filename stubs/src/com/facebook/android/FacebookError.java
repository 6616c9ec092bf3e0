// Stand-in for Facebook SDK 3.x com.facebook.android.FacebookError.
package com.facebook.android;

public class FacebookError extends RuntimeException {
}
