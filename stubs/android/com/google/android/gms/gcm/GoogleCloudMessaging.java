// Stand-in for Google Cloud Messaging (push service of Google Play services, not served here): getInstance(Context),
// register(String...) and getMessageType(Intent), as gcm/ClientUtilities and gcm/OmniaAppBroadcastReceiver call them.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

	/** Type of a plain push message. */
	public static final String MESSAGE_TYPE_MESSAGE = "gcm";

	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context;
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context);
	}

	/** Registration id for this app and these senders; fails as the real call does when no sender id is given. */
	public String register(String... senderIds) throws IOException {
		if (senderIds == null || senderIds.length == 0) throw new IOException("MISSING_SENDER");
		StringBuilder key = new StringBuilder(context.getPackageName());
		for (String senderId : senderIds) {
			if (senderId == null || senderId.length() == 0) throw new IOException("MISSING_SENDER");
			key.append(':').append(senderId);
		}
		return UUID.nameUUIDFromBytes(key.toString().getBytes("UTF-8")).toString();
	}

	/** Type of a received push intent: the one its "message_type" extra names, else a plain message. */
	public String getMessageType(Intent intent) {
		String type = intent.getStringExtra("message_type");
		return type != null ? type : MESSAGE_TYPE_MESSAGE;
	}
}
