/*
 * Holds the views of one calendar row of the photo list for a RecyclerView adapter. It looks up
 * the container and the three text views (day, weekday and month) once in the constructor and
 * exposes them through getters for the binding code.
 */
package it.cymeren.omniaapp.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import it.cymeren.omniaapp.R;
import it.cymeren.omniaapp.widget.CustomizableTextView;

public class CalendarFotoViewHolder extends RecyclerView.ViewHolder {

	private static final String tag = CalendarFotoViewHolder.class.getName();

	protected LinearLayout containerRigaCalendar;
	protected CustomizableTextView textViewGiorno;
	protected CustomizableTextView textViewGiornoSettimana;
	protected CustomizableTextView textViewMese;

	/**
	 * Each lookup runs once per inflated row, so binding on recycle skips findViewById. The casts
	 * depend on the layout declaring these ids with these widget types. viewType is accepted but
	 * not read.
	 */
	public CalendarFotoViewHolder(View v, int viewType) {
		super(v);

		containerRigaCalendar = (LinearLayout) v.findViewById(R.id.containerRigaCalendar);
		textViewGiorno = (CustomizableTextView) v.findViewById(R.id.textViewGiorno);
		textViewGiornoSettimana = (CustomizableTextView) v.findViewById(R.id.textViewGiornoSettimana);
		textViewMese = (CustomizableTextView) v.findViewById(R.id.textViewMese);
	}

	public LinearLayout getContainerRigaCalendar() {
		return containerRigaCalendar;
	}

	public CustomizableTextView getTextViewGiorno() {
		return textViewGiorno;
	}

	public CustomizableTextView getTextViewGiornoSettimana() {
		return textViewGiornoSettimana;
	}

	public CustomizableTextView getTextViewMese() {
		return textViewMese;
	}
}
