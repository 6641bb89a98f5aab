/*
 * Shows a photo gallery as a grid in a RecyclerView, with a footer row that pages more photos in
 * from the server. The GalleryFoto passed to the constructor is the shared state: binding reads
 * its items, updateFotoGallery replaces one, and loadMoreFotoItems appends a page and updates its
 * paging fields. Each grid cell gets click handlers bound to its Foto: one opens
 * PhotoSliderFragment at that position, one shares the photo on Facebook as an Open Graph action,
 * and one opens a booking dialog. The footer appears only when the list holds at least
 * Costanti.NUM_FOTO_REFRESH items.
 */
package it.cymeren.omniaapp.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import co.uk.rushorm.core.RushSearch;

import com.facebook.share.model.ShareOpenGraphAction;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.model.ShareOpenGraphObject;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.widget.ShareDialog;
import com.squareup.picasso.Picasso;

import it.cymeren.async.AsyncNotification;
import it.cymeren.async.GetFotoDaysByDateAsyncTask;
import it.cymeren.dialog.TwoButtonsDialog;
import it.cymeren.omniaapp.MainFragmentActivity;
import it.cymeren.omniaapp.R;
import it.cymeren.omniaapp.fragment.HomeFragment;
import it.cymeren.omniaapp.fragment.PhotoSliderFragment;
import it.cymeren.omniaapp.model.Foto;
import it.cymeren.omniaapp.model.GalleryFoto;
import it.cymeren.omniaapp.model.HttpServerResponse;
import it.cymeren.omniaapp.model.Info;
import it.cymeren.utility.Costanti;
import it.cymeren.utility.Log;

/**
 * Uses two view types: grid cells for photos, and one trailing load-more row. Photo positions map
 * directly to item indices because the footer is always last.
 */
public class FotoRecyclerViewAdapter extends RecyclerView.Adapter<FotoViewHolder> {

    public final static int VIEW_GRID_ELEMENT = 1;
    public final static int VIEW_CARICA_CONTENUTI = 2;
    private static final String tag = FotoRecyclerViewAdapter.class.getName();

    /**
     * Set by every constructor call, so _instance() returns the most recently built adapter, or
     * null before the first one.
     */
    protected static FotoRecyclerViewAdapter fotoRecyclerViewAdapter;

    /**
     * Also cast to MainFragmentActivity and FragmentActivity in click handlers, so it must be such
     * an activity.
     */
    private Context mContext;
    private GalleryFoto galleryFoto;
    /**
     * Zero means the width is unknown; cells then wrap their content height instead of being sized
     * from it.
     */
    private int recycleViewWidth = 0;
    /**
     * Passed unchanged as the first argument of every load-more request.
     */
    private String data;


    public FotoRecyclerViewAdapter(Context context, GalleryFoto galleryFoto, String data, int recycleViewWidht) {

        this.mContext = context;
        this.galleryFoto = galleryFoto;
        this.recycleViewWidth = recycleViewWidht;
        fotoRecyclerViewAdapter = this;
        this.data = data;

    }

    public static FotoRecyclerViewAdapter _instance() {

        return fotoRecyclerViewAdapter;

    }

    @Override
    public FotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = null;

