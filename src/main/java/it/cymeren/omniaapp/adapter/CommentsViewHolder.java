/*
 * Caches the views of one comment row for CommentsRecyclerViewAdapter. The constructor finds the
 * container, the username, date and comment text views, and the remove area with its icon. The
 * getters then let the adapter size, show or hide, and fill them on each bind without searching
 * the view tree again.
 */
package it.cymeren.omniaapp.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import it.cymeren.omniaapp.R;
import it.cymeren.omniaapp.widget.CustomizableTextView;

public class CommentsViewHolder extends RecyclerView.ViewHolder {

	private static final String tag = CommentsViewHolder.class.getName();

	protected LinearLayout container;
	protected CustomizableTextView textViewUsername;
	protected CustomizableTextView textViewDate;
	protected LinearLayout linearLayoutRemoveComment;
	protected ImageView imageViewRemoveComment;
	protected LinearLayout containerCommento;
	protected CustomizableTextView textViewCommento;

	/**
	 * Each cast assumes the inflated layout declares these ids with these widget types. A mismatch
	 * fails here, when the row is created. viewType is not used.
	 */
	public CommentsViewHolder(View v, int viewType) {
		super(v);

		container = (LinearLayout) v.findViewById(R.id.container);
		textViewUsername = (CustomizableTextView) v.findViewById(R.id.textViewUsername);
		textViewDate = (CustomizableTextView) v.findViewById(R.id.textViewDate);
		linearLayoutRemoveComment = (LinearLayout) v.findViewById(R.id.linearLayoutRemoveComment);
		imageViewRemoveComment = (ImageView) v.findViewById(R.id.imageViewRemoveComment);
		containerCommento = (LinearLayout) v.findViewById(R.id.containerCommento);
		textViewCommento = (CustomizableTextView) v.findViewById(R.id.textViewCommento);
	}

	public LinearLayout getContainer() {
		return container;
	}

	public CustomizableTextView getTextViewUsername() {
		return textViewUsername;
	}

	public CustomizableTextView getTextViewDate() {
		return textViewDate;
	}

	public ImageView getImageViewRemoveComment() {
		return imageViewRemoveComment;
	}

	public LinearLayout getContainerCommento() {
		return containerCommento;
	}

	public CustomizableTextView getTextViewCommento() {
		return textViewCommento;
	}

	/**
	 * This is the clickable remove area. The adapter resizes it and attaches the click listener to
	 * it, not to the icon inside it.
	 */
	public LinearLayout getLinearLayoutRemoveComment() {
		return linearLayoutRemoveComment;
	}
}
