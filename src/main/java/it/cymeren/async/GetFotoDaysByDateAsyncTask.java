/*
 * Requests data for a date through RESTApi.getFotoDaysByDate off the main thread, using four
 * positional string arguments, and reports the result to an AsyncNotification listener.
 * doInBackground signals onTaskStarted, logs the arguments and makes the call. onPostExecute
 * always calls onTaskEnded first. For a response without an entity, it shows a OneButtonDialog
 * with the error. The dialog is skipped when the same message is already displayed, or when the
 * activity is finishing or in background without focus.
 */
package it.cymeren.async;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import it.cymeren.api.RESTApi;
import it.cymeren.dialog.OneButtonDialog;
import it.cymeren.omniaapp.BaseFragmentActivity;
import it.cymeren.omniaapp.R;
import it.cymeren.omniaapp.model.HttpServerResponse;
import it.cymeren.utility.Application;
import it.cymeren.utility.Costanti;
import it.cymeren.utility.Log;

public class GetFotoDaysByDateAsyncTask extends AsyncTask<String, Integer, HttpServerResponse> {

	private static final String tag = GetFotoDaysByDateAsyncTask.class.getName();

	private AsyncNotification asyncNotification;
	private Context mContext;


	/**
	 * Costruttore default. Gestisce gli errori con pulsante negativo default.
	 * 
	 * @param mContext
	 * @param asyncNotification
	 */
	public GetFotoDaysByDateAsyncTask(Context mContext, AsyncNotification asyncNotification) {
		super();

		this.asyncNotification = asyncNotification;
		this.mContext = mContext;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected HttpServerResponse doInBackground(String... params) {		
		// Called on the worker thread rather than the UI thread.
		asyncNotification.onTaskStarted();

		// Exactly positions 0 to 3 are read, so fewer than four arguments throws
		// ArrayIndexOutOfBoundsException. Unlike the empty-string filtering elsewhere, null or
		// empty values are passed through unchanged.
		String d = params[0];
		String t = params[1];
		String first = params[2];
		String num = params[3];


		Log.d(tag,"[doInBackground] d: " + d);
		Log.d(tag,"[doInBackground] t: " + t);
		Log.d(tag,"[doInBackground] first: " + first);
		Log.d(tag,"[doInBackground] num: " + num);

		// Arguments go to the API in the same order they were received.
		HttpServerResponse response = RESTApi.getFotoDaysByDate(d, t, first, num);
		
		return response;
	}

	@Override
	protected void onPostExecute(HttpServerResponse response) {
		super.onPostExecute(response);
		// The listener hears about the result before the dialog checks, including the early return
		// for duplicates.
		asyncNotification.onTaskEnded(response);

		// A null entity signals failure; the error and code are read from this response.
		if(null == response.getEntity()) {
			String errore = response.getError();
			String codice = response.getCode();

			try {
				// The casts throw for a context that is not a FragmentActivity; the exception is
				// caught and printed, so no dialog appears.
				if(null != mContext && null != ((FragmentActivity) mContext).getSupportFragmentManager()) {
					
					// The lookup uses the tag that show registers below, so it finds a dialog from
					// an earlier failure.
					OneButtonDialog obd = (OneButtonDialog) ((FragmentActivity) mContext).getSupportFragmentManager().findFragmentByTag(OneButtonDialog.class.getName());
					if(null != obd) {
						Log.d(tag, "[onPostExecute] Dialog gia' presente, controllo il messaggio...");
						String message = obd.getMessage();
						// The same message is already visible, so no second dialog is shown.
						if(errore != null && errore.equals(message)) {							
							Log.d(tag, "[onPostExecute] Errore e messaggio del dialog mostrato sono ugali, non visualizzo!");
							return;
						}
					}

					// A null or empty error leaves the user with no dialog.
					if (null != errore && !errore.equals("")) {
						Log.d(tag, "[onPostExecute] Si e' verificato l'errore: " + errore);
						Log.d(tag, "[onPostExecute] Codice Errore: " + codice);
						
						Bundle bundle = new Bundle();
						bundle.putString("title", Application.getApplication().getString(R.string.attenzione));
						bundle.putString("message", errore);
						bundle.putString("negative", Application.getApplication().getString(R.string.chiudi));
						bundle.putSerializable("icon", Costanti.DialogLogo.LOGO_APP);

						// Only this code adds the FORCE_LOGOUT operation to the dialog arguments.
						if (null != codice && codice.equals(Costanti.CODICE_FORCE_LOGOUT)) {
							Log.d(tag, "[onPostExecute] Predispongo il dialog per un FORCE_LOGOUT");
							bundle.putSerializable("operation", Costanti.DialogOperation.FORCE_LOGOUT);
						} 

						OneButtonDialog dialog = new OneButtonDialog();
						dialog.setArguments(bundle);

						// && binds tighter than ||: skipped when finishing, or when backgrounded
						// without window focus; backgrounded with focus still shows.
						if(((BaseFragmentActivity)mContext).isFinishing() || ((BaseFragmentActivity)mContext).isAppWentToBg() && !(((BaseFragmentActivity)mContext).isWindowFocused())) {
							Log.d(tag, "[onPostExecute] Dovrei mostrare un dialog, ma la BaseActivity non e' visibile!");
						} else {
							Log.d(tag, "[onPostExecute] Posso mostrare il dialog, l'activity è visibile");
							dialog.show(((BaseFragmentActivity)mContext).getSupportFragmentManager(), OneButtonDialog.class.getName());							
						}
					}
				}
			} catch(Exception e) {
				e.printStackTrace();
			}

		}
	}
}