        // Any other viewType leaves view null, and the FotoViewHolder superclass would then reject
        // it.
        if (viewType == VIEW_GRID_ELEMENT) {

            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_grid_item, parent, false);

        } else if (viewType == VIEW_CARICA_CONTENUTI) {

            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.riga_carica_contenuti, parent, false);

        }

        return new FotoViewHolder(view, viewType);

    }

    @Override
    public void onBindViewHolder(final FotoViewHolder viewHolder, final int position) {

        // Footer rows only get their click handler; every other position is treated as a photo
        // index.
        if (getItemViewType(position) != VIEW_CARICA_CONTENUTI) {

            if (getGalleryFoto().getItems() != null) {

                if (getGalleryFoto().getItems().size() > 0) {

                    final Foto foto = getGalleryFoto().getItems().get(position);

                    if (foto != null) {

                        ViewGroup.LayoutParams cardview_lp = viewHolder.containerImageViewItem.getLayoutParams();

                        // Cells are half as tall as the list is wide, e.g. width 1080 gives height
                        // 540.
                        cardview_lp.height = (recycleViewWidth != 0) ? recycleViewWidth / 2 : ViewGroup.LayoutParams.WRAP_CONTENT;
                        cardview_lp.width = ViewGroup.LayoutParams.MATCH_PARENT;

                        viewHolder.containerImageViewItem.setLayoutParams(cardview_lp);

                        // Resets the recycled ImageView to the placeholder first, so a reused cell
                        // never shows the previous photo while the new one loads.
                        viewHolder.imageViewItem.setImageResource(R.drawable.placeholder_foto);
                        viewHolder.imageViewItem.setAdjustViewBounds(true);
                        viewHolder.imageViewItem.setScaleType(ImageView.ScaleType.CENTER_CROP);

                        Log.d(tag, "[onBindViewHolder] Start downloading image...!");

                        // An empty URI cancels any pending Picasso load still aimed at this
                        // recycled view, so a late image from an earlier binding cannot land in
                        // it.
                        if (!foto.getUri().equals(""))
                            Picasso.with(mContext).load(foto.getUri()).placeholder(R.drawable.placeholder_foto).into(viewHolder.imageViewItem);
                        else
                            Picasso.with(mContext).cancelRequest(viewHolder.imageViewItem);

                        viewHolder.imageViewItem.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {

                                Log.d(tag, "[onBindViewHolder][onClick] Click Immagine Gallery...apro pager!");

                                // Built on every click, but only added when no slider is already
                                // in the back stack or the fragment manager.
                                PhotoSliderFragment photoSliderFragment = PhotoSliderFragment.newInstance(getGalleryFoto(), position);

                                // With flags 0, this pops entries above the slider's back-stack
                                // entry and returns true if that entry exists, so a second click
                                // returns to the slider already open instead of stacking another.
                                boolean fragmentPopped = ((MainFragmentActivity) mContext).getSupportFragmentManager().popBackStackImmediate(PhotoSliderFragment.class.getName(), 0);

                                // When it is added, HomeFragment is hidden rather than replaced,
                                // and the back-stack name matches the pop call above so Back
                                // restores HomeFragment.
                                if (!fragmentPopped && ((MainFragmentActivity) mContext).getSupportFragmentManager().findFragmentByTag(PhotoSliderFragment.class.getName()) == null) { //fragment not in back stack, create it.


                                    ((MainFragmentActivity) mContext).getSupportFragmentManager()
                                            .beginTransaction()
                                            .hide(((MainFragmentActivity) mContext).getSupportFragmentManager().findFragmentByTag(HomeFragment.class.getName()))
                                            .add(R.id.sample_content_fragment, photoSliderFragment, PhotoSliderFragment.class.getName())
                                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                                            .addToBackStack(PhotoSliderFragment.class.getName())
                                            .commit();

                                }

                            }

                        });

                        /**
                         *
                         * Condividi Foto Facebook
                         *
                         */
                        viewHolder.imageViewCondividi.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                // Reads the single locally stored Info record to fill the share
                                // title and description.
                                Info struttInfo = new RushSearch().findSingle(Info.class);

                                // Fallbacks used when no Info record is stored: a fixed app name
                                // and an empty address.
                                String nomeStruttura = "Omnia App";
                                String indirizzoStruttura = "";

                                if (struttInfo != null) {

                                    nomeStruttura = struttInfo.getStruttura().getNome();
                                    indirizzoStruttura = struttInfo.getStruttura().getIndirizzo();

                                }

                                // The same photo URI serves as the Open Graph image and as og:url.
                                SharePhoto photo = new SharePhoto.Builder()
                                        .setImageUrl(Uri.parse(foto.getUri()))
                                        .setUserGenerated(false)
                                        .build();

                                ShareOpenGraphObject object = new ShareOpenGraphObject.Builder()
                                        .putString("og:type", "omniaapp:foto")
                                        .putString("og:title", nomeStruttura)
                                        .putString("og:description", "Foto scattata presso " + nomeStruttura + "! Vieni a trovarci! " + indirizzoStruttura)
                                        .putString("og:url", foto.getUri())
                                        .putPhoto("og:image", photo)
                                        .build();


                                // The action type and object property use the app's own Open Graph
                                // namespace, and the preview property name must match the object
                                // key given in putObject.
                                ShareOpenGraphAction action = new ShareOpenGraphAction.Builder()
                                        .setActionType("omniaapp:condiviso")
                                        .putObject("omniaapp:foto", object)
                                        .build();

                                ShareOpenGraphContent content = new ShareOpenGraphContent.Builder()
                                        .setPreviewPropertyName("omniaapp:foto")
                                        .setAction(action)
                                        .build();

                                ShareDialog.show((FragmentActivity) mContext, content);

                            }

                        });

                        viewHolder.imageViewPrenota.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                // The photo's stato only chooses which texts the dialog shows:
                                // removal texts when it equals "prenotato", booking texts
                                // otherwise. Both branches send operation PRENOTA with the Foto
                                // and its position, so the dialog's handler receives the same data
                                // either way.
                                if (foto.getStato().equals("prenotato")){

                                    Bundle bundleDialog = new Bundle();
                                    //titolo, messaggio da visualizzare (parte statica)
                                    bundleDialog.putString("title", mContext.getString(R.string.dialog_prenota_media_remove_title));
                                    bundleDialog.putString("message", mContext.getString(R.string.dialog_prenota_media_remove_message));
                                    //stringa del tasto negativo e relativa operazione
                                    bundleDialog.putString("negative", mContext.getString(R.string.dialog_prenota_media_remove_negative));
                                    bundleDialog.putString("positive", mContext.getString(R.string.dialog_prenota_media_remove_positive));
                                    //La risorsa da utilizzare per l'operazione
                                    bundleDialog.putSerializable("media", foto);
                                    bundleDialog.putInt("position", position);
                                    //logo da visualizzare nel dialog
                                    bundleDialog.putSerializable("icon", Costanti.DialogLogo.LOGO_APP);
                                    //l'operazione dialog da eseguire nella gestione del dialog
                                    bundleDialog.putSerializable("operation", Costanti.DialogOperation.PRENOTA);

                                    TwoButtonsDialog twoButtonsDialog = new TwoButtonsDialog();
                                    twoButtonsDialog.setArguments(bundleDialog);
                                    // The dialog's fragment tag comes from a string resource.
                                    twoButtonsDialog.show(((FragmentActivity) mContext).getSupportFragmentManager(), mContext.getString(R.string.dialog_media));

                                } else {

                                    Bundle bundleDialog = new Bundle();
                                    //titolo, messaggio da visualizzare (parte statica)
                                    bundleDialog.putString("title", mContext.getString(R.string.dialog_prenota_media_title));
                                    bundleDialog.putString("message", mContext.getString(R.string.dialog_prenota_media_message));
                                    //stringa del tasto negativo e relativa operazione
                                    bundleDialog.putString("negative", mContext.getString(R.string.dialog_prenota_media_negative));
                                    bundleDialog.putString("positive", mContext.getString(R.string.dialog_prenota_media_positive));
                                    //La risorsa da utilizzare per l'operazione
                                    bundleDialog.putSerializable("media", foto);
                                    bundleDialog.putInt("position", position);
                                    //logo da visualizzare nel dialog
                                    bundleDialog.putSerializable("icon", Costanti.DialogLogo.LOGO_APP);
                                    //l'operazione dialog da eseguire nella gestione del dialog
                                    bundleDialog.putSerializable("operation", Costanti.DialogOperation.PRENOTA);

                                    TwoButtonsDialog twoButtonsDialog = new TwoButtonsDialog();
                                    twoButtonsDialog.setArguments(bundleDialog);
                                    twoButtonsDialog.show(((FragmentActivity) mContext).getSupportFragmentManager(), mContext.getString(R.string.dialog_media));

                                }

                            }

                        });

                        // Logs getPrenotato(), but the selected state below follows getStato()
                        // alone.
                        Log.d(tag, "[onBindViewHolder] La foto e' prenotata? " + foto.getPrenotato());

                        // The selected state lets the icon's drawable show booked versus free. It
                        // is set in both branches because recycled holders keep the previous
                        // cell's state.
                        if (foto.getStato().equals("prenotato")) {

                            viewHolder.imageViewPrenota.setSelected(true);

                        } else {

                            viewHolder.imageViewPrenota.setSelected(false);

                        }

                    }

                }

            }

        } else {

            // The listener receives this holder, so the load-more callbacks update this footer's
            // own views.
            viewHolder.relativeLayoutCaricaContenuti.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadMoreFotoItems(viewHolder);
                }
            });

        }

    }

    @Override
    public int getItemViewType(int position) {

        // Footer only at the last position and only when the count exceeds NUM_FOTO_REFRESH. That
        // matches getItemCount, which adds the extra row once items reach that constant. For
        // example, with a constant of 20 and 20 items, the count is 21 and position 20 is the
        // footer.
        return ((getItemCount() > Costanti.NUM_FOTO_REFRESH && position == getItemCount() - 1)) ? VIEW_CARICA_CONTENUTI : VIEW_GRID_ELEMENT;

    }

    @Override
    public int getItemCount() {

        // getItems() must not be null here, or this throws; onBindViewHolder checks for null, but
        // this method does not.
        int count = getGalleryFoto().getItems().size();

        // one extra row for the "load more" item
        if (count >= Costanti.NUM_FOTO_REFRESH) {

            count++;

        }

        return count;

    }

    /**
     * List.set needs 0 <= position < item count, or it throws. The whole list is redrawn, not just
     * the one item.
     */
    public void updateFotoGallery(int position, Foto foto) {

        getGalleryFoto().getItems().set(position, foto);
        notifyDataSetChanged();

    }

    /**
     * Requests the next page and appends it to the shared GalleryFoto. The footer stays disabled,
     * with a spinner, while the request runs.
     */
    public void loadMoreFotoItems(final FotoViewHolder viewHolder) {

        String t = getGalleryFoto().getT();
        // The server's first value, held as a string, plus one page size gives the next offset.
        // For example, first "0" with a page size of 20 sends offset "20" and limit "20". A
        // non-numeric first throws NumberFormatException here, before any request.
        String offset = String.valueOf(Integer.parseInt(getGalleryFoto().getFirst()) + Costanti.NUM_FOTO_REFRESH);
        String limit = String.valueOf(Costanti.NUM_FOTO_REFRESH);

        // The callbacks may run off the UI thread, so each view change is posted to its view's
        // message queue.
        GetFotoDaysByDateAsyncTask task = new GetFotoDaysByDateAsyncTask(mContext, new AsyncNotification() {

            @Override
            public void onTaskStarted() {

                // Disabling the footer while loading blocks repeated clicks from starting
                // duplicate requests.
                viewHolder.relativeLayoutCaricaContenuti.post(new Runnable() {
                    @Override
                    public void run() {
                        viewHolder.relativeLayoutCaricaContenuti.setEnabled(false);
                    }
                });
                viewHolder.textViewCaricaContenuti.post(new Runnable() {
                    @Override
                    public void run() {
                        viewHolder.textViewCaricaContenuti.setVisibility(View.GONE);
                    }
                });
                viewHolder.indeterminateProgressDialog.post(new Runnable() {
                    @Override
                    public void run() {
                        viewHolder.indeterminateProgressDialog.setVisibility(View.VISIBLE);
                    }
                });

            }

            @Override
            public void onTaskAborted() {

                // An aborted load restores the footer exactly as onTaskEnded does, so the user can
                // try again.
                viewHolder.relativeLayoutCaricaContenuti.post(new Runnable() {
                    @Override
                    public void run() {
                        viewHolder.relativeLayoutCaricaContenuti.setEnabled(true);
                    }
                });
                viewHolder.textViewCaricaContenuti.post(new Runnable() {
                    @Override
                    public void run() {
                        viewHolder.textViewCaricaContenuti.setVisibility(View.VISIBLE);
                    }
                });
                viewHolder.indeterminateProgressDialog.post(new Runnable() {
                    @Override
                    public void run() {
                        viewHolder.indeterminateProgressDialog.setVisibility(View.GONE);
                    }
                });

            }

            @Override
            public void onTaskUpdate(Integer... progress) {

            }

            @Override
            public void onTaskEnded(HttpServerResponse httpServerResponse) {

                Log.d(tag, "[onTaskEnded] start");

                // A null response or entity leaves the gallery unchanged and only logs.
                if (httpServerResponse != null) {

                    GalleryFoto galleryFoto = (GalleryFoto) httpServerResponse.getEntity();

                    if (galleryFoto != null) {

                        // Num, t and first are taken from the latest page so the next
                        // loadMoreFotoItems builds its offset from them. Items are appended, not
                        // replaced.
                        getGalleryFoto().setNum(galleryFoto.getNum());
                        getGalleryFoto().setT(galleryFoto.getT());
                        getGalleryFoto().setFirst(galleryFoto.getFirst());
                        getGalleryFoto().getItems().addAll(galleryFoto.getItems());

                        Log.d(tag, "[onTaskEnded] La GetFotoDaysByDateAsyncTask è terminata, carico la lista delle foto (" + getGalleryFoto().getItems().size() + ")");

                        // Runs inside the callback itself, not posted like the view updates around
                        // it.
                        notifyDataSetChanged();

                    } else {

                        Log.e(tag, "[onTaskEnded] L'oggetto gallery foto info è nullo");

                    }

                } else {

                    Log.e(tag, "[onTaskEnded] La HttpResponse è nulla");

                }

                // Reached after success and after both null cases, so the footer is always
                // re-enabled when a request ends.
                viewHolder.relativeLayoutCaricaContenuti.post(new Runnable() {
                    @Override
                    public void run() {
                        viewHolder.relativeLayoutCaricaContenuti.setEnabled(true);
                    }
                });
                viewHolder.textViewCaricaContenuti.post(new Runnable() {
                    @Override
                    public void run() {
                        viewHolder.textViewCaricaContenuti.setVisibility(View.VISIBLE);
                    }
                });
                viewHolder.indeterminateProgressDialog.post(new Runnable() {
                    @Override
                    public void run() {
                        viewHolder.indeterminateProgressDialog.setVisibility(View.GONE);
                    }
                });

            }

        });
        // The order of the arguments is data, t, offset, limit; the task reads its parameters in
        // that order.
        task.execute(data, t, offset, limit);

    }

    /**
     * Returns the live object, not a copy, so any caller's changes show on the next bind.
     */
    public GalleryFoto getGalleryFoto() {

        return galleryFoto;

    }

}
