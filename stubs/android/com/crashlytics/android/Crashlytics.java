// Stand-in for Crashlytics (crash reporting, not served by any registry here): the Kit given to Fabric.with and
// Crashlytics.log(String) as it.cymeren.utility.Log calls it; the lines go to android.util.Log.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

	public static void log(String msg) {
		android.util.Log.v("Crashlytics", msg);
	}
}
