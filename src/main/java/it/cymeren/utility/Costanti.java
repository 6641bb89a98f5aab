/*
 * Holds app-wide settings: network timeouts, device and version strings, page sizes, cache limits,
 * request codes, and enums for layouts and dialogs. Several fields are computed once, in the
 * static initializer, from Application.getApplication() and Utility, so the class must not be
 * loaded before Application.onCreate has stored the instance.
 */
package it.cymeren.utility;

import android.os.Build;
import android.provider.Settings;

import it.cymeren.gcm.ClientUtilities;
import it.cymeren.omniaapp.R;

import java.io.Serializable;

public class Costanti {
	
	/**
	 * Impostazioni rete
	 */
	public static final int HTTP_CONNECTION_TIMEOUT = 60 * 1000; // Tempo di connessione (in ms).
	public static final int HTTP_READ_TIMEOUT = 60 * 1000; // Tempo di lettura (in ms).
	
	/**
	 * Informazioni driver Android
	 */
	public static final String DEVICE_TYPE = "android";
	
	/**
	 * For example, SDK_INT 23 with RELEASE "6.0" gives "android-23(6.0)".
	 */
	public static final String DEVICE_OS = "android-" + Build.VERSION.SDK_INT + "(" + Build.VERSION.RELEASE + ")";
	
	/**
	 * Impostazioni utili all'applicazione
	 */
	public static final int DAY_IN_MILLIS = 1000 * 60 * 60 * 24;
	
	public static final int SPAN_COUNT = 2;
	
	public static final int ATTIVITA_NUM_GIORNI = 8; // VALORE FISSO
	
	public static final int NUM_POST_REFRESH = 20; // VALORE FISSO
	
	public static final int NUM_MAX_COMMENTI = 3; // VALORE FISSO
	
	public static final int NUM_FOTO_REFRESH = 20; // VALORE FISSO
	
	public static final int NUM_VIDEO_REFRESH = 20; // VALORE FISSO
	
	public static final int DURATA_SPLASH_MS = 3000; // Durata della splash screen
	
	public static final String APP_NAME = Application.getApplication().getString(R.string.app_name);
	
	/**
	 * Reads the ANDROID_ID setting once, through the Application's content resolver.
	 */
	public static final String DEVICE_ID = Settings.Secure.getString(Application.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
	
	public static final String UNIVERSAL_TOKEN = "YOUR_UNIVERSAL_TOKEN";
	
	/**
	 * VERSION_CODE and APP_VERSION both come from the same call, so they hold the same value.
	 */
	public static final int VERSION_CODE = Utility.getApplicationVersionCode();
	
	public static final String VERSION_NAME = Utility.getApplicationVersionName();
	
	public static final String PACKAGE_NAME = Utility.getApplicationPackageName();
	
	/**
	 * 30 × 86,400,000 = 2,592,000,000, which is above the int maximum, so a long literal is
	 * needed.
	 */
	public static final long MAX_CACHE_FILE_AGE_MILLIS = 2592000000L; // 30 giorni in millisecondi
	
	public static final int APP_VERSION = Utility.getApplicationVersionCode();
	
	/**
	 * Not final: it holds the registration id read when the class loads, and later assignments
	 * replace it.
	 */
	public static String PUSH_TOKEN = ClientUtilities.getRegistrationId(Application.getApplication());

	/**
	 * The request codes 0 to 4 are distinct, so each result can be matched to its request.
	 */
	public static final int INTENT_REQUEST_DEVICE_CAMERA = 0;
	
	public static final int INTENT_REQUEST_DEVICE_GALLERY = 1;
	
	public static final int INTENT_SHOW_COMMENTS = 2;
	
	public static final int INTENT_SHOW_LEGAL = 3;
	
	public static final int INTENT_REGISTRATION = 4;
	
	/**
	 * 15 × 1,048,576 = 15,728,640 bytes.
	 */
	public static final int DISK_CACHE_SIZE = 1024 * 1024 * 15; // 15 MB
	
	public static final String DISK_CACHE_SUBDIR = "social-village"; 
	
	public static final int MAX_DIM_PHOTO_IN_PIXEL = 640;
	
	public static final String CODICE_FORCE_LOGOUT = "30"; 
	
	public static final int OFF_SCREEN_PAGE_LIMIT = 2;
	
	public static final boolean DEBUG = true;
	
	/**
	 * Enumerazione tipi di layout supportate
	 *
	 */
	public enum LayoutManagerType {
		
	    GRID_LAYOUT_MANAGER,
	    LINEAR_LAYOUT_MANAGER
	    
	}
	
	public enum DialogLogo implements Serializable {
		
		LOGO_APP
		
	}
	
	public enum DialogOperation implements Serializable {
		
		EXIT,
		SAVE_TOKEN,
		POST_TEXT,
		POST_IMAGE,
		POST_COMMENT,
		REMOVE_POST,
		REMOVE_COMMENT,
		PRENOTA,
		RECOVER_PWD,
		REMEMBER_ME_LOGIN,
		REMEMBER_ME_REGISTRATION,
		FORCE_LOGOUT,
		MODIFY_USER_DATA,
		/**
		 * PlayStoreVersionChecker passes this value in the update dialog's "operation" argument.
		 */
		VERSIONING
		
	}
	
}
