/*
 * Shows the comments of one BachecaItem and lets the user post a new one. onCreate reads the
 * BachecaItem, User and Info passed as serializable intent extras and then builds the screen in
 * initLayout. The screen has a toolbar with the app logo and, when the Info carries one, a
 * structure logo downloaded from the server. Below it, a RecyclerView is fed by
 * CommentsRecyclerViewAdapter with the user and item, and a button opens a text-entry dialog set
 * up to post a comment on that item.
 */
package it.cymeren.omniaapp;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.OnScrollListener;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import it.cymeren.cache.ImageLoaderListener;
import it.cymeren.cache.ImageLoaderManager;
import it.cymeren.dialog.TwoButtonsAndOneEditTextDialog;
import it.cymeren.omniaapp.adapter.CommentsRecyclerViewAdapter;
import it.cymeren.omniaapp.model.BachecaItem;
import it.cymeren.omniaapp.model.Info;
import it.cymeren.omniaapp.model.User;
import it.cymeren.omniaapp.widget.CustomizableButton;
import it.cymeren.omniaapp.widget.DividerItemDecorationBacheca;
import it.cymeren.utility.Costanti;
import it.cymeren.utility.Costanti.DialogLogo;
import it.cymeren.utility.Costanti.DialogOperation;
import it.cymeren.utility.Costanti.LayoutManagerType;
import it.cymeren.utility.Log;
import it.cymeren.utility.Utility;

import java.io.File;
import java.lang.ref.WeakReference;

public class CommentsFragmentActivity extends BaseFragmentActivity{

	private static final String tag = CommentsFragmentActivity.class.getName();
	
