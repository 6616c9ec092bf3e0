/*
 * The Application subclass builds one analytics tracker per TrackerName on first request, using
 * the ga_tracking_id string, and caches it in a map. The getter is synchronized, so two threads
 * asking at once still get one tracker.
 */
package com.quiz.custom;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.mellevel.quiz.R;

import java.util.HashMap;

public class QuizTracker extends Application {

	public enum TrackerName {
		APP_TRACKER
	}

	HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	public synchronized Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			mTrackers.put(trackerId, analytics.newTracker(getString(R.string.ga_tracking_id)));
		}
		return mTrackers.get(trackerId);
	}
}
