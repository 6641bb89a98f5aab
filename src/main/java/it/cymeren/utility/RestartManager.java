package it.cymeren.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import it.cymeren.omniaapp.LoginFragmentActivity;

/**
 * Classe che gestisce il riavvio dell'applicazione
 * 
 *
 */
public class RestartManager {

	/** Stringa identificativa di questa classe. */
	private static final String tag = "RestartManager";
	
	/**
	 * Metodo che riavvia l'applicazione se savedInstanceState non è null
	 * 
	 * @param mContext
	 * @param savedInstanceState
	 */
	public static void restartApplication(Context mContext, Bundle savedInstanceState) {
		if (savedInstanceState != null) {	
			// Nuovo main activity									
			Intent reLaunchMain = new Intent(mContext, LoginFragmentActivity.class);
			reLaunchMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			reLaunchMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(reLaunchMain);
			System.exit(-1);
			// Chiudo l'activity corrente
			((Activity)mContext).finish();
		} else {
			Log.d(tag, "[restartApplication] savedInstanceState null!");
		}
	}

	/**
	 * Metodo che riavvia l'applicazione
	 * 
	 * @param mContext
	 */
	public static void restartApplication(Context mContext){
		// Nuovo main activity									
		Intent reLaunchMain = new Intent(mContext, LoginFragmentActivity.class);
		reLaunchMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		reLaunchMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(reLaunchMain);
		System.exit(-1);
		// Chiudo la vecchia activity
		((Activity)mContext).finish();
	}
	
}
