// Stand-in for Fabric (crash-reporting platform, not served by any registry here): only Fabric.with(Context, Kit...),
// as Application and LoginFragmentActivity call it. There is no crash-reporting service to start here.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

	public static Fabric with(Context context, Kit... kits) {
		return new Fabric();
	}
}
