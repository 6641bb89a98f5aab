/*
 * Shows the detail of one activity whose id arrives as the "eid" intent extra. onCreate reads the
 * single stored Info record and the extra, and only then calls initLayout, which relies on both.
 * initLayout builds a custom toolbar: a fixed-ratio app logo plus an optional remote logo for the
 * structure, loaded asynchronously. It then either starts GetAttivitaByEid, whose callback stores
 * the Event and adds AttivitaDettaglioFragment as the first back-stack entry, or shows a
 * one-button error dialog. onBackPressed treats that first entry as the bottom of navigation.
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
import android.widget.ImageView;

import co.uk.rushorm.core.RushSearch;

import it.cymeren.async.AsyncNotification;
import it.cymeren.async.GetAttivitaByEid;
import it.cymeren.cache.ImageLoaderListener;
import it.cymeren.cache.ImageLoaderManager;
import it.cymeren.dialog.OneButtonDialog;
import it.cymeren.dialog.Progress;
import it.cymeren.omniaapp.fragment.AttivitaDettaglioFragment;
import it.cymeren.omniaapp.fragment.PhotoFragment;
import it.cymeren.omniaapp.model.Event;
import it.cymeren.omniaapp.model.HttpServerResponse;
import it.cymeren.omniaapp.model.Info;
import it.cymeren.utility.Costanti;
import it.cymeren.utility.Log;
import it.cymeren.utility.Utility;

import java.io.File;
import java.lang.ref.WeakReference;

public class DettaglioAttivitaFragmentActivity extends BaseFragmentActivity implements
							AttivitaDettaglioFragment.OnFragmentInteractionListener,
							PhotoFragment.OnFragmentInteractionListener {

	private static final String tag = DettaglioAttivitaFragmentActivity.class.getName();

	private Toolbar toolbar;
	/**
	 * Taken from the intent extras; null when there are no extras or no "eid" key, which leads to
	 * the error dialog instead of a network request.
	 */
	private String eid;
	/**
	 * Set only inside the task callback, so it stays null until the request ends.
	 */
	private Event event;
	private Info info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dettaglio_attivita);
		
		// May be null if nothing is stored; initLayout checks for null before reading the
		// structure logo.
		info = new RushSearch().findSingle(Info.class);
		
		Bundle extras = getIntent().getExtras();
		eid = extras != null ? extras.getString("eid") : null;
		
		initLayout();
	}

	private void initLayout() {

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		
		setSupportActionBar(toolbar);
		
		toolbar.setCollapsible(false);
		// The navigation icon closes the whole activity rather than popping a fragment, so it
		// behaves like the final step of onBackPressed.
		toolbar.setNavigationOnClickListener(
			new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {
		        	DettaglioAttivitaFragmentActivity.this.finish();
		        }
		    }
		);
		
		
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so the root's XML layout params are not applied; the explicit
		// params passed to toolbar.addView below take their place.
		View v = inflater.inflate(R.layout.action_bar, null);
		int statusBarHeight = Utility.getStatusBarHeight();
		Log.d(tag, "[initLayout] Toolbar Height: "+statusBarHeight);
        ImageView imageViewLogo = (ImageView)v.findViewById(R.id.imageViewLogo);
        ViewGroup.LayoutParams imageViewLogo_llp = imageViewLogo.getLayoutParams();
        imageViewLogo_llp.height = statusBarHeight;
        // The width follows the height by a fixed factor, and the cast truncates: a height of 60
        // gives 60 * 3.28 = 196.8, so the width becomes 196.
        imageViewLogo_llp.width = (int) (imageViewLogo_llp.height * 3.28);
        imageViewLogo.setLayoutParams(imageViewLogo_llp);
        
        final ImageView imageViewLogoCustom = (ImageView)v.findViewById(R.id.imageViewLogoCustom);
        
        if( info != null){
    		if( info.getStruttura() != null ) {
    			// The URL joins the server_url resource, "/gestione", a path separator and the
    			// logo path. It is used only when the logo passes the non-empty check below.
    			String imageViewLogoCustomURL = getString(R.string.server_url)+"/gestione"+File.separator+info.getStruttura().getLogo();
    			if( info.getStruttura().getLogo() != null && !info.getStruttura().getLogo().equals("")){
    				Log.d(tag, "[initLayout] Logo Struttura: "+imageViewLogoCustomURL);
    				ImageLoaderManager._instance().loadBitmapFromURL(
    						imageViewLogoCustomURL, 
    						new WeakReference<View>(imageViewLogoCustom), 
    						new ImageLoaderListener(){

								@Override
								public void onLoadingComplete(String imageUri, WeakReference<View> view, Bitmap loadedImage ) {
					            	// The views are updated only while isAppWentToBg() returns
					            	// false, so a load that finishes in the background leaves the
					            	// custom logo unchanged.
					            	if( !isAppWentToBg() ){
					            		// The view's tag records which URI it now displays.
					            		view.get().setTag(imageUri);
					    				BitmapDrawable bd = new BitmapDrawable(getResources(), loadedImage);
					    				if( bd != null ){
					    					int imageHeight = bd.getIntrinsicHeight();
					    		            int imageWidth = bd.getIntrinsicWidth();
					    		            // Keeps the image's aspect ratio at the shared height:
					    		            // a 200x50 bitmap gives a ratio of 4.0, so with a
					    		            // height of 60 the width becomes 240.
					    		            float prop = (float)imageWidth / (float)imageHeight;
					    		            ViewGroup.LayoutParams imageViewLogoCustom_lp = view.get().getLayoutParams();
					    		            imageViewLogoCustom_lp.height = statusBarHeight;
					    		            imageViewLogoCustom_lp.width = (int) (imageViewLogoCustom_lp.height*prop);
					    		            view.get().setLayoutParams(imageViewLogoCustom_lp);
					    		            ((ImageView) view.get()).setAdjustViewBounds(true);
					    		            ((ImageView) view.get()).setScaleType(ImageView.ScaleType.FIT_CENTER);
					    		            ((ImageView) view.get()).setImageDrawable(bd);
					    				}
					            	}
								}
    							
    						}, 500000
    			    );
    			}
        	}
    	}
        // The custom view fills the toolbar's width and wraps its height.
        toolbar.addView(v, new Toolbar.LayoutParams(
						                  ViewGroup.LayoutParams.MATCH_PARENT, 
						                  ViewGroup.LayoutParams.WRAP_CONTENT));
		
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		if( eid != null ){
			// Each finishing branch of the callback (abort, a null response, a null entity,
			// success) dismisses this progress indicator. onTaskStarted and onTaskUpdate leave it
			// as it is.
			Progress.showProgress(this);
			new GetAttivitaByEid(this, new AsyncNotification() {
				
				@Override
				public void onTaskStarted() { }
				
				@Override
				public void onTaskAborted() {
					Progress.dismissProgress(DettaglioAttivitaFragmentActivity.this);
				}

				@Override
				public void onTaskUpdate(Integer... progress) { }
				
				@Override
				public void onTaskEnded(HttpServerResponse httpServerResponse) {
					if( httpServerResponse != null ){
						// The response entity is cast to Event; a null entity takes the
						// error-dialog branch.
						event = (Event) httpServerResponse.getEntity();
						if( event != null ) {
							Log.d(tag, "[GetAttivitaByEid][onTaskEnded] Terminata...");
							Progress.dismissProgress(DettaglioAttivitaFragmentActivity.this );
							
							AttivitaDettaglioFragment adf = AttivitaDettaglioFragment.newInstance(event);
							
							// Adding the fragment to the back stack makes it entry 1, the entry
							// that onBackPressed uses as its base. commitAllowingStateLoss lets
							// the commit go ahead even if the callback arrives after the
							// activity's state has been saved.
							getSupportFragmentManager()
							.beginTransaction().add(
									R.id.container_fragment_attivita, 
									adf, 
									AttivitaDettaglioFragment.class.getName())
							.addToBackStack(AttivitaDettaglioFragment.class.getName())
							.commitAllowingStateLoss();
							
						} else {
							Progress.dismissProgress(DettaglioAttivitaFragmentActivity.this);
							Log.e(tag, "[GetAttivitaByEid][onTaskEnded]  L'oggetto events è nullo");
							// Dialog Errore
							Bundle bundle = new Bundle();
							bundle.putString("title", getString(R.string.dialog_load_push_error_title));
							bundle.putString("message", getString(R.string.dialog_load_push_error_message));
							bundle.putString("negative", getString(R.string.dialog_load_push_error_negative));
							bundle.putSerializable("icon", Costanti.DialogLogo.LOGO_APP);
							OneButtonDialog dialog = new OneButtonDialog();
							dialog.setArguments(bundle);
							// This dialog is shown through a transaction that allows state loss
							// because it runs from the asynchronous callback. The eid-null case
							// below calls show() directly, since it runs synchronously during
							// onCreate.
							getSupportFragmentManager().beginTransaction().add(dialog, OneButtonDialog.class.getName()).commitAllowingStateLoss();
						}
					} else {
						Progress.dismissProgress(DettaglioAttivitaFragmentActivity.this);
						Log.e(tag, "[GetAttivitaByEid][onTaskEnded]  La HttpResponse è nulla");
						// Dialog Errore
						Bundle bundle = new Bundle();
						bundle.putString("title", getString(R.string.dialog_load_push_error_title));
						bundle.putString("message", getString(R.string.dialog_load_push_error_message));
						bundle.putString("negative", getString(R.string.dialog_load_push_error_negative));
						bundle.putSerializable("icon", Costanti.DialogLogo.LOGO_APP);
						OneButtonDialog dialog = new OneButtonDialog();
						dialog.setArguments(bundle);
						getSupportFragmentManager().beginTransaction().add(dialog, OneButtonDialog.class.getName()).commitAllowingStateLoss();
					}
				}
			}).execute(eid);
		}else{
			Log.e(tag, "[initLayout][onTaskEnded] EID e' nullo. ");
			// Dialog Errore
			Bundle bundle = new Bundle();
			bundle.putString("title", getString(R.string.dialog_load_push_error_title));
			bundle.putString("message", getString(R.string.dialog_load_push_error_message));
			bundle.putString("negative", getString(R.string.dialog_load_push_error_negative));
			bundle.putSerializable("icon", Costanti.DialogLogo.LOGO_APP);
			OneButtonDialog dialog = new OneButtonDialog();
			dialog.setArguments(bundle);
			dialog.show(getSupportFragmentManager(), OneButtonDialog.class.getName());
		}
	}

	/**
	 * With only the detail entry on the stack (count 1), the activity finishes instead of popping,
	 * which would leave an empty container. With another entry on top (count 2), the default back
	 * behaviour pops that entry.
	 */
	@Override
	public void onBackPressed() {
		// il dettaglio e' la base del back stack: da li' si esce
		if (getSupportFragmentManager().getBackStackEntryCount() > 1)
			super.onBackPressed();
		else
			finish();
	}

	@Override
	public void onAttivitaDettaglioFragmentInteraction(Event event) {
		// Only logs the call; the received event is not used.
		Log.d(tag, "[onAttivitaDettaglioFragmentInteraction] Called!");
	}

	@Override
	public void onPhotoFragmentInteractionListener() {
		Log.d(tag, "[onPhotoFragmentInteractionListener] Called!");
		// Calls Utility.enableFullScreen with false whenever the photo fragment reports an
		// interaction.
		Utility.enableFullScreen(this, false);
	}

}
