/*
 * Caches the child views of one row of a video RecyclerView so the adapter can bind data without
 * repeated lookups. The constructor looks up the gallery element's views only when the view type
 * is the element layout, then forces the three action icons into squares one fifteenth of
 * Utility.size_x wide. The progress and load-more fields are not assigned by this constructor.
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
import it.cymeren.omniaapp.widget.CustomizableTextView;
import it.cymeren.utility.Utility;

public class VideoViewHolder extends RecyclerView.ViewHolder {

    private static final String tag = VideoViewHolder.class.getName();

    //Generali
    protected ProgressBar indeterminateProgressDialog;
    /**
     * Like the progress bar, these load-more views are never looked up here, so they stay null
     * unless something else sets them.
     */
    protected RelativeLayout relativeLayoutCaricaContenuti;
    protected CustomizableTextView textViewCaricaContenuti;

    //Elemento della galleria video
    protected LinearLayout containerGalleryVideo;
    protected RelativeLayout containerImageViewItem;
    protected ImageView imageViewItem;
    protected ImageView imageViewPrenota;
    protected ImageView imageViewCondividi;
    protected ImageView imageViewCamera;
    protected LinearLayout containerSpazioInferiore;
    protected LinearLayout containerRigaCalendar;
    protected CustomizableTextView textViewGiorno;
    protected CustomizableTextView textViewGiornoSettimana;
    protected CustomizableTextView textViewMese;

    /**
     * For any viewType other than VIEW_LAYOUT_ELEMENT every field stays null, so binding code must
     * check the row's type before touching them.
     */
    public VideoViewHolder(View itemView, int viewType) {
        super(itemView);

        if(viewType==VideoRecyclerViewAdapter.VIEW_LAYOUT_ELEMENT){

            // Each cast assumes the inflated element layout contains a view of that id and class;
            // a mismatch fails with ClassCastException here.
            containerGalleryVideo = (LinearLayout) itemView.findViewById(R.id.containerGalleryVideo);
            containerImageViewItem = (RelativeLayout) itemView.findViewById(R.id.containerImageViewItem);
            imageViewItem = (ImageView) itemView.findViewById(R.id.imageViewItem);
            imageViewPrenota = (ImageView) itemView.findViewById(R.id.imageViewPrenota);
            imageViewCondividi = (ImageView) itemView.findViewById(R.id.imageViewCondividi);
            imageViewCamera = (ImageView) itemView.findViewById(R.id.imageViewCamera);
            containerSpazioInferiore = (LinearLayout) itemView.findViewById(R.id.containerSpazioInferiore);
            containerRigaCalendar = (LinearLayout) itemView.findViewById(R.id.containerRigaCalendar);
            textViewGiorno = (CustomizableTextView) itemView.findViewById(R.id.textViewGiorno);
            textViewGiornoSettimana = (CustomizableTextView) itemView.findViewById(R.id.textViewGiornoSettimana);
            textViewMese = (CustomizableTextView) itemView.findViewById(R.id.textViewMese);

            //Ridimensiono in modo che ogni icona occupi 1/15 della larghezza dello schermo
            ViewGroup.LayoutParams prenota_lp = imageViewPrenota.getLayoutParams();
            // Integer division truncates: a size_x of 1080 gives 72 for each side, while 1000
            // gives 66.
            prenota_lp.height = Utility.size_x / 15;
            prenota_lp.width = Utility.size_x / 15;
            // Setting the params back, rather than only mutating them, asks the view to lay itself
            // out again at the new size.
            imageViewPrenota.setLayoutParams(prenota_lp);

            ViewGroup.LayoutParams share_lp = imageViewCondividi.getLayoutParams();
            share_lp.height = Utility.size_x / 15;
            share_lp.width = Utility.size_x / 15;
            imageViewCondividi.setLayoutParams(share_lp);

            ViewGroup.LayoutParams camera_lp = imageViewCamera.getLayoutParams();
            camera_lp.height = Utility.size_x / 15;
            camera_lp.width = Utility.size_x / 15;
            imageViewCamera.setLayoutParams(camera_lp);

        }
    }
}
