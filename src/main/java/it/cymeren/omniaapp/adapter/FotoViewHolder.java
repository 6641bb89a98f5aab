/*
 * Holds the views of one row for FotoRecyclerViewAdapter and sizes them from Utility.size_x. Only
 * the fields for the row's view type are filled; the others stay null. The adapter reads the grid
 * fields when binding and the load-more fields in its loading callbacks.
 */
package it.cymeren.omniaapp.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import it.cymeren.omniaapp.R;
import it.cymeren.omniaapp.widget.CustomizableTextView;
import it.cymeren.utility.Utility;

public class FotoViewHolder extends RecyclerView.ViewHolder {

    private static final String tag = FotoViewHolder.class.getName();

    protected RelativeLayout containerImageViewItem;
    protected ImageView imageViewItem;
    protected ImageView imageViewPrenota;
    protected ImageView imageViewCondividi;

    public CustomizableTextView textViewCaricaContenuti;
    public ProgressBar indeterminateProgressDialog;
    public RelativeLayout relativeLayoutCaricaContenuti;

    public FotoViewHolder(View itemView, int viewType) {
        super(itemView);
        // The viewType has to match the layout the adapter inflated, or findViewById returns null
        // and the casts or layout-param calls fail.
        if (viewType == FotoRecyclerViewAdapter.VIEW_GRID_ELEMENT) {
            this.containerImageViewItem = (RelativeLayout) itemView.findViewById(R.id.containerImageViewItem);
            this.imageViewItem = (ImageView) itemView.findViewById(R.id.imageViewItem);

            this.imageViewPrenota = (ImageView) itemView.findViewById(R.id.imageViewPrenota);
            this.imageViewCondividi = (ImageView) itemView.findViewById(R.id.imageViewCondividi);

            ViewGroup.LayoutParams prenota_lp = imageViewPrenota.getLayoutParams();
            // The book and share icons are squares one fifteenth of Utility.size_x; for example,
            // 1080 gives 72 by 72.
            prenota_lp.height = Utility.size_x / 15;
            prenota_lp.width = Utility.size_x / 15;

            this.imageViewPrenota.setLayoutParams(prenota_lp);

            ViewGroup.LayoutParams share_lp = imageViewCondividi.getLayoutParams();
            share_lp.height = Utility.size_x / 15;
            share_lp.width = Utility.size_x / 15;

            this.imageViewCondividi.setLayoutParams(share_lp);

        } else if (viewType == FotoRecyclerViewAdapter.VIEW_CARICA_CONTENUTI) {
            this.textViewCaricaContenuti = (CustomizableTextView) itemView.findViewById(R.id.textViewCaricaContenuti);
            this.indeterminateProgressDialog = (ProgressBar) itemView.findViewById(R.id.indeterminateProgressDialog);
            // The field is a RelativeLayout even though its view id is
            // linearLayoutCaricaContenuti, so the layout must declare that id on a RelativeLayout.
            this.relativeLayoutCaricaContenuti = (RelativeLayout) itemView.findViewById(R.id.linearLayoutCaricaContenuti);
            ViewGroup.LayoutParams containerContenuti_lp = relativeLayoutCaricaContenuti.getLayoutParams();
            // Only the height changes, to one fifth of Utility.size_x, e.g. 216 for 1080; the
            // width keeps its layout value.
            containerContenuti_lp.height = Utility.size_x / 5;

            relativeLayoutCaricaContenuti.setLayoutParams(containerContenuti_lp);
        }

    }
}
