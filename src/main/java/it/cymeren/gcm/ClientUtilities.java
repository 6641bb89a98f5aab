/*
 * Caches a GCM registration id in a private preferences file and decides when it must be renewed.
 * getRegistrationId returns the stored id only while the saved versionCode, a one-week expiry and
 * the stored village push token still match the current state, and returns an empty string
 * otherwise. registerBackground then registers with GoogleCloudMessaging off the main thread and
 * stores the new id through setRegistrationId, which first moves the previous id to the old-id
 * key. It calls RESTApi.updatePushId only when the id or the token has changed.
 */
package it.cymeren.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import it.cymeren.api.RESTApi;
import it.cymeren.omniaapp.R;
import it.cymeren.utility.Application;
import it.cymeren.utility.Log;
import it.cymeren.utility.SharedManager;
import it.cymeren.utility.Utility;

import java.io.IOException;
import java.sql.Timestamp;

public class ClientUtilities {

	private static final String tag = "ClientUtilities";
	
	public static final String PROPERTY_OLD_REG_ID = "old_registration_id";
	
	public static final String PROPERTY_REG_ID = "registration_id";
	private static final String PROPERTY_APP_VERSION = "appVersion";
	private static final String PROPERTY_ON_SERVER_EXPIRATION_TIME = "onServerExpirationTimeMs";

	static String SENDER_ID = "YOUR_GCM_SENDER_ID";

	static final String TAG = "GCMSocialVillage";


	public static final String EXTRA_MESSAGE = "message";

	/**
	 * Seven days in milliseconds: 1000 * 3600 * 24 * 7 = 604,800,000, which fits in int arithmetic
	 * before widening to long.
	 */
	public static final long REGISTRATION_EXPIRY_TIME_MS = 1000 * 3600 * 24 * 7;

	public static String getRegistrationId(Context context) {
		
		final SharedPreferences prefs = getGCMPreferences(context);
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		// A missing entry reads as empty and ends the check before the version, expiry and token
		// tests.
		if (registrationId.length() == 0) {
			Log.v(tag, "Registration not found.");
			return "";
		}
		// Integer.MIN_VALUE as default keeps a missing entry from matching the versionCode
		// returned by getAppVersion.
		int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION,
				Integer.MIN_VALUE);
		int currentVersion = getAppVersion(context);
		
		SharedManager sm = SharedManager._instance(Application.getApplication().getString(R.string.file_preferenze));
        String tokenTmpRegisteredPush = sm.get(String.class, Application.getApplication().getString(R.string.push_village_token), "");
        
        Log.d(tag,"[getRegistrationId] Checking village tokens...");
        Log.d(tag,"[getRegistrationId] Token registered for Push: " + (tokenTmpRegisteredPush.length() == 0 ? "<empty>" : "<hidden>"));
        Log.d(tag,"[getRegistrationId] Token App: " + (Utility.getAccessToken(context) == null ? "<none>" : "<hidden>"));
        
        // The registration counts as stale when the token saved for push differs from the current
        // access token; a null access token never equals the stored string, so it also counts as
        // changed.
        boolean changedTokenReg = tokenTmpRegisteredPush.equals(Utility.getAccessToken(Application.getApplication()))?false:true;
        
		// Any of the three conditions yields an empty string, which UpdatePushIDAsyncTask treats
		// as a request to register again.
		if (registeredVersion != currentVersion || isRegistrationExpired(context) || changedTokenReg) {
			Log.v(tag, "App version changed or registration expired or village token changed.");
			return "";
		}
		
		return registrationId;
	}

	public static SharedPreferences getGCMPreferences(Context context) {
		return context.getSharedPreferences(
				context.getString(R.string.file_preferenze_gcm), Context.MODE_PRIVATE);
	}

	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// Rethrown unchecked so getRegistrationId and setRegistrationId need not declare it.
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	public static boolean isRegistrationExpired(Context context) {
		final SharedPreferences prefs = getGCMPreferences(context);
		long expirationTime =
		prefs.getLong(PROPERTY_ON_SERVER_EXPIRATION_TIME, -1);
		return System.currentTimeMillis() > expirationTime;
	}

	@SuppressWarnings("unused")
	public static void registerBackground(final Context mContext) {
		new AsyncTask<String, String, String>() {
			@Override
			protected String doInBackground(String... params) {
				String msg = "";
				GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(mContext);

				try {
					// register blocks on the network, hence doInBackground; an IOException skips
					// both storing the id and the server update.
					String regid = gcm.register(SENDER_ID);


					// Must run before the old id is read: setRegistrationId copies the previously
					// stored id into PROPERTY_OLD_REG_ID, so oldGCMid is the id from the prior
					// registration.
					ClientUtilities.setRegistrationId(mContext, regid);
					
					String oldGCMid = ClientUtilities.getGCMPreferences(mContext).getString(ClientUtilities.PROPERTY_OLD_REG_ID, "");
					Log.d(tag,"[registerBackground] " + tag + " -> Nuovo ID: " + regid);
					Log.d(tag,"[registerBackground] " + tag + " -> Vecchio ID: " + oldGCMid);
					
					SharedManager sm = SharedManager._instance(Application.getApplication().getString(R.string.file_preferenze));
			        String tokenTmpRegisteredPush = sm.get(String.class, Application.getApplication().getString(R.string.push_village_token), "");
			        
			        boolean changedTokenReg = tokenTmpRegisteredPush.equals(Utility.getAccessToken(Application.getApplication()))?false:true;
			        
					// Re-registering with an unchanged id and a matching token sends nothing to
					// the server.
					if (!regid.equals(oldGCMid) || changedTokenReg) {
						Log.d(tag,"[registerBackground] ID cambiato o Token Cambiato, faccio update!!");
						RESTApi.updatePushId(regid);
					}
				} catch (IOException ex) {
					Log.e(tag,"[registerBackground] Registrazione push non riuscita: " + ex.getMessage());
				}
				return msg;
			}

			@Override
			protected void onPostExecute(String msg) {
			}
		}.execute(null, null, null);
	}

	private static void setRegistrationId(Context context, String regId) {
		final SharedPreferences prefs = getGCMPreferences(context);
		
		String regOldID = prefs.getString(PROPERTY_REG_ID, "");
		
		int appVersion = getAppVersion(context);
		Log.v(TAG, "[setRegistrationId] Saving regId on app version " + appVersion);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_OLD_REG_ID, regOldID);
		editor.putString(PROPERTY_REG_ID, regId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		// isRegistrationExpired compares the current time against this stamp, one week ahead.
		long expirationTime = System.currentTimeMillis()
				+ REGISTRATION_EXPIRY_TIME_MS;

		Log.v(TAG, "[setRegistrationId] Setting registration expiry time to "
				+ new Timestamp(expirationTime));
		editor.putLong(PROPERTY_ON_SERVER_EXPIRATION_TIME, expirationTime);
		// commit writes synchronously, which is acceptable here because registerBackground calls
		// this on its background thread.
		editor.commit();
	}

}
