/*
 * Holds the views of one activity row in a RecyclerView list, looking each one up by id once when
 * the holder is built so that later binding can reuse them without searching the view tree again.
 */
package it.cymeren.omniaapp.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import it.cymeren.omniaapp.R;
import it.cymeren.omniaapp.widget.CustomizableTextView;

public class AttivitaViewHolder extends RecyclerView.ViewHolder{

    private static final String tag = AttivitaViewHolder.class.getName();

    /**
     * Protected, so adapter code in this package or a subclass can set text, images and visibility
     * on them directly.
     */
    protected LinearLayout containerRigaAttivita, containerSpazioInferiore, containerRigaDettaglioAttivita, containerImageViewOrologio;
    protected RelativeLayout containerImageViewItem;
    protected ImageView imageViewItem;
    protected CustomizableTextView textViewNomeAttivita, textViewOrario;

    public AttivitaViewHolder(View itemView, int viewType) {
        super(itemView);

        // Each cast must match the widget type in the inflated row layout, or construction throws
        // ClassCastException; an id missing from that layout leaves the field null.
        this.containerRigaAttivita = (LinearLayout) itemView.findViewById(R.id.containerRigaAttivita);
        this.containerImageViewItem = (RelativeLayout) itemView.findViewById(R.id.containerImageViewItem);
        this.imageViewItem = (ImageView) itemView.findViewById(R.id.imageViewItem);
        this.containerSpazioInferiore = (LinearLayout) itemView.findViewById(R.id.containerSpazioInferiore);
        this.textViewNomeAttivita = (CustomizableTextView) itemView.findViewById(R.id.textViewNomeAttivita);
        this.textViewOrario = (CustomizableTextView) itemView.findViewById(R.id.textViewOrario);
        this.containerImageViewOrologio = (LinearLayout) itemView.findViewById(R.id.containerImageViewOrologio);
        this.containerRigaDettaglioAttivita = (LinearLayout) itemView.findViewById(R.id.containerRigaDettaglioAttivita);

    }

}
