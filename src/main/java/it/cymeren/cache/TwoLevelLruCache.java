/*
 * Keeps values in a size-bounded memory LRU backed by a disk LRU and converts them through the
 * given Converter whenever they cross to or from disk. Reads check memory first and copy disk hits
 * into memory. Writes go to both levels, and removals clear both.
 */
package it.cymeren.cache;

import android.util.LruCache;

import com.jakewharton.disklrucache.DiskLruCache;

import it.cymeren.utility.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Cache a due livelli: memoria (LruCache) davanti a disco (DiskLruCache).
 * Le chiavi devono rispettare il pattern di DiskLruCache ([a-z0-9_-]{1,64}, es. MD5 esadecimale).
 */
public class TwoLevelLruCache<V> {

	private static final String tag = TwoLevelLruCache.class.getName();

	/** Converte i valori in byte (per il disco) e viceversa. */
	public interface Converter<T> {
		T from(byte[] bytes) throws IOException;
		byte[] toBytes(T value) throws IOException;
		/** Dimensione in memoria del valore, nella stessa unita' di maxSizeMem. */
		int sizeOf(T value);
	}

	private final LruCache<String, V> memoria;
	private final DiskLruCache disco;
	private final Converter<V> converter;

	public TwoLevelLruCache(File dir, int appVersion, int maxSizeMem, long maxSizeDisk, final Converter<V> converter) throws IOException {
		this.converter = converter;
		// Opened with one value per entry, which is why every disk access uses index 0.
		this.disco = DiskLruCache.open(dir, appVersion, 1, maxSizeDisk);
		this.memoria = new LruCache<String, V>(maxSizeMem) {
			@Override
			protected int sizeOf(String key, V value) {
				return converter.sizeOf(value);
			}
		};
	}

	public V get(String key) {
		V value = memoria.get(key);
		if (value != null) return value;
		try {
			DiskLruCache.Snapshot snapshot = disco.get(key);
			if (snapshot == null) return null;
			// The whole entry is read into one array sized from its stored length, and the
			// snapshot is closed even if the read fails.
			byte[] bytes = new byte[(int) snapshot.getLength(0)];
			try {
				new DataInputStream(snapshot.getInputStream(0)).readFully(bytes);
			} finally {
				snapshot.close();
			}
			value = converter.from(bytes);
			// A null from the converter is returned without being cached, because LruCache rejects
			// null values.
			if (value != null) memoria.put(key, value);
		} catch (IOException e) {
			Log.e(tag, "[get] Errore lettura da disco: " + e.getMessage());
		}
		return value;
	}

	public V put(String key, V value) throws IOException {
		V precedente = memoria.put(key, value);
		// edit returns null while another edit of the same key is open, and then the value is kept
		// in memory only. The returned value is the previous one held in memory.
		DiskLruCache.Editor editor = disco.edit(key);
		if (editor != null) {
			try {
				OutputStream os = editor.newOutputStream(0);
				os.write(converter.toBytes(value));
				os.close();
				editor.commit();
			} finally {
				// Discards the disk entry if writing or committing threw. After a successful
				// commit it does nothing.
				editor.abortUnlessCommitted();
			}
		}
		return precedente;
	}

	public V remove(String key) {
		V precedente = memoria.remove(key);
		try {
			disco.remove(key);
		} catch (IOException e) {
			Log.e(tag, "[remove] Errore rimozione da disco: " + e.getMessage());
		}
		return precedente;
	}
}
