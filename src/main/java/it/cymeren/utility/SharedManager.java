package it.cymeren.utility;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Classe singleton utilizzata per salvare i dati generati dall'utente
 * all'interno di SharedPreferences.
 * 
 * 
 */
public class SharedManager {
	
	/** Stringa identificativa di questa classe. */
	private static final String tag = "SharedManager";

	private static SharedManager _instance;
	
	// Variabili d'instanza
	private SharedPreferences shared;
	/**
	 * One editor is reused for every write; each commit writes synchronously and reports whether
	 * it succeeded.
	 */
	private SharedPreferences.Editor sharedEditor;

	private SharedManager(String nomeFilePreferences) {
		shared = Application.getApplication().getSharedPreferences(nomeFilePreferences, Context.MODE_PRIVATE);
		sharedEditor = shared.edit();
	}
	
	/**
	 * Metodo per la creazione del singleton del SharedManager
	 * 
	 * @param nomeFilePreferences
	 * @return
	 */
	public static SharedManager _instance(String nomeFilePreferences){
		// The name is used only on the first call; later calls return the existing instance
		// whatever name they pass.
		return _instance != null ? _instance : (_instance = new SharedManager(nomeFilePreferences));
	}
	
	/**
	 * Metodo che salva nel file di preferenze l'oggetto passatogli tramite parametro
	 * 
	 * @param key
	 * @param value
	 * @return true se l'inserimento è andato a buon fine, false altrimenti
	 */
	public Boolean put(String key, Object value) {
		// Controlla prima il tipo di valore
		if (value == null) {
			// Returns null, not false, and nothing is written.
			Log.d(tag, "Value is NULL, instantiate it"); 
			return null;
		} else {
			if (value instanceof Boolean) {
				sharedEditor.putBoolean(key, (Boolean)value);
			}
			if (value instanceof String) {
				sharedEditor.putString(key, (String)value);
			}
			if (value instanceof Float) {
				sharedEditor.putFloat(key, (Float)value);
			}
			if (value instanceof Integer) {
				sharedEditor.putInt(key, (Integer)value);
			}
			if (value instanceof Long) {
				sharedEditor.putLong(key, (Long)value);
			}
		}
		
		// A value of any other type is not stored, yet commit still runs and its result is
		// returned.
		return sharedEditor.commit();
	}
	
	/**
	 * Metoto che permette del file di preferenze il relativo oggetto
	 * con chiave <i>key</i>, il quale si presume essere del tipo <i>classType</i>
	 * 
	 * @param classType
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	public <T> T get(Class<T> classType, String key, Object defaultValue) {
		// Returns null when defaultValue is neither null nor of classType, or when classType is
		// not one of the five handled types.
		Object ritorno = null;
		if (classType.equals(Boolean.class)) {
			if (defaultValue instanceof Boolean || defaultValue == null) {
				// Only this branch catches a stored value of another type; the other branches let
				// ClassCastException escape.
				try {
					// Prova a fare il cast
					ritorno = shared.contains(key) ? shared.getBoolean(key, false) : defaultValue;
				} catch (ClassCastException cce) {
					ritorno = defaultValue;
				}
			} else {
				Log.d(tag, "defaultValue is not a Boolean type -> return null");
			}
		} else if (classType.equals(String.class)) {
			if (defaultValue instanceof String || defaultValue == null) {
				// Passo il valore di default, una stringa o null
				ritorno = shared.getString(key, (String)defaultValue);
			} else {
				Log.d(tag, "defaultValue is not a String type -> return null");
			}
		} else if (classType.equals(Float.class)) {
			if (defaultValue instanceof Float || defaultValue == null) {
				// contains lets a missing key return the default, even null, instead of the 0f
				// fallback.
				ritorno = shared.contains(key) ? shared.getFloat(key, 0f) : defaultValue;
			} else {
				Log.d(tag, "defaultValue is not a Float type -> return null");
			}
		} else if (classType.equals(Integer.class)) {
			if (defaultValue instanceof Integer || defaultValue == null) {
				ritorno = shared.contains(key) ? shared.getInt(key, 0) : defaultValue;
			} else {
				Log.d(tag, "defaultValue is not a Integer type -> return null");
			}
		} else if (classType.equals(Long.class)) {
			if (defaultValue instanceof Long || defaultValue == null) {
				// Unlike the other types, a null default returns null even when the key exists.
				if (defaultValue == null) {
					Log.d(tag, "defaultValue cannot be null -> return null");
				} else {
					ritorno = shared.getLong(key, Long.parseLong(String.valueOf(defaultValue)));
				}
			} else {
				Log.d(tag, "defaultValue is not a Long type -> return null");
			}
		}
		// Unchecked cast; the branches above only put a value of classType, or null, in ritorno.
		return (T) ritorno;
	}
	
	/**
	 * Metodo che pulisce tutto il file di preferenze
	 * @return true se è tutto ok, false altrimenti
	 */
	public boolean clear() {
		return sharedEditor.clear().commit();
	}
	
	/**
	 * Metodo che rimuove un oggetto dal file di preferenze
	 * @param key
	 * @return true se l'operazione è andata a buon fine, false altrimenti
	 */
	public boolean remove(String key) {
		return sharedEditor.remove(key).commit();
	}
	
}
