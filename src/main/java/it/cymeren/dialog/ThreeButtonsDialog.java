/*
 * Shows an alert dialog built from fragment arguments, with an optional title, message, scaled
 * logo icon and up to three buttons. onCreateDialog assembles it, and onStart makes it
 * non-cancellable and gives every button a listener that only dismisses, so no choice triggers
 * further work.
 */
package it.cymeren.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;

import it.cymeren.omniaapp.R;
import it.cymeren.utility.Costanti;

public class ThreeButtonsDialog extends DialogFragment {

	private Context mContext;
	private static String appPackageName;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {		
		mContext = getActivity();
		appPackageName=mContext.getApplicationContext().getPackageName();

		String message = getArguments().getString("message");
		String positive=getArguments().getString("positive");
		String neutral=getArguments().getString("neutral");
		String negative=getArguments().getString("negative");
		String title=getArguments().getString("title");



		Costanti.DialogLogo icon = (Costanti.DialogLogo) getArguments().getSerializable("icon");

		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

		// Only the buttons whose label argument is present are added to the dialog.
		if(message!=null)
			builder.setMessage(message);
		if(title!=null)
			builder.setTitle(title);
		if(negative!=null)
			builder.setNegativeButton(negative, null);
		if(positive!=null)
			builder.setPositiveButton(positive, null);
		if(neutral!=null)
			builder.setNeutralButton(neutral, null);

		if(icon!=null){
			Drawable d = null;
			switch (icon) {
			case LOGO_APP:
				Drawable drLogoApp = getResources().getDrawable(R.drawable.logo);
				Bitmap bitmapLogoApp=((BitmapDrawable) drLogoApp).getBitmap();
				// Same scaling as the one-button dialog: a square icon a thirteenth of the screen
				// width, e.g. a 720 px wide screen gives 55 px.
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

			// Neither an outside touch nor the back key cancels the dialog, so it can only be
			// closed through a button.
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);

			// Listeners are set on the created buttons in onStart, after the dialog exists, and
			// replace the builder's null listeners; each one only calls dismiss.
			Button negativeButton = dialog.getButton(Dialog.BUTTON_NEGATIVE);
			negativeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();				
				}
			});

			Button positiveButton = dialog.getButton(Dialog.BUTTON_POSITIVE);
			positiveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();				
				}
			});

			// The neutral button, like the other two, closes the dialog without reporting which
			// button was pressed.
			Button neutralButton = dialog.getButton(Dialog.BUTTON_NEUTRAL);
			neutralButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();				
				}
			});
		}

	}

}
