/*
 * Shows one calendar row per entry of galleryFotoDays, parsing each entry's date string to display
 * the day number and short weekday. Position 0 starts selected, but unlike the activity calendar,
 * the constructor does not notify the listener. A tap moves the single selection, rebinds every
 * row, and passes the entry's own date string to the listener.
 */
package it.cymeren.omniaapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.cymeren.omniaapp.R;
import it.cymeren.omniaapp.model.FotoDays;
import it.cymeren.omniaapp.model.GalleryFotoDays;
import it.cymeren.utility.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class CalendarFotoRecyclerViewAdapter extends RecyclerView.Adapter<CalendarFotoViewHolder> {

    private static final String tag = CalendarFotoRecyclerViewAdapter.class.getName();
    protected Context mContext;
    /**
     * Only the reference is stored. Binding and getItemCount read its items list each time, so
     * changes to that list need a notify call to show.
     */
    protected GalleryFotoDays galleryFotoDays;
    protected OnDateChangesListener mDataChangeListener;

    private SparseBooleanArray selectedPosition;

    public interface OnDateChangesListener {
        public void onDateChanged(String date);
    }

    public CalendarFotoRecyclerViewAdapter(Context context, GalleryFotoDays galleryFotoDays, OnDateChangesListener dataChangeListener){
        this.mContext = context;
        this.galleryFotoDays = galleryFotoDays;
        this.mDataChangeListener = dataChangeListener;

        selectedPosition = new SparseBooleanArray();
        // Row 0 looks selected from the start, yet onDateChanged fires only after a tap.
        selectedPosition.put(0, true);
    }

	@Override
	public CalendarFotoViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.riga_calendar, viewGroup, false);
        CalendarFotoViewHolder viewHolder = new CalendarFotoViewHolder(view, viewType);
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(CalendarFotoViewHolder viewHolder, final int position) {
        final FotoDays fotoDays = galleryFotoDays.getItems().get(position);
        // A new formatter per bind expects strings in year-month-day form with hyphens.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        try {
            final Calendar calendar = GregorianCalendar.getInstance();

            // If parsing fails, the catch only prints the stack trace. A recycled row then keeps
            // the text, click listener and selected state of its earlier bind.
            final Date parsedDate = sdf.parse(fotoDays.getData());

            calendar.setTime(parsedDate);
            String day = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());

            viewHolder.getTextViewGiorno().setText(""+calendar.get(Calendar.DATE));
            viewHolder.getTextViewGiornoSettimana().setText(day.toUpperCase());
            viewHolder.getTextViewMese().setVisibility(View.GONE);
            viewHolder.getTextViewMese().setText(("" + calendar.get(Calendar.MONTH)).toUpperCase());

            viewHolder.getContainerRigaCalendar().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    selectedPosition.clear();
                    Log.d(tag, "[setOnClickListener] Ho resettato (" +selectedPosition.size()+ "). Imposto per la position (" + position + ") il valore (true)");
                    selectedPosition.put(position, true);

                    notifyDataSetChanged();

                    // Sends the stored string unchanged, not a reformatted copy of the parsed
                    // date.
                    mDataChangeListener.onDateChanged(fotoDays.getData());

                }

            });


            // Absent keys read as false, so only the last tapped position, or 0 before any tap, is
            // shown selected.
            if(selectedPosition.get(position) == true){
                viewHolder.getContainerRigaCalendar().setSelected(true);
            }
            else{
                viewHolder.getContainerRigaCalendar().setSelected(false);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

	}

	@Override
	public int getItemCount() {
		// Reads the list size on each call, matching the index range used by onBindViewHolder.
		return galleryFotoDays.getItems().size();
	}




}
