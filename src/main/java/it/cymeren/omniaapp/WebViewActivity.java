/*
 * Shows a page in a WebView under a toolbar. onCreate reads an optional Info object and the URL
 * from the intent, builds the toolbar through initLayout, then loads the URL; initLayout must run
 * first because it assigns webView. The toolbar holds an inflated custom bar whose app logo is
 * sized from the status bar height and, when the Info carries a non-empty logo name, a remote
 * image loaded asynchronously and scaled to that same height. Back press and the navigation arrow
 * both return RESULT_OK.
 */
package it.cymeren.omniaapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import it.cymeren.cache.ImageLoaderListener;
import it.cymeren.cache.ImageLoaderManager;
import it.cymeren.omniaapp.model.Info;
import it.cymeren.utility.Log;
import it.cymeren.utility.Utility;

import java.io.File;
import java.lang.ref.WeakReference;

public class WebViewActivity extends BaseFragmentActivity {
	
	private static final String tag = WebViewActivity.class.getName();
	
	private Toolbar toolbar;
	private WebView webView;
	private String url;
	private Info info;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);
		
		// Null when the caller sends no "info" extra; the custom logo is then skipped.
		info = (Info) getIntent().getSerializableExtra("info");
		
		//Retrieve url from intent
		url = getIntent().getStringExtra(getString(R.string.webview_url));
		
		initLayout();
		
		// webView is only assigned at the end of initLayout, so this load must follow that call.
		webView.loadUrl(url);
		
	}
	
	@Override
	public void onBackPressed() {
		// il risultato prima di super, che chiude gia' l'activity
		setResult(RESULT_OK);
		super.onBackPressed();
		
		finish();
	}
	
	private void initLayout() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		toolbar.setCollapsible(false);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same result as the back key, so callers see RESULT_OK however the page is
				// closed.
				setResult(RESULT_OK);
				finish();
			}
		});
		
		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = mInflater.inflate(R.layout.action_bar, null);
		
		// The status bar height is used as the height of both toolbar logos.
		int statusBarHeight = Utility.getStatusBarHeight();
		Log.d(tag, "[initLayout] Toolbar Height: " + statusBarHeight);
		
		ImageView imageViewLogo = (ImageView) v.findViewById(R.id.imageViewLogo);
		ViewGroup.LayoutParams imageViewLogo_llp = imageViewLogo.getLayoutParams();
		imageViewLogo_llp.height = statusBarHeight;
		// Width keeps a fixed 3.28 ratio to height: a height of 60 gives (int) 196.8 = 196.
		imageViewLogo_llp.width = (int) (statusBarHeight * 3.28);
		imageViewLogo.setLayoutParams(imageViewLogo_llp);
				
		
		ImageView imageViewLogoCustom = (ImageView) v.findViewById(R.id.imageViewLogoCustom);
		// The remote logo is requested only when Info, its Struttura and a non-empty logo name are
		// all present.
		if (info != null && info.getStruttura() != null && info.getStruttura().getLogo() != null && !info.getStruttura().getLogo().equals("")) {
			Log.d(tag, "[initLayout] Logo Struttura: " + getString(R.string.server_url) + "/gestione" + File.separator + info.getStruttura().getLogo());
			// The URL is server_url, then "/gestione", the path separator and the logo name.
			ImageLoaderManager._instance().loadBitmapFromURL(getString(R.string.server_url) + "/gestione" + File.separator + info.getStruttura().getLogo(), new WeakReference<View>(imageViewLogoCustom), new ImageLoaderListener() {
				
				@Override
				public void onLoadingComplete(String imageUri, WeakReference<View> view, Bitmap loadedImage) {
					// The view's tag records which URI it is showing.
					view.get().setTag(imageUri);
					BitmapDrawable bd = new BitmapDrawable(getResources(), loadedImage);
					if(bd != null){
						int imageHeight = bd.getIntrinsicHeight();
						int imageWidth = bd.getIntrinsicWidth();
						// Width is scaled to keep the image's aspect ratio: a 200 × 100 image with
						// height 60 gets width 120.
						float prop = (float) imageWidth / (float) imageHeight;
						ViewGroup.LayoutParams imageViewLogoCustom_lp = view.get().getLayoutParams();
						imageViewLogoCustom_lp.height = statusBarHeight;
						imageViewLogoCustom_lp.width = (int) (statusBarHeight * prop);
						view.get().setLayoutParams(imageViewLogoCustom_lp);
						((ImageView) view.get()).setAdjustViewBounds(true);
						((ImageView) view.get()).setScaleType(ImageView.ScaleType.FIT_CENTER);
						((ImageView) view.get()).setImageDrawable(bd);
					}
				}
			}, 500000);
		}
		
		// The custom bar spans the full toolbar width and wraps its height.
		toolbar.addView(v, new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.WRAP_CONTENT));
		
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		webView = (WebView) findViewById(R.id.webView);
	}

}
