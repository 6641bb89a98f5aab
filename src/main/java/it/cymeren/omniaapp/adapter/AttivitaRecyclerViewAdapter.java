/*
 * Shows a list of events as cards whose parts are sized from the screen width in `Utility.size_x`;
 * each card has a photo loaded by Picasso, a title and a time. The constructor keeps the context
 * and the `Events` holder, and stores itself in a static field that `_instance()` returns, so
 * other code can reach whichever adapter was created last. Tapping a photo opens the event's
 * detail fragment, so the context must be a `FragmentActivity`. `updateEvent` swaps one item and
 * redraws the whole list.
 */
package it.cymeren.omniaapp.adapter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import it.cymeren.omniaapp.R;
import it.cymeren.omniaapp.fragment.AttivitaDettaglioFragment;
import it.cymeren.omniaapp.model.Event;
import it.cymeren.omniaapp.model.Events;
import it.cymeren.utility.Utility;

public class AttivitaRecyclerViewAdapter extends RecyclerView.Adapter<AttivitaViewHolder> {

    private static final String tag = AttivitaRecyclerViewAdapter.class.getName();

    /**
     * Each new adapter overwrites this field, so it always points at the most recently created
     * one.
     */
    protected static AttivitaRecyclerViewAdapter attivitaRecyclerViewAdapter;

    private Context mContext;
    private Events events;

    public AttivitaRecyclerViewAdapter(Context context, Events events) {
        this.mContext = context;
        this.events = events;

        AttivitaRecyclerViewAdapter.attivitaRecyclerViewAdapter = this;
    }

    public static AttivitaRecyclerViewAdapter _instance() {
        return attivitaRecyclerViewAdapter;
    }

    @Override
    public AttivitaViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.attivita_row_item, viewGroup,
                false);
        // `getItemViewType` is not overridden, so `viewType` here is always the default type.
        return new AttivitaViewHolder(convertView, viewType);
    }

    @Override
    public void onBindViewHolder(AttivitaViewHolder holder, int position) {
        // Binding does nothing when the item list is null or empty.
        if (events.getItems() != null && events.getItems().size() > 0) {
            final Event event = events.getItems().get(position);
            if (event != null) {
                //Gestisco l'altezza del linearlayout contenitore delle attivita...
                int altezzaRiga = ((Utility.size_x / 5) * 4) / 2;

                Log.d(tag, "[onBindViewHolder] Altezza riga layout: " + (((Utility.size_x / 5) * 4) / 2));
                // Sizes use integer division. With `size_x` 1080, `altezzaRiga` is 1080/5=216,
                // times 4 = 864, halved = 432. The card is then 432+108=540 high, the bottom
                // spacer 144, the detail row 108 and the clock box 86x86.
                ViewGroup.LayoutParams cardview_lp = holder.containerRigaAttivita.getLayoutParams();
                cardview_lp.height = altezzaRiga + (altezzaRiga / 4);
                cardview_lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                holder.containerRigaAttivita.setLayoutParams(cardview_lp);

                ViewGroup.LayoutParams rigaInferioreview_lp = holder.containerSpazioInferiore.getLayoutParams();
                rigaInferioreview_lp.height = altezzaRiga / 3;
                rigaInferioreview_lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                holder.containerSpazioInferiore.setLayoutParams(rigaInferioreview_lp);

                ViewGroup.LayoutParams containerdettaglioAtt_llp = holder.containerRigaDettaglioAttivita.getLayoutParams();
                containerdettaglioAtt_llp.height = altezzaRiga / 4;
                containerdettaglioAtt_llp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                holder.containerRigaDettaglioAttivita.setLayoutParams(containerdettaglioAtt_llp);

                ViewGroup.LayoutParams containerOrologio_llp = holder.containerImageViewOrologio.getLayoutParams();
                containerOrologio_llp.height = altezzaRiga / 5;
                containerOrologio_llp.width = altezzaRiga / 5;
                holder.containerImageViewOrologio.setLayoutParams(containerOrologio_llp);

                // Holders are recycled, so the placeholder is set first; this stops a previous
                // row's picture from showing while loading or when the event has no photo.
                holder.imageViewItem.setImageResource(R.drawable.placeholder_video);
                //Controllo per l'aspect ratio
                holder.imageViewItem.setAdjustViewBounds(true);
                holder.imageViewItem.setScaleType(ImageView.ScaleType.FIT_XY);

                Log.d("TEST", "Valore foto: " + event.getFoto());
                if (!event.getFoto().equals("")) {
                    Picasso.with(mContext).load(event.getFoto()).into(holder.imageViewItem);
                } else {
                    // With no photo, any load still pending for this recycled `ImageView` is
                    // cancelled, so it cannot replace the placeholder later.
                    Picasso.with(mContext).cancelRequest(holder.imageViewItem);
                }

                // The listener is set again on every bind and captures the final `event`, so a tap
                // always opens the event currently shown in the row.
                holder.imageViewItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        it.cymeren.utility.Log.d(tag,"[onBindViewHolder][onClick] Click Attvita...avvio event!");
                        // The detail is added on top of `container_fragment_attivita` rather than
                        // replacing it, and is put on the back stack so Back pops it and returns
                        // to the list.
                        AttivitaDettaglioFragment adf = AttivitaDettaglioFragment.newInstance(event);
                        ((FragmentActivity) mContext).getSupportFragmentManager().beginTransaction()
                                .add(R.id.container_fragment_attivita, adf, AttivitaDettaglioFragment.class.getName())
                                .addToBackStack(AttivitaDettaglioFragment.class.getName())
                                .commit();
                    }
                });

                //Se l'oggetto ha il campo titolo != null lo utilizzo altrimenti da errori...
                String titoloAttivita = event.getTitolo();
                // A null title or time is set as empty text, so a recycled row does not keep the
                // previous event's text.
                if (titoloAttivita != null) {
                    holder.textViewNomeAttivita.setText(titoloAttivita);
                } else {
                    holder.textViewNomeAttivita.setText("");
                }

                String orarioAttivita = event.getOra();
                if (orarioAttivita != null) {
                    holder.textViewOrario.setText(orarioAttivita);
                } else {
                    holder.textViewOrario.setText("");
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return events.getItems().size();
    }

    /**
     * Replaces the item in the shared list; `position` must be within the list.
     * `notifyDataSetChanged` rebinds every row, not just this one.
     */
    public void updateEvent(int position, Event event) {
        events.getItems().set(position, event);
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own `Events` object, so any change made to it affects what the adapter
     * shows.
     */
    public Events getEvents() {
        return events;
    }
}
