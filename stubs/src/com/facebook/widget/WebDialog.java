// Stand-in for Facebook SDK 3.x com.facebook.widget.WebDialog: a plain dialog with the feed's name and description.
package com.facebook.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;

public class WebDialog extends AlertDialog {
	WebDialog(Context context, Bundle params) {
		super(context);
		setTitle(params.getString("name"));
		setMessage(params.getString("description"));
	}

	public static class FeedDialogBuilder {
		private final Context context;
		private final Bundle params;

		public FeedDialogBuilder(Context context, String applicationId, Bundle params) {
			this.context = context;
			this.params = params;
		}

		public WebDialog build() {
			return new WebDialog(context, params);
		}
	}
}
