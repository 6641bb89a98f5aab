/*
 * Lets TwoLevelLruCache store Bitmaps on disk as lossless PNG bytes, decode them back, and weigh
 * each Bitmap in kilobytes against the memory limit.
 */
package it.cymeren.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * Converte Bitmap in byte (PNG) e viceversa per TwoLevelLruCache; dimensione in KB.
 */
public class BitmapConverter implements TwoLevelLruCache.Converter<Bitmap> {

	@Override
	public Bitmap from(byte[] bytes) {
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	@Override
	public byte[] toBytes(Bitmap value) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		value.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	@Override
	public int sizeOf(Bitmap value) {
		// Integer division: a 100×100 ARGB_8888 bitmap (40000 bytes) counts as 39.
		return value.getByteCount() / 1024;
	}
}