	private Toolbar toolbar;
	private BachecaItem bachecaItem;
	private User user;
	private Info info;
	protected RecyclerView mRecyclerView;
	protected RecyclerView.LayoutManager mLayoutManager;
	protected Costanti.LayoutManagerType mCurrentLayoutManagerType;
	protected CommentsRecyclerViewAdapter mAdapter;
	private CustomizableButton buttonCommenta;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comments);
		// These extras must be read before initLayout, which passes them to the adapter and uses
		// bachecaItem in the comment button handler.
		bachecaItem = (BachecaItem) getIntent().getSerializableExtra("bachecaItem");
		user = (User) getIntent().getSerializableExtra("user");
		info = (Info) getIntent().getSerializableExtra("info");
		initLayout();
	}
	
	@Override
	public boolean onSupportNavigateUp() {
		// Up navigation reports RESULT_CANCELED to the calling activity; returning true marks the
		// event as handled.
		setResult(Activity.RESULT_CANCELED);
		finish();
		return true;
	}
	
	private void initLayout(){
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setCollapsible(false);
        // Inflated without a parent, so its layout params come from the addView call further down.
        final View v = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.action_bar, null);
        final int statusBarHeight = Utility.getStatusBarHeight();
        Log.d(tag, "[initLayout] Toolbar Height: " + statusBarHeight);
        ImageView imageViewLogo = (ImageView) v.findViewById(R.id.imageViewLogo);
        LayoutParams imageViewLogo_llp = imageViewLogo.getLayoutParams();
        imageViewLogo_llp.height = statusBarHeight;
        // The logo keeps a fixed 3.28 width-to-height ratio: a height of 72 px gives a width of
        // 236 px.
        imageViewLogo_llp.width = (int) (statusBarHeight * 3.28);
        imageViewLogo.setLayoutParams(imageViewLogo_llp);
        
        ImageView imageViewLogoCustom = (ImageView) v.findViewById(R.id.imageViewLogoCustom);
        // The custom logo is loaded only when info, its struttura and a non-empty logo path are
        // all present; otherwise imageViewLogoCustom is left as inflated.
        if (info != null && info.getStruttura() != null && info.getStruttura().getLogo() != null && !info.getStruttura().getLogo().equals("")) {
        	Log.d(tag, "[initLayout] Logo Struttura: " + getString(R.string.server_url) + "/gestione" + File.separator + info.getStruttura().getLogo());
	
	        ImageLoaderManager im = ImageLoaderManager._instance();
			// The URL is server_url + "/gestione" + File.separator + logo path; the view is passed
			// as a WeakReference so a pending load does not keep it alive.
			im.loadBitmapFromURL(getString(R.string.server_url) + "/gestione" + File.separator + info.getStruttura().getLogo(), new WeakReference<View>(imageViewLogoCustom), new ImageLoaderListener() {
				@Override
				public void onLoadingComplete(String imageUri, WeakReference<View> view, Bitmap loadedImage) {
					// Tags the view with the URI that was actually loaded into it.
					view.get().setTag(imageUri);
					BitmapDrawable bd = new BitmapDrawable(getResources(),loadedImage);
					if (bd!=null) {
						int imageHeight = bd.getIntrinsicHeight();
						int imageWidth = bd.getIntrinsicWidth();
						// The width is scaled from the image's own aspect ratio at the fixed
						// height: a 400 x 100 image gives prop 4.0, so a height of 72 px yields a
						// width of 288 px.
						float prop = ((float)imageWidth) / ((float)imageHeight);
						LayoutParams imageViewLogoCustom_lp = view.get().getLayoutParams();
						imageViewLogoCustom_lp.height = statusBarHeight;
						imageViewLogoCustom_lp.width = (int) (statusBarHeight * prop);
						view.get().setLayoutParams(imageViewLogoCustom_lp);
						((ImageView) view.get()).setAdjustViewBounds(true);
						((ImageView) view.get()).setScaleType(ScaleType.FIT_CENTER);
						((ImageView) view.get()).setImageDrawable(bd);
					}
				}
			}, 500000);
        }
        
        toolbar.addView(v, new Toolbar.LayoutParams(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.WRAP_CONTENT));
        getSupportActionBar().setDisplayShowHomeEnabled(true);
	    getSupportActionBar().setHomeButtonEnabled(true);
	    // Shows the Up arrow, whose tap is handled by onSupportNavigateUp.
	    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
		mRecyclerView = (RecyclerView) findViewById(R.id.mRecyclerViewComments);
		// A transparent drawable makes the divider decoration add spacing without a visible line.
		mRecyclerView.addItemDecoration(new DividerItemDecorationBacheca(new ColorDrawable(Color.TRANSPARENT)));
		mRecyclerView.setHasFixedSize(true);
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());
		// Immediately replaced by setRecyclerViewLayoutManager; since no manager is attached yet,
		// that call restores scroll position 0.
		mLayoutManager = new LinearLayoutManager(this);
		mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
		setRecyclerViewLayoutManager(mCurrentLayoutManagerType);
		// Both callbacks only forward to super, so the listener adds no behaviour.
		mRecyclerView.setOnScrollListener(new OnScrollListener() {
				@Override
				public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
					super.onScrollStateChanged(recyclerView, newState);
				}
				@Override
				public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
					super.onScrolled(recyclerView, dx, dy);
				}
		});
		mAdapter = new CommentsRecyclerViewAdapter(CommentsFragmentActivity.this, user, bachecaItem);
		mRecyclerView.setAdapter(mAdapter);
		
		buttonCommenta = (CustomizableButton) findViewById(R.id.buttonCommenta);
		LayoutParams commenta_lp = buttonCommenta.getLayoutParams();
		// The button height is one ninth of Utility.size_x: 1080 gives 120 px.
		commenta_lp.height = Utility.size_x/9;
		buttonCommenta.setLayoutParams(commenta_lp);
		buttonCommenta.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(tag,"[setOnClickListener] Valore del Bid per il commento: " + bachecaItem.getBid());
				
				// These keys configure TwoButtonsAndOneEditTextDialog; bid ties the posted comment
				// to this item and operation selects the comment-posting action.
				Bundle bundle = new Bundle();
	    		bundle.putString("title", bachecaItem.getValue());
	    		bundle.putString("message", getString(R.string.dialog_post_comment_message));
	    		bundle.putString("negative", getString(R.string.dialog_post_comment_negative));
	    		bundle.putString("positive", getString(R.string.dialog_post_comment_positive));
	    		bundle.putString("bid", bachecaItem.getBid());
	    		bundle.putBoolean("return", true);
	    		bundle.putSerializable("icon", DialogLogo.LOGO_APP);
	    		bundle.putSerializable("operation", DialogOperation.POST_COMMENT);
	    		
	    		TwoButtonsAndOneEditTextDialog dialog = new TwoButtonsAndOneEditTextDialog();
	        	dialog.setArguments(bundle);
	     	    dialog.show(CommentsFragmentActivity.this.getSupportFragmentManager(), CommentsFragmentActivity.this.getString(R.string.dialog_post_comment));
	     	    
			}
		});
	}
	
	/**
	 * Swaps the layout manager while keeping the first fully visible item in view. The cast to
	 * LinearLayoutManager holds for both options because GridLayoutManager extends it.
	 */
	public void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
		int scrollPosition = 0;
		
		if (mRecyclerView.getLayoutManager() != null) {
			scrollPosition = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
		}

		switch (layoutManagerType) {
			case GRID_LAYOUT_MANAGER:
				mLayoutManager = new GridLayoutManager(this, Costanti.SPAN_COUNT);
				mCurrentLayoutManagerType = LayoutManagerType.GRID_LAYOUT_MANAGER;
				break;
			case LINEAR_LAYOUT_MANAGER:
				mLayoutManager = new LinearLayoutManager(this);
				mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
				break;
			// Any other type falls back to a linear list.
			default:
				mLayoutManager = new LinearLayoutManager(this);
				mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
		}
		mRecyclerView.setLayoutManager(mLayoutManager);
		// Applied after the new manager is set, because scrollToPosition acts through the current
		// manager.
		mRecyclerView.scrollToPosition(scrollPosition);
	}
}
