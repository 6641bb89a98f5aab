/*
 * Mirrors Android logging calls: each static method writes the message to the system log at its
 * own level and also to the Crashlytics log.
 */
package it.cymeren.utility;

import com.crashlytics.android.Crashlytics;

/**
 * Classe Informatore di Log Personalizzata per Crashlytics.
 * 
 *
 */
public class Log {

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
		// Crashlytics receives only the message text, without the tag or level.
		Crashlytics.log(msg);
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
		Crashlytics.log(msg);
	}

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, msg);
		Crashlytics.log(msg);
	}

	public static void v(String tag, String msg) {
		android.util.Log.v(tag, msg);
		Crashlytics.log(msg);
	}
	
}
