/*
 * Background task that starts a new GCM registration only when ClientUtilities.getRegistrationId
 * reports no valid id, and otherwise just logs that the id is unchanged.
 */
package it.cymeren.gcm;

import android.content.Context;
import android.os.AsyncTask;

import it.cymeren.utility.Log;

public class UpdatePushIDAsyncTask extends AsyncTask<String, String, Integer> {

	private Context mContext;
	
	private static final String tag = "UpdatePushIDAsyncTask";

	public UpdatePushIDAsyncTask(Context mContext) {
		this.mContext = mContext;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Integer doInBackground(final String... params) {
		
		String regID = ClientUtilities.getRegistrationId(mContext);
		
		if (regID.length() == 0) {
			Log.d(tag,"[doInBackground] ID cambiato faccio registerBackground");
			ClientUtilities.registerBackground(mContext);
		
		} else {
			Log.d(tag,"[doInBackground] ID non cambiato");
		}
		
		// Always 0, so onPostExecute always logs success; registerBackground runs its own task and
		// its outcome is not reflected here.
		return 0;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		switch (result) {
		case 0:
			Log.d(tag,"[onPostExecute] L'operazione di refresh PushID è terminata correttamente!");
			break;
		default:
			break;
		}
	}

}
