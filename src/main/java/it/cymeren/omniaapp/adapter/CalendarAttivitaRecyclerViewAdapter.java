/*
 * Lists a fixed number of consecutive days, starting from the moment the adapter is built, with
 * exactly one selected row. The constructor builds the dates and reports the first one to the
 * listener at once. A tap on a row moves the selection, rebinds every row so only that row looks
 * selected, and reports its date as year-month-day text.
 */
package it.cymeren.omniaapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.cymeren.omniaapp.R;
import it.cymeren.utility.Costanti;
import it.cymeren.utility.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class CalendarAttivitaRecyclerViewAdapter extends RecyclerView.Adapter<CalendarAttivitaViewHolder> {

    private static final String tag = CalendarFotoRecyclerViewAdapter.class.getName();
    protected Context mContext;
    protected OnDateChangesListener mDataChangeListener;
    /**
     * One formatter is shared by the constructor and every click handler.
     */
    protected SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    /**
     * One Date per row. Index 0 is the creation time and each later entry is one more day away.
     */
    protected Date[] days;

    /**
     * Never holds more than one true key, because every click clears it before putting the new
     * one.
     */
    private SparseBooleanArray selectedPosition;

    public interface OnDateChangesListener {
        public void onDateChanged(String date);
    }

    public CalendarAttivitaRecyclerViewAdapter(Context context, OnDateChangesListener dataChangeListener){
        this.mContext = context;
        this.mDataChangeListener = dataChangeListener;

        days = new Date[Costanti.ATTIVITA_NUM_GIORNI];

        Calendar calendar = GregorianCalendar.getInstance();
        for(int i=0; i < days.length; i++){
            days[i] = calendar.getTime();
            // Adding a fixed DAY_IN_MILLIS keeps the same time of day in each step rather than
            // moving to midnight.
            calendar.setTimeInMillis(calendar.getTimeInMillis() + Costanti.DAY_IN_MILLIS);
        }

        selectedPosition = new SparseBooleanArray();
        selectedPosition.put(0, true);

        // Called from the constructor, so the listener must be ready to receive a date before the
        // adapter exists.
        mDataChangeListener.onDateChanged(sdf.format(days[0]));

    }

	@Override
	public CalendarAttivitaViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.riga_calendar, viewGroup, false);
        CalendarAttivitaViewHolder viewHolder = new CalendarAttivitaViewHolder(view, viewType);
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(CalendarAttivitaViewHolder viewHolder, final int position) {
        final Date parsedDate = days[position];
        // A fresh Calendar per bind reads the day-of-month and weekday fields of this row's Date.
        final Calendar calendar = GregorianCalendar.getInstance();


        calendar.setTime(parsedDate);
        String day = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());

        viewHolder.getTextViewGiorno().setText(""+calendar.get(Calendar.DATE));
        viewHolder.getTextViewGiornoSettimana().setText(day.toUpperCase());
        viewHolder.getTextViewMese().setVisibility(View.GONE);
        viewHolder.getTextViewMese().setText(""+calendar.get(Calendar.MONTH));

        // The listener is replaced on each bind and captures this bind's position and date, so a
        // recycled row reports the day it currently shows.
        viewHolder.getContainerRigaCalendar().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                selectedPosition.clear();
                Log.d(tag, "[setOnClickListener] Ho resettato (" +selectedPosition.size()+ "). Imposto per la position (" + position + ") il valore (true)");
                selectedPosition.put(position, true);

                // Rebinding every row is what clears the selected look from the previously chosen
                // row.
                notifyDataSetChanged();

                mDataChangeListener.onDateChanged(sdf.format(parsedDate));
            }

        });


        // SparseBooleanArray.get returns false for absent keys, so every row but the chosen one is
        // unselected.
        if(selectedPosition.get(position) == true){
            viewHolder.getContainerRigaCalendar().setSelected(true);
        }
        else{
            viewHolder.getContainerRigaCalendar().setSelected(false);
        }

	}

	@Override
	public int getItemCount() {
		// The count comes from the same constant that sizes days, so positions always index inside
		// the array.
		return Costanti.ATTIVITA_NUM_GIORNI;
	}




}
