// Stand-in for Google Analytics (Google Play services, not served here): getInstance(Context) and newTracker(int),
// as Application.getTracker calls them. No hits are sent anywhere.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

	private static GoogleAnalytics instance;

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) instance = new GoogleAnalytics();
		return instance;
	}

	/**
	 * configResId is ignored, unlike Google's, which reads tracker settings from it.
	 */
	public Tracker newTracker(int configResId) {
		return new Tracker();
	}
}
