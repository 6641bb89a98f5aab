/*
 * Shows and hides one shared full-screen, non-cancellable loading overlay, a DialogFragment found
 * by its class-name tag. The static showProgress and dismissProgress take an activity context,
 * cast it to FragmentActivity and do their fragment work on its UI thread, so they can be called
 * from background callbacks. dismissProgress only finds an overlay that was shown through the same
 * activity's fragment manager.
 */
package it.cymeren.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import it.cymeren.omniaapp.R;
import it.cymeren.utility.Log;
import it.cymeren.utility.Utility;

public class Progress extends DialogFragment {

	private static final String tag = Progress.class.getName();

	public static void showProgress(Context mContext){
		Log.d(tag, "[showProgress] Show progress requested ... " );

		final FragmentActivity fa = (FragmentActivity)  mContext;

		fa.runOnUiThread(new Runnable() { 
			public void run() {
				FragmentManager fm = fa.getSupportFragmentManager();

				if(fm!=null){

					Log.d(tag, "[showProgress] FragmentManager is instanciated!" );
					// A visible overlay under this tag makes the call a no-op, so repeated shows
					// don't stack.
					Progress pf=(Progress) fm.findFragmentByTag(Progress.class.getName());

					if(pf!=null && pf.isVisible()){
						Log.d(tag, "[showProgress] Progress is already visible, returning!" );
						return;
					}
					else{
						Log.d(tag, "[showProgress] Progress is not visible or instanciated...building!" );
						FragmentTransaction ft= fm.beginTransaction(); 
						Progress progress=new Progress();
						Log.d(tag, "[showProgress] isFinishing? " + fa.isFinishing());
						// No overlay is shown while the activity is finishing, and any exception
						// from showing is printed and swallowed.
						if(!fa.isFinishing()){
							try{
								progress.show(ft,Progress.class.getName());
								// Running the transaction at once registers the fragment under its
								// tag now, so a dismissProgress queued right after can find it.
								fm.executePendingTransactions();
							}
							catch(Exception e){
								e.printStackTrace();
							}
						}
					}
				}
			}
		});
	}


	public static void dismissProgress(Context mContext){
		Log.d(tag, "[dismissProgress] Dismiss progress requested ... " );

		final FragmentActivity fa = (FragmentActivity)  mContext;

		if(fa!=null){

			fa.runOnUiThread(new Runnable() { 
				public void run() {
					FragmentManager fm = fa.getSupportFragmentManager();

					if(fm!=null){

						Log.d(tag, "[dismissProgress] FragmentManager is instanciated!" );
						Progress pf=(Progress) fm.findFragmentByTag(Progress.class.getName());

						// Any one of these states counts as present, so an overlay that is hidden
						// or detached is still dismissed.
						if(pf!=null && (pf.getDialog().isShowing() || pf.isVisible() || pf.isInLayout() || pf.isHidden() || pf.isDetached())){

							Log.d(tag, "[dismissProgress] Dismissing..." );
							try{
								pf.dismiss();
							}
							catch(IllegalStateException e){
								e.printStackTrace();
							}
						}
					}
				}
			});
		}
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The window is made transparent and titleless so only the spinner layout shows;
		// requestFeature has to be called before the dialog's content is set, which has not yet
		// happened in onCreateView.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().setCancelable(false);

		DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() { 
			@Override 
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) { 

				// Consuming the back key, together with setCancelable(false) and no outside-touch
				// cancel, leaves dismissProgress as the only way to close the overlay.
				if(keyCode== KeyEvent.KEYCODE_BACK){

					return true;
				}

				return false; } }; 
				getDialog().setOnKeyListener(keyListener);
				getDialog().setCanceledOnTouchOutside(false);

				//inflate, in questo caso, un semplice layout
				View v = inflater.inflate(R.layout.progress_full_screen, container, false);
				
				CircularProgressBar progress= (CircularProgressBar) v.findViewById(R.id.progress);
				progress.setClickable(false);
				ViewGroup.LayoutParams parametriProgressBar = progress.getLayoutParams();
				// The spinner is square, a fifth of Utility.size_x on each side, e.g. 1080 gives
				// 216.
				parametriProgressBar.height=Utility.size_x/5;
				parametriProgressBar.width=Utility.size_x/5;
				
				progress.setLayoutParams(parametriProgressBar);
				
				return v;
	}

}
