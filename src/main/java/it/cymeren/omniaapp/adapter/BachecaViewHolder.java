/*
 * Holds the widgets of one row in a post list, looked up by view type: image and text post rows
 * share one set of fields, and the loading row has its own. The constructor finds the views once
 * and sizes avatar, delete icon, button bar and loading row as fractions of Utility.size_x. It
 * then shows either the post image or the post text. Fields for the other kind of row stay null,
 * so callers must know the view type before touching them.
 */
package it.cymeren.omniaapp.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import it.cymeren.omniaapp.R;
import it.cymeren.omniaapp.widget.CustomizableButton;
import it.cymeren.omniaapp.widget.CustomizableTextView;
import it.cymeren.utility.Utility;

public class BachecaViewHolder extends RecyclerView.ViewHolder {

	private static final String tag = BachecaViewHolder.class.getName();

	public int position;


	// IMAGE (0) & TEXT (1)
	public LinearLayout container;
	public LinearLayout containerImageViewAvatar;
	public ImageView imageViewAvatar;
	public CustomizableTextView textViewStato;
	public CustomizableTextView textViewDate;
	public ImageView imageViewDelete;

	public LinearLayout containerPost;
	public ImageView imageViewPost;
	public CustomizableTextView textViewPost;

	public LinearLayout linearLayoutContainerBottoni;
	public CustomizableButton buttonNumeroCommenti;
	public CustomizableButton buttonCommenta;
	public CustomizableButton buttonCondividi;

	public LinearLayout linearLayoutCommenti;

	// LOAD (2)
	public CustomizableTextView textViewCaricaContenuti;
	/**
	 * Assigned only for VIEW_CARICA_CONTENUTI rows, and null in post rows, like the other two
	 * loading fields.
	 */
	public ProgressBar indeterminateProgressDialog;
	public RelativeLayout relativeLayoutCaricaContenuti;

	public BachecaViewHolder(View v, int viewType) {
		super(v);

		// Image and text rows inflate the same widget set and differ only in the branch below,
		// which decides which post view is visible.
		if(viewType == BachecaRecyclerViewAdapter.VIEW_IMAGE || viewType == BachecaRecyclerViewAdapter.VIEW_TEXT){
			container = (LinearLayout) v.findViewById(R.id.container);
			containerImageViewAvatar = (LinearLayout) v.findViewById(R.id.containerImageViewAvatar);
			imageViewAvatar = (ImageView) v.findViewById(R.id.imageViewAvatar);
			textViewStato = (CustomizableTextView) v.findViewById(R.id.textViewStato);
			textViewDate = (CustomizableTextView) v.findViewById(R.id.textViewDate);
			imageViewDelete = (ImageView) v.findViewById(R.id.imageViewDelete);
			containerPost = (LinearLayout) v.findViewById(R.id.containerPost);
			imageViewPost = (ImageView) v.findViewById(R.id.imageViewPost);
			textViewPost = (CustomizableTextView) v.findViewById(R.id.textViewPost);
			linearLayoutContainerBottoni = (LinearLayout) v.findViewById(R.id.linearLayoutContainerBottoni);
			buttonNumeroCommenti = (CustomizableButton) v.findViewById(R.id.buttonNumeroCommenti);
			buttonCommenta = (CustomizableButton) v.findViewById(R.id.buttonCommenta);
			buttonCondividi = (CustomizableButton) v.findViewById(R.id.buttonCondividi);
			linearLayoutCommenti = (LinearLayout) v.findViewById(R.id.linearLayoutCommenti);

			// Image rows get a container exactly Utility.size_x tall. With size_x at 1080 the
			// container is 1080 high, so the post area follows that value.
			if(viewType == BachecaRecyclerViewAdapter.VIEW_IMAGE){
				ViewGroup.LayoutParams container_lp = container.getLayoutParams();
				container_lp.height = Utility.size_x;
				container.setLayoutParams(container_lp);

				textViewPost.setVisibility(View.GONE);
				imageViewPost.setVisibility(View.VISIBLE);
			}

			else if(viewType == BachecaRecyclerViewAdapter.VIEW_TEXT){
				imageViewPost.setVisibility(View.GONE);
				textViewPost.setVisibility(View.VISIBLE);

			}

			// The avatar box is square at one tenth of size_x. With 1080 it is 108 by 108; integer
			// division drops any remainder.
			ViewGroup.LayoutParams containerAvatar_lp = containerImageViewAvatar.getLayoutParams();
			containerAvatar_lp.height = Utility.size_x / 10;
			containerAvatar_lp.width = Utility.size_x / 10;
			containerImageViewAvatar.setLayoutParams(containerAvatar_lp);

			// The delete icon is half the avatar size: 1080 / 20 gives 54 by 54.
			ViewGroup.LayoutParams delete_lp = imageViewDelete.getLayoutParams();
			delete_lp.height = Utility.size_x / 20;
			delete_lp.width = Utility.size_x / 20;
			imageViewDelete.setLayoutParams(delete_lp);

			// Only the height of the button bar is set. The width stays as the layout gives it;
			// 1080 / 14 truncates 77.14 to 77.
			ViewGroup.LayoutParams containerBottoni_lp = linearLayoutContainerBottoni.getLayoutParams();
			containerBottoni_lp.height = Utility.size_x / 14;
			linearLayoutContainerBottoni.setLayoutParams(containerBottoni_lp);

			// Passing null clears the button's text transformation, such as forced upper case, so
			// labels show as set. The null checks skip buttons the inflated layout does not
			// contain.
			if(buttonCommenta != null) {
				buttonCommenta.setTransformationMethod(null);
			}

			if(buttonCondividi != null) {
				buttonCondividi.setTransformationMethod(null);
			}

			if(buttonNumeroCommenti != null) {
				buttonNumeroCommenti.setTransformationMethod(null);
			}

		}

		else if(viewType == BachecaRecyclerViewAdapter.VIEW_CARICA_CONTENUTI) {
			textViewCaricaContenuti = (CustomizableTextView) v.findViewById(R.id.textViewCaricaContenuti);
			indeterminateProgressDialog = (ProgressBar) v.findViewById(R.id.indeterminateProgressDialog);
			relativeLayoutCaricaContenuti = (RelativeLayout) v.findViewById(R.id.linearLayoutCaricaContenuti);

			ViewGroup.LayoutParams containerContenuti_lp = relativeLayoutCaricaContenuti.getLayoutParams();
			// The loading row height matches the avatar size, one tenth of size_x.
			containerContenuti_lp.height = Utility.size_x / 10;
			relativeLayoutCaricaContenuti.setLayoutParams(containerContenuti_lp);

		}
	}



}
