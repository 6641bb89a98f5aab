package it.cymeren.cache;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Utilita' per la scelta della cartella della cache su disco.
 */
public class Util {

	public static boolean isExternalStorageRemovable() {
		return Environment.isExternalStorageRemovable();
	}

	public static File getExternalCacheDir(Context context) {
		return context.getExternalCacheDir();
	}
}
