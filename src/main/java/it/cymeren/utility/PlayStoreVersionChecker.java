package it.cymeren.utility;

import android.content.Context;
import android.os.Bundle;

import it.cymeren.dialog.TwoButtonsDialog;
import it.cymeren.omniaapp.BaseFragmentActivity;
import it.cymeren.omniaapp.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Classe per il controllo di una nuova versione dell'applicazione sul Play 
 * Store di Android.
 * 
 *
 */
public class PlayStoreVersionChecker {

	// Tag per il LogCat
	public static final String tag = PlayStoreVersionChecker.class.getName();
	
	/**
	 * Metodo per la verifica della versione dell'applicazione sia 
	 * quella presente su Store
	 * Se c'è una nuova version availble dell'applicazione
	 * 
	 * @param mContext
	 */
	public static void checkForMarketUpdates(final Context mContext) {
		// The page is fetched on a new thread so the network call stays off the main thread. Every
		// failure ends in the outer catch and no dialog is shown.
		Thread mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String AppID = Costanti.PACKAGE_NAME;
					
					// Get HTML Source code of the App on GooglePlay:
					String Html = GetHtml(mContext.getString(R.string.store_url) + AppID);
					Log.d(tag, "[check] " + mContext.getString(R.string.store_url) + AppID);
	
					// Search Product Version
					Pattern pattern = Pattern.compile("softwareVersion\">[^<]*</d");
					Matcher matcher = pattern.matcher(Html);
					// If nothing matches, find returns false and group(0) throws
					// IllegalStateException, which the outer catch swallows, so no dialog appears.
					matcher.find();
					
					// Trovo la versione sul Play Store di Android
					String MarketVersionName = matcher.group(0).substring(matcher.group(0).indexOf(">") + 1, matcher.group(0).indexOf("<")).replace(" ", "");
					Log.d(tag, "[check] Current Version Availble: " + MarketVersionName);
					
					// Getto la porpria Version corrente
					String existingVersionName = Costanti.VERSION_NAME;
					Log.d(tag, "[check] APK Version: " + existingVersionName);
	
					if (MarketVersionName != null && !MarketVersionName.equals("")) {
						// Confronto le due version e faccio vedere il dialogo di update e versione
						if (versionCompare(MarketVersionName, existingVersionName) > 0) {
							Log.d(tag, "[check] Show Dialog...");
							// Controllo che l'activity sia ancora visibile
							if(!((BaseFragmentActivity)mContext).isAppWentToBg()){
								Log.d(tag, "[check] App is not in Bg, can show Market dialog...");
								Bundle bundle = new Bundle();
								bundle.putString("title", mContext.getResources().getString(R.string.dialog_versioning_title));
								bundle.putString("message", mContext.getResources().getString(R.string.dialog_versioning_message, existingVersionName, MarketVersionName));
								bundle.putString("positive", mContext.getResources().getString(R.string.dialog_versioning_positive));
								bundle.putString("negative", mContext.getResources().getString(R.string.dialog_versioning_negative));
								bundle.putSerializable("icon", Costanti.DialogLogo.LOGO_APP);
								bundle.putSerializable("operation", Costanti.DialogOperation.VERSIONING);
								
								final TwoButtonsDialog dialog = new TwoButtonsDialog();
								dialog.setArguments(bundle);
								// Il dialog si mostra dal thread principale; se l'activity si e' fermata nel frattempo, non si mostra
								((BaseFragmentActivity)mContext).runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// The activity can change state between the background
										// check and this call, so a failing show is only printed.
										try {
											dialog.show(((BaseFragmentActivity)mContext).getSupportFragmentManager(), TwoButtonsDialog.class.getName());
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});
							}else{
								Log.d(tag, "[check] App is in bg, not showing the dialog!");
							}
						} else {
							Log.d(tag, "[check] Version compare is not > 0 ");
						}
					} else {
						Log.d(tag, "[check] Version is null or \"\"");
					}
	
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// Start del Thread
		mThread.start();
	}

	/**
	 * Metodo per la lettura dell html da una stringa
	 * 
	 * @param url
	 * @return
	 */
	private static String GetHtml(String url) {
		// Lines are joined without separators. On any error the text read so far is returned, or
		// "" if nothing was read.
		String str = "";
		try {
			URL uri = new URL(url);
			URLConnection spoof = uri.openConnection();
			spoof.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0; H010818)");
			BufferedReader in = new BufferedReader(new InputStreamReader(spoof.getInputStream()));
			String strLine = null;
			while ((strLine = in.readLine()) != null) {
				str = str + strLine;
			}
			in.close();
		} catch (Exception e) {
		}
		
		return str;
	}

	/**
	 * Metodo per la comparazione delle versioni dell'applicazione 
	 * su GooglePlay e la versione corrente di sviluppo.
	 * 
	 * @param str1
	 * @param str2
	 * @return
	 */
	private static Integer versionCompare(String str1, String str2) {
		// Returns 1, 0 or -1. Parts are compared as integers, so "1.10" > "1.9", and a non-numeric
		// part throws NumberFormatException. When one version is a prefix of the other, the longer
		// one wins, so "1.2.0" > "1.2".
		String[] vals1 = str1.split("\\.");
		String[] vals2 = str2.split("\\.");
		int i = 0;
		// Set index to first non-equal ordinal or length of shortest version string
		while (i < vals1.length && i < vals2.length && vals1[i].equals(vals2[i])) {
			i++;
		}
		
		// compare first non-equal ordinal number
		if (i < vals1.length && i < vals2.length) {
			int diff = Integer.valueOf(vals1[i]).compareTo(Integer.valueOf(vals2[i]));
			return Integer.signum(diff);
		} else {
			// the strings are equal or one string is a substring of the other
			// e.g. "1.2.3" = "1.2.3" or "1.2.3" < "1.2.3.4"
			return Integer.signum(vals1.length - vals2.length);
		}
	}
	
}
