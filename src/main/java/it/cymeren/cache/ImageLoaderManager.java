/*
 * Loads remote images into views through a two-level (memory and disk) cache keyed by the MD5 hex
 * of the URL. Creating the single instance starts an AsyncTask that builds the cache in the disk
 * cache directory; until it finishes the cache field stays null and every load goes straight to
 * the network. A cached bitmap is reused only while its insertion timestamp, kept in a separate
 * SharedManager preference file, is within MAX_CACHE_FILE_AGE_MILLIS. Otherwise the entry and
 * timestamp are dropped and a BitmapWorkerTask downloads, downsamples, caches and delivers the
 * image to an ImageLoaderListener. Cache gets, puts and creation synchronize on mDiskCacheLock.
 */
package it.cymeren.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import it.cymeren.omniaapp.R;
import it.cymeren.utility.Application;
import it.cymeren.utility.Costanti;
import it.cymeren.utility.Log;
import it.cymeren.utility.SharedManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ImageLoaderManager	{
	
	private static final String tag = ImageLoaderManager.class.getName();

	private static ImageLoaderManager _instance;
	
    /**
     * Guards cache creation and the get/put calls. It is also the monitor that InitDiskCacheTask
     * notifies once the cache exists.
     */
    private final Object mDiskCacheLock = new Object();
    
	/**
	 * Stays null until InitDiskCacheTask completes, and also if its construction throws. Callers
	 * test it for null and then fall back to a plain download.
	 */
	private TwoLevelLruCache<Bitmap> twoLevelDiskLruCache;
	
	private ImageLoaderManager()	{
		this._initImageCaching();
	}
	
	/**
	 * Lazily creates the singleton. The first call also kicks off the asynchronous cache
	 * initialisation through the constructor.
	 */
	public static ImageLoaderManager _instance()	{
		if (_instance != null)
			return _instance;
		
		_instance = new ImageLoaderManager();
		
		return _instance;
	}
	
	/**
	 * Doubles the sample size while both halved dimensions stay above the request, so the decoded
	 * image is never smaller than requested. Example: 4000x3000 with 500x500 gives halves 2000 and
	 * 1500; 1 becomes 2, then 4 (1000>500, 750>500); at 4, 1500/4=375 is not above 500, so it
	 * returns 4.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;
	
	    if (height > reqHeight || width > reqWidth) {
	        final int halfHeight = height / 2;
	        final int halfWidth = width / 2;
	
	        while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
	            inSampleSize *= 2;
	        }
	    }
	
	    return inSampleSize;
	}

	/**
	 * Gets no directory when getDiskCacheDir returns null, and then skips cache setup entirely.
	 */
	private void _initImageCaching()	{
		File cacheDir = getDiskCacheDir(Application.getApplication(), Costanti.DISK_CACHE_SUBDIR);
		if (cacheDir != null)	{
			try	{
				InitDiskCacheTask idc = new InitDiskCacheTask();
				idc.execute(cacheDir);
			} catch (Exception e)	{
				Log.e(tag, "[_initImageCaching] Error during init of cache mechanism: "+e.getMessage());
				e.printStackTrace();
			}
		}
	}
	
    private class InitDiskCacheTask extends AsyncTask<File, Void, Void> {
        
    	@Override
        protected Void doInBackground(File... params) {
            // Holding the lock while creating the cache keeps get/put callers from seeing a
            // half-built instance.
            synchronized (mDiskCacheLock) {
                File cacheDir = params[0];
                if (!cacheDir.exists()) {
                    cacheDir.mkdir();
                }

                try {
                	// Memory share is one eighth of the maximum heap measured in KB. For example,
                	// a 64 MB heap gives 65536 KB and a 8192 memory-cache size.
                	final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
                    final int memCacheSize = maxMemory / 8;
                    twoLevelDiskLruCache = new TwoLevelLruCache<Bitmap>(cacheDir, Costanti.APP_VERSION, memCacheSize, Costanti.DISK_CACHE_SIZE, new BitmapConverter());
                    // Wakes any thread waiting on mDiskCacheLock for the cache to become
                    // available.
                    mDiskCacheLock.notifyAll();
				} catch (Exception e) {
					e.printStackTrace();
				}
                return null;
            }
        }
    }
	
    public void loadBitmapFromURL(final String url, final WeakReference<View> view, final ImageLoaderListener imageLoaderListener, final int bitmapSize)	{
    	// Runs on the caller's thread before any work. The completion callback below comes later,
    	// from the main looper or the worker task.
    	imageLoaderListener.onLoadingStarted(url, view);
    	
    	// The cache lookup and timestamp read run on a new thread, so the caller never blocks on
    	// disk I/O.
    	new Thread(new Runnable() {
			
			@Override
			public void run() {
		    	if (twoLevelDiskLruCache != null)	{
		    		Bitmap bm;
		    		synchronized (mDiskCacheLock) {
		    			bm = twoLevelDiskLruCache.get(toMD5(url));
		    		}
		    		
		    		// Defaults to 0 when no timestamp is stored. A cached bitmap without one then
		    		// counts as older than the limit and is re-downloaded.
		    		Long loadingDate = SharedManager._instance(Application.getApplication().getString(R.string.file_preferenze_timestamp)).get(Long.class, toMD5(url), 0L);
		    		if (bm != null && loadingDate != null)	{
			    		if ((System.currentTimeMillis() - loadingDate.longValue()) <= Costanti.MAX_CACHE_FILE_AGE_MILLIS)	{
				    		Log.d(tag, "[loadBitmapFromURL] Bitmap is valid, returning");
				    		// Posts to the main looper so the listener can update views on the UI
				    		// thread.
				    		new Handler(Looper.getMainLooper()).post(new Runnable() {
				    			@Override
				    			public void run() {
				    				imageLoaderListener.onLoadingComplete(url, view, bm);
				    			}
				    		});
			    		} else	{
							Log.d(tag, "[loadBitmapFromURL] Bitmap has expired, re-downloding it..");
							SharedManager._instance(Application.getApplication().getString(R.string.file_preferenze_timestamp)).remove(toMD5(url));
							// Drops the stale entry first so addBitmapToCache, which only puts
							// when the key is absent, can store the fresh download.
							twoLevelDiskLruCache.remove(toMD5(url));
							
			    			BitmapWorkerTask t = new BitmapWorkerTask(view, url, imageLoaderListener, bitmapSize);
			    			t.execute();
			    		}
		    		} else	{
		    			BitmapWorkerTask t = new BitmapWorkerTask(view, url, imageLoaderListener, bitmapSize);
		    			t.execute();
		    		}
				   } else	{
		    		// Cache non ancora pronta (o non disponibile): scarica senza
		    		BitmapWorkerTask t = new BitmapWorkerTask(view, url, imageLoaderListener, bitmapSize);
		    		t.execute();
				   }
			}
		}).start();
    }
    
    /**
     * Same freshness logic as loadBitmapFromURL, but it runs synchronously on the calling thread
     * and calls the listener directly on a cache hit. The round value is forwarded to the worker
     * task.
     */
    public void loadBitmapFromURLRounded(final String url, final WeakReference<View> view, final ImageLoaderListener imageLoaderListener, final int bitmapSize, int round)	{
    	if (twoLevelDiskLruCache != null)	{
    		Bitmap bm;
    		synchronized (mDiskCacheLock) {
    			bm = twoLevelDiskLruCache.get(toMD5(url));
    		}
    		
    		Long loadingDate = SharedManager._instance(Application.getApplication().getString(R.string.file_preferenze_timestamp)).get(Long.class, toMD5(url), 0L);
    		if (bm != null && loadingDate != null)	{
	    		if ((System.currentTimeMillis() - loadingDate.longValue()) <= Costanti.MAX_CACHE_FILE_AGE_MILLIS)	{
	        		imageLoaderListener.onLoadingComplete(url, view, bm);
	    		} else	{
	    			
					SharedManager._instance(Application.getApplication().getString(R.string.file_preferenze_timestamp)).remove(toMD5(url));
					twoLevelDiskLruCache.remove(toMD5(url));
					
	    			BitmapWorkerTask t = new BitmapWorkerTask(view, url, imageLoaderListener, bitmapSize, round);
	    			t.execute();
	    		}
    		} else	{
    			BitmapWorkerTask t = new BitmapWorkerTask(view, url, imageLoaderListener, bitmapSize, round);
    			t.execute();
    		}
		   } else	{
    		// Cache non ancora pronta (o non disponibile): scarica senza
    		BitmapWorkerTask t = new BitmapWorkerTask(view, url, imageLoaderListener, bitmapSize, round);
    		t.execute();
		   }
    }
    
    /**
     * Called from BitmapWorkerTask.doInBackground. The timestamp is refreshed even when the key
     * already exists and the put is skipped.
     */
    private void addBitmapToCache(String key, Bitmap bitmap) throws IOException {
    	// Store the insertion time so expired entries can be detected later
    	SharedManager._instance(Application.getApplication().getString(R.string.file_preferenze_timestamp)).put(key, System.currentTimeMillis());
    	synchronized (mDiskCacheLock)	{
	        if (twoLevelDiskLruCache != null && twoLevelDiskLruCache.get(key) == null) {
	        	twoLevelDiskLruCache.put(key, bitmap);
	        }
    	}
    }

	/**
	 * Uses the internal cache directory only when external storage is both unmounted and
	 * removable; otherwise it uses the external cache directory. Any exception, such as a null
	 * path, yields null.
	 */
	public File getDiskCacheDir(Context context, String uniqueName) {
		try	{
		    String cachePath = null;
		    if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) &&
		    		Util.isExternalStorageRemovable())	{
		    	cachePath = context.getCacheDir().getPath();
		    }	else	{
		    	cachePath = Util.getExternalCacheDir(context).getPath();
		    }	
	        
	        return new File(cachePath + File.separator + uniqueName);
		}	catch (Exception e)	{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Downloads and caches on the AsyncTask worker, then reports on the main thread. The round
	 * field is stored, but doInBackground does not read it.
	 */
	private class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {

	    private ImageLoaderListener imageLoaderListner;
	    
		private String image_url;
	    private WeakReference<View> view;
	    private int bitmapSize;
	    private int round;

	    public BitmapWorkerTask(WeakReference<View> view, String image_url, ImageLoaderListener imageLoaderListner, int bitmapSize) {
	    	this.image_url = image_url;
	    	this.view = view;
	    	this.imageLoaderListner = imageLoaderListner;
	    	this.bitmapSize = bitmapSize;
	    	this.round = 0;
	    }

	    public BitmapWorkerTask(WeakReference<View> view, String image_url, ImageLoaderListener imageLoaderListner, int bitmapSize, int round) {
	    	this.image_url = image_url;
	    	this.view = view;
	    	this.imageLoaderListner = imageLoaderListner;
	    	this.bitmapSize = bitmapSize;
	    	this.round = round;
	    }

	    @Override
	    protected Bitmap doInBackground(String... params) {
	    	Bitmap bitmap = getBitmapFromURL(image_url, bitmapSize);
	    	if (bitmap != null)	{
				try {
					// If caching throws, onLoadingFailed fires from the worker thread. The bitmap
					// is still returned, so onPostExecute also reports completion.
					addBitmapToCache(toMD5(image_url), bitmap);
				} catch (IOException e) {
					e.printStackTrace();
					if (imageLoaderListner != null)
						imageLoaderListner.onLoadingFailed(image_url, view, e.getMessage());
				}
	    	}	
	        return bitmap;
	    }

	    @Override
	    protected void onPostExecute(Bitmap result) {
	    	super.onPostExecute(result);
	        if (result != null) {
	        	if (imageLoaderListner != null)
	        		imageLoaderListner.onLoadingComplete(image_url, view, result);
	        } else	{
	        	if (imageLoaderListner != null)
	        		imageLoaderListner.onLoadingFailed(image_url, view, "Bitmap is Null");
	        }
	    }
	}




	/**
	 * Reads the URL twice: first to decode only the bounds, then to decode the pixels at the
	 * chosen sample size. Any failure is logged and returns null.
	 */
	private Bitmap getBitmapFromURL(String image_url, int bitmapSize) {
		Bitmap bitmap = null;

		try {
			BitmapFactory.Options o = new BitmapFactory.Options();
		    o.inJustDecodeBounds = true;
		    
		    InputStream is = (InputStream) new URL(image_url).getContent();
		    BitmapFactory.decodeStream(is, null, o);
		    is.close();
		
		    int scale = 1;
		    
		    // Smallest sample size that keeps the pixel count within bitmapSize
		    while (o.outWidth * o.outHeight * (1 / Math.pow(scale,2)) > bitmapSize)	{
		    	scale++;
		    }
		    
		    BitmapFactory.Options options = new BitmapFactory.Options();
		    options.inSampleSize = scale;

		    is = (InputStream) new URL(image_url).getContent();
		    bitmap = BitmapFactory.decodeStream(is, null, options);
		    is.close();

		} catch (Exception e) {
			Log.e(tag, "[getBitmapFromURL] Error downloading "+image_url+": "+e.getMessage());
		}

		return bitmap;
	}

	
	/**
	 * Produces lowercase hex with each byte padded to two digits, so 0x0a becomes "0a". Text is
	 * encoded with the platform default charset, and the result is null if MD5 is unavailable.
	 */
	private String toMD5(String text) {
		MessageDigest md;
		StringBuffer hexString = new StringBuffer();
		String result = null;
		try {
			md = MessageDigest.getInstance("MD5");

			byte[] thedigest = md.digest(text.getBytes());

			for (int i = 0; i < thedigest.length; i++) {
				if ((thedigest[i] & 0xff) < 0x10) {
					hexString.append("0"
							+ Integer.toHexString((0xFF & thedigest[i])));
				} else {
					hexString.append(Integer.toHexString(0xFF & thedigest[i]));
				}
			}
			result = hexString.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return result;
	}
}
