/*
 * Callback base for image-load events; each hook is empty, so subclasses override only the ones
 * they need.
 */
package it.cymeren.cache;

import android.graphics.Bitmap;
import android.view.View;

import java.lang.ref.WeakReference;

public abstract class ImageLoaderListener	{

	
	/**
	 * The view is weakly held, so get() may return null.
	 */
	public void onLoadingStarted(String imageUri, WeakReference<View> view)	{}
	
	
	public void onLoadingFailed(String imageUri, WeakReference<View> view, String failReason)	{}
	
	
	public void onLoadingComplete(String imageUri, WeakReference<View> view, Bitmap loadedImage)	{}
}
