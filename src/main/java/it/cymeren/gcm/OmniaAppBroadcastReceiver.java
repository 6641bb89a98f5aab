/*
 * Receives Google Cloud Messaging push broadcasts and, unless the message type is send_error,
 * turns the intent extras into a system notification that opens DettaglioAttivitaFragmentActivity
 * with the "extra" value passed as "eid". onReceive stores its context in the static ctx before
 * calling sendNotification, which uses ctx for the notification service, the target intent and the
 * builder, so the two must run in that order. Any exception is printed, and the broadcast result
 * is then set to RESULT_OK.
 */
package it.cymeren.gcm;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import it.cymeren.omniaapp.DettaglioAttivitaFragmentActivity;
import it.cymeren.omniaapp.R;
import it.cymeren.utility.Log;

public class OmniaAppBroadcastReceiver extends BroadcastReceiver {

	private static final String TAG = OmniaAppBroadcastReceiver.class.getName();
	
	private NotificationManager mNotificationManager;
	
	/**
	 * Static, so it is shared by every receiver instance and overwritten on each onReceive.
	 */
	private static Context ctx;
	
	/**
	 * A fixed id makes each new push replace the previous notification instead of adding another.
	 */
	private int NOTIFICATION_ID = 81522;

	private String tipoPush;

	
	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG,"Ho ricevuto un messaggio PUSH");
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
		ctx = context;
		String messageType = gcm.getMessageType(intent);
		try {			
			Log.d(TAG, "Tipo messaggio: " + intent.getStringExtra("collapse_key"));
			Log.d(TAG, "Intent : " + intent.getExtras().toString());
			tipoPush = intent.getStringExtra("collapse_key");
			
			Log.d(TAG,"Messaggio push: " + intent.getExtras().toString());
			
			

			// Any message type other than send_error, including null, leads to a notification.
			if (!("send_error".equals(messageType))) {
				sendNotification(context, intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs after the try block, so the result is RESULT_OK even when building the notification
		// threw.
		setResultCode(Activity.RESULT_OK);
	}
	
	private void sendNotification(Context mContext, Intent intent) {
		// The extras map crosswise: tickerText becomes the body text and message becomes the
		// title.
		String message = intent.getStringExtra("tickerText");
		String title = intent.getStringExtra("message");
		String eid = intent.getStringExtra("extra");
		mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent intentToStart = new Intent(ctx, DettaglioAttivitaFragmentActivity.class);
		intentToStart.putExtra("eid", eid);
		// NEW_TASK is required to start an activity from a receiver context, and CLEAR_TASK makes
		// the detail screen the only activity in that task.
		intentToStart.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);	
		// With request code 0 and FLAG_UPDATE_CURRENT, one pending intent is reused and its eid
		// replaced by the latest push.
		PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, intentToStart, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ctx)
									.setSmallIcon(R.drawable.ic_launcher)
									.setContentTitle(title)
									.setContentText(message)
									.setAutoCancel(true);
		mBuilder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
		mBuilder.setContentIntent(contentIntent);		
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}
	
	
}
