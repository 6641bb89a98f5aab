/*
 * Shows an alert dialog built from fragment arguments, with an optional title, message, scaled
 * logo icon and a single negative button. onCreateDialog assembles the dialog, and onStart then
 * blocks cancelling and takes over the button's click. A FORCE_LOGOUT operation makes the button
 * show the Progress overlay and run a logout task; when the task ends, it opens the login screen
 * and finishes the host activity. With no operation, the button only dismisses.
 */
package it.cymeren.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;

import it.cymeren.async.AsyncNotification;
import it.cymeren.async.LogoutAsyncTask;
import it.cymeren.omniaapp.BaseFragmentActivity;
import it.cymeren.omniaapp.LoginFragmentActivity;
import it.cymeren.omniaapp.R;
import it.cymeren.omniaapp.model.HttpServerResponse;
import it.cymeren.utility.Costanti;

public class OneButtonDialog extends DialogFragment {

	private Context mContext;
	private String message;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {		

		// Kept as a field so the logout callbacks in onStart can show and hide Progress on the
		// same activity and later finish it.
		mContext = getActivity();

		message = getArguments().getString("message");
		String negative=getArguments().getString("negative");
		String title=getArguments().getString("title");

		Costanti.DialogLogo icon = (Costanti.DialogLogo) getArguments().getSerializable("icon");

		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

		// Each argument is optional: a missing message, title or negative label just leaves that
		// part out of the dialog.
		if(message!=null)
			builder.setMessage(message);
		if(title!=null)
			builder.setTitle(title);
		if(negative!=null)
			builder.setNegativeButton(negative, null);
		
		if(icon!=null){
			Drawable d = null;
			switch (icon) {
			case LOGO_APP:
				Drawable drLogoApp = getResources().getDrawable(R.drawable.logo);
				Bitmap bitmapLogoApp=((BitmapDrawable) drLogoApp).getBitmap();
				// The logo is scaled to a square a thirteenth of the screen width on each side,
				// e.g. a 1080 px wide screen gives 1080 / 13 = 83 px.
				d = new BitmapDrawable(getResources(),Bitmap.createScaledBitmap(bitmapLogoApp, getResources().getDisplayMetrics().widthPixels / 13, getResources().getDisplayMetrics().widthPixels / 13, true));
				break;

			default:
				break;
			}
			if(d != null)
				builder.setIcon(d);
		}
		
		return builder.create();
	}

	@Override
	public void onStart() {
		super.onStart();

		AlertDialog dialog = (AlertDialog) getDialog();

		if(dialog != null){

			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);

			Button negativeButton = dialog.getButton(Dialog.BUTTON_NEGATIVE);
			// Setting the listener on the created button, instead of through the builder, keeps
			// the dialog open after a click, so every branch below chooses when to dismiss.
			negativeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					Costanti.DialogOperation dialogOperation = (Costanti.DialogOperation) OneButtonDialog.this.getArguments().getSerializable("operation");
					if(dialogOperation!=null){
						switch (dialogOperation) {
						case FORCE_LOGOUT:
							Progress.showProgress(mContext);
							new LogoutAsyncTask(getActivity(), new AsyncNotification() {

								@Override
								public void onTaskStarted() {
									// NTD
								}

								@Override
								public void onTaskAborted() {
									Progress.dismissProgress(mContext);
								}

								@Override
								public void onTaskUpdate(Integer... progress) {
									// NTD

								}

								@Override
								public void onTaskEnded(HttpServerResponse httpServerResponse) {

									Progress.dismissProgress(mContext);

									Intent startLogin = new Intent(mContext, LoginFragmentActivity.class);
									startActivity(startLogin);
									((BaseFragmentActivity) mContext).finish();
									// dismiss can throw IllegalStateException at this point; it is
									// caught and only printed, since the host activity is already
									// finishing.
									try {
										if(getDialog()!=null && getDialog().isShowing()){
											dismiss();
										}
									} catch (IllegalStateException e) {
										e.printStackTrace();
									}
								}
							}).execute(true);
							break;

						default:
							break;
						}
						// This runs right after the logout task is started, not after it ends; a
						// missing "return" key reads as false, so nothing is finished.
						Boolean returnHome=getArguments().getBoolean("return");
						if(returnHome!=null && returnHome){
							getActivity().setResult(Activity.RESULT_OK);
							getActivity().finish();
						}
					}
					else
						dismiss();
				}
			});
		}
	}

	// ---------- getters e setters -------------
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
