/*
 * Performs a login request in the background with a username and password and hands the response
 * to an AsyncNotification. On the UI thread the callback is told first. Then, if the response has
 * no entity and a non-empty error text, a OneButtonDialog titled with the warning string is shown,
 * marked for forced logout when the error code matches CODICE_FORCE_LOGOUT. A dialog with the same
 * message is not shown twice.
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

public class LoginAsyncTask extends AsyncTask<String, Integer, HttpServerResponse> {
	
	private static final String tag = LoginAsyncTask.class.getName();
	
	private AsyncNotification asyncNotification;
	
	private Context mContext;
	
	public LoginAsyncTask(Context context, AsyncNotification asyncNotification) {
		this.asyncNotification = asyncNotification;
		this.mContext = context;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	@Override
	protected HttpServerResponse doInBackground(String... params) {
		asyncNotification.onTaskStarted();
		
		// The task must be executed with at least two arguments, username then password; fewer
		// makes this indexing throw on the background thread.
		String username = params[0];
		String password = params[1];
		
		HttpServerResponse response = RESTApi.login_v2(username, password);
		return response;
	}
	
	@Override
	protected void onPostExecute(HttpServerResponse response) {
		super.onPostExecute(response);
		asyncNotification.onTaskEnded(response);
		
		if(response.getEntity() == null) {
			
			String errore = response.getError();
			String codice = response.getCode();
			
			try {
				//Stampo l'errore solo se e' stato compilato il messaggio di errore
				if(mContext != null && ((FragmentActivity)mContext).getSupportFragmentManager() != null) {
					//Verifico se ci sono gia' Dialog presenti col medesimo messaggio
					OneButtonDialog obd = (OneButtonDialog)((FragmentActivity)mContext).getSupportFragmentManager().findFragmentByTag(OneButtonDialog.class.getName());

					if(obd != null) {
						Log.d(tag, "[onPostExecute] Dialog gia' presente, controllo il messaggio...");
						String message = obd.getMessage();
						if(errore != null && errore.equals(message)) {
							Log.d(tag, "[onPostExecute] Errore e messaggio del dialog mostrato sono ugali, non visualizzo!");
							return;
						}
					}
					
					// A null or empty error builds no dialog, so a failure without message text
					// ends silently after the callback.
					if(errore != null && !errore.equals("")) {
						Log.d(tag, "[onPostExecute] Si e' verificato l'errore: "+errore);
						Log.d(tag, "[onPostExecute] Codice Errore: "+codice);
						//Visualizzo il Dialog solo se e' stato compilato il messaggio
						
						Bundle bundle = new Bundle();
						bundle.putString("title", Application.getApplication().getString(R.string.attenzione));
						bundle.putString("message", errore);
						bundle.putString("negative", Application.getApplication().getString(R.string.chiudi));
						bundle.putSerializable("icon", Costanti.DialogLogo.LOGO_APP);
						
						if(codice != null && codice.equals(Costanti.CODICE_FORCE_LOGOUT)) {
							Log.d(tag, "[onPostExecute] Predispongo il dialog per un FORCE_LOGOUT");
							bundle.putSerializable("operation", Costanti.DialogOperation.FORCE_LOGOUT);
						}
						
						OneButtonDialog dialog = new OneButtonDialog();
						dialog.setArguments(bundle);
						
						
						// With a finishing activity, or a backgrounded one without window focus,
						// the dialog is built but dropped; nothing shows it later.
						if (((BaseFragmentActivity) mContext).isFinishing() || ((BaseFragmentActivity) mContext).isAppWentToBg() && !((BaseFragmentActivity) mContext).isWindowFocused()) {
							Log.d(tag, "[onPostExecute] Dovrei mostrare un dialog, ma la BaseActivity non e' visibile!");
						} else {
							Log.d(tag, "[onPostExecute] Posso mostrare il dialog, l'activity è visibile");
							dialog.show(((BaseFragmentActivity)mContext).getSupportFragmentManager(), OneButtonDialog.class.getName());
						}
						
					}
				}
			} catch (Exception e) {
				// Any exception in the block, such as a ClassCastException when the context is not
				// a FragmentActivity, is printed and otherwise ignored.
				e.printStackTrace();
			}
			
			return;
		}
	}
	
}
