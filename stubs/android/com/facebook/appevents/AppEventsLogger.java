// Stand-in for Facebook's AppEventsLogger (app-usage events sent to Facebook's servers, not reachable here):
// activateApp/deactivateApp(Context) as BaseFragmentActivity calls them. Nothing is sent.
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {

	public static void activateApp(Context context) {
	}

	public static void deactivateApp(Context context) {
	}
}
