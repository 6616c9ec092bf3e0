// Stand-in for Facebook SDK 3.x com.facebook.android.DialogError.
package com.facebook.android;

public class DialogError extends Throwable {
}
