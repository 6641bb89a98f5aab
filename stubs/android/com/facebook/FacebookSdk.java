// Stand-in for Facebook's SDK entry point (Facebook's sign-in and sharing service needs Facebook's servers, so the SDK
// is not used): sdkInitialize(Context) as Application calls it. Nothing to set up here.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

	public static synchronized void sdkInitialize(Context applicationContext) {
	}
}
