// Stand-in for Facebook's ShareDialog (posting to Facebook needs Facebook's servers, not reachable here):
// static show(Activity, ShareContent) as the sharing adapters call it. It keeps the last content shown in lastShown.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.ShareContent;

public final class ShareDialog {

	/** The content of the last show(...), null if none. */
	public static volatile ShareContent lastShown;

	public static void show(Activity activity, ShareContent shareContent) {
		lastShown = shareContent;
	}
}
