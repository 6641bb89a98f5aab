/*
 * Shows a list of Foto objects as ViewPager pages, each with a zoomable image, title,
 * day-and-month label, a share button and a booking button. instantiateItem inflates a page, fills
 * it, starts an asynchronous image load and wires the two buttons; the image callback sets the
 * bitmap on the UI thread. The last constructed adapter is kept in a static field so other code
 * can reach it and call updateFotoSlider. getItemPosition returns POSITION_NONE, so
 * notifyDataSetChanged makes the pager rebuild every page and pick up the changed Foto. The
 * Context must be a BaseFragmentActivity that is also a FragmentActivity.
 */
package it.cymeren.omniaapp.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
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

import it.cymeren.cache.ImageLoaderListener;
import it.cymeren.cache.ImageLoaderManager;
import it.cymeren.dialog.TwoButtonsDialog;
import it.cymeren.omniaapp.BaseFragmentActivity;
import it.cymeren.omniaapp.R;
import it.cymeren.omniaapp.model.Foto;
import it.cymeren.omniaapp.model.Info;
import it.cymeren.omniaapp.widget.CustomizableTextView;
import it.cymeren.omniaapp.widget.TouchImageView;
import it.cymeren.utility.Costanti;
import it.cymeren.utility.Utility;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class SliderFotoPagerAdapter extends PagerAdapter {

    protected List<Foto> foto;
    protected Context mContext;
    private static final String tag = SliderFotoPagerAdapter.class.getName();
    /**
     * These view fields are reassigned on every instantiateItem call, so once the pager has built
     * neighbouring pages they point at the views of the page created last; the listeners below
     * capture fotoItem and position as locals.
     */
    protected TouchImageView imageViewPostZoomed;
    protected ImageView imageViewPrenota;
    protected ImageView imageViewCondividi;
    protected CustomizableTextView textViewNomeFoto;
    protected CustomizableTextView textViewData;
    /**
     * Holds the most recently constructed adapter, replaced by each new constructor call.
     */
    protected static SliderFotoPagerAdapter _instance;

    public SliderFotoPagerAdapter(Context ctx, List<Foto> foto) {
        this.foto = foto;
        this.mContext = ctx;
        _instance = this;
    }

    /**
     * Returns null until an adapter has been constructed.
     */
    public static SliderFotoPagerAdapter _instance(){
        return _instance;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        // Casts mContext to FragmentActivity; any other Context throws ClassCastException.
        LayoutInflater inflater = ((FragmentActivity) mContext).getLayoutInflater();

        View view = inflater.inflate(R.layout.pager_view_foto, container, false);

        final Foto fotoItem = foto.get(position);

        if (fotoItem != null) {

            imageViewPostZoomed = (TouchImageView) view.findViewById(R.id.imageViewPostZoomed);
            textViewNomeFoto = (CustomizableTextView) view.findViewById(R.id.textViewNomeFoto);
            textViewData = (CustomizableTextView) view.findViewById(R.id.textViewData);
            imageViewPrenota = (ImageView) view.findViewById(R.id.imageViewPrenota);
            imageViewCondividi = (ImageView) view.findViewById(R.id.imageViewCondividi);

            textViewNomeFoto.setText(fotoItem.getTitolo());

            // The stored date must be in yyyy-MM-dd form; the label keeps only the day without
            // zero padding, a space and the full month name in the default locale, so a day field
            // of 04 shows as "4 " followed by the month name, and the year is dropped.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            Calendar cal = GregorianCalendar.getInstance(Locale.getDefault());
            try {
                cal.setTime(sdf.parse(fotoItem.getData()));
                String displayedMonth = cal.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());
                String displayedDate = cal.get(Calendar.DAY_OF_MONTH)+" "+displayedMonth;
                textViewData.setText(displayedDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            ViewGroup.LayoutParams prenota_lp = imageViewPrenota.getLayoutParams();
            // Both buttons become squares of one eighth of Utility.size_x, with integer division:
            // a value of 1080 gives 135 by 135.
            prenota_lp.height = Utility.size_x / 8;
            prenota_lp.width = Utility.size_x / 8;
            imageViewPrenota.setLayoutParams(prenota_lp);

            ViewGroup.LayoutParams share_lp = imageViewCondividi.getLayoutParams();
            share_lp.height = Utility.size_x / 8;
            share_lp.width = Utility.size_x / 8;
            imageViewCondividi.setLayoutParams(share_lp);

            // The weak reference lets a page that has been destroyed be collected while its load
            // is still pending; 5 * 60 * 1000 is 300000.
            ImageLoaderManager._instance().loadBitmapFromURL(fotoItem.getUri(), new WeakReference<View>(imageViewPostZoomed), new ImageLoaderListener() {
                public void onLoadingComplete(final String imageUri, final WeakReference<View> view, final Bitmap loadedImage) {

                    final View myView = view.get();
                    // The bitmap is dropped when the view is gone or the activity reports the app
                    // went to the background; the view is tagged with the loaded URI, and
                    // runOnUiThread makes the bitmap be set on the main thread whatever thread
                    // delivers the callback.
                    if(myView != null && !((BaseFragmentActivity)mContext).isAppWentToBg()) {
                        myView.setTag(imageUri);
                        ((BaseFragmentActivity)mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((TouchImageView) myView).setImageBitmap(loadedImage);
                            }
                        });
                    }
                }
            }, 5 * 60 * 1000);

            imageViewCondividi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Reads the single stored Info row; with none stored, the share uses the name
                    // "Omnia App" and an empty address.
                    Info struttInfo = new RushSearch().findSingle(Info.class);
                    String nomeStruttura = "Omnia App";
                    String indirizzoStruttura = "";

                    if (struttInfo!=null) {
                        nomeStruttura = struttInfo.getStruttura().getNome();
                        indirizzoStruttura = struttInfo.getStruttura().getIndirizzo();
                    }


                    SharePhoto photo = new SharePhoto.Builder()
                            .setImageUrl(Uri.parse(fotoItem.getUri()))
                            .setUserGenerated(false)
                            .build();


                    // create an object
                    ShareOpenGraphObject object = new ShareOpenGraphObject.Builder()
                            .putString("og:type", "omniaapp:foto")
                            .putString("og:title", nomeStruttura)
                            .putString("og:description", "Foto scattata presso " + nomeStruttura + "! Vieni a trovarci! "+indirizzoStruttura)
                            .putString("og:url", fotoItem.getUri())
                            .putPhoto("og:image", photo)
                            .build();

                    // create an action
                    ShareOpenGraphAction action = new ShareOpenGraphAction.Builder()
                            .setActionType("omniaapp:condiviso")
                            .putObject("omniaapp:foto", object)
                            .build();

                    // The preview property name must equal the key under which the object was put
                    // into the action, "omniaapp:foto", so the Facebook share dialog knows which
                    // object to preview.
                    ShareOpenGraphContent content = new ShareOpenGraphContent.Builder()
                            .setPreviewPropertyName("omniaapp:foto")
                            .setAction(action)
                            .build();

                    ShareDialog.show((FragmentActivity)mContext, content);

                }
            });

            imageViewPrenota.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both branches build the same arguments and differ only in the four string
                    // resources, the remove texts when stato is "prenotato" and the booking texts
                    // otherwise; the Foto and the page position travel with the dialog.
                    if (fotoItem.getStato().equals("prenotato")) {
                        Bundle bundle = new Bundle();
                        bundle.putString("title", mContext.getString(R.string.dialog_prenota_media_remove_title));
                        bundle.putString("message", mContext.getString(R.string.dialog_prenota_media_remove_message));
                        bundle.putString("negative", mContext.getString(R.string.dialog_prenota_media_remove_negative));
                        bundle.putString("positive", mContext.getString(R.string.dialog_prenota_media_remove_positive));
                        bundle.putSerializable("media", fotoItem);
                        bundle.putInt("position", position);
                        bundle.putSerializable("icon", Costanti.DialogLogo.LOGO_APP);
                        bundle.putSerializable("operation", Costanti.DialogOperation.PRENOTA);

                        TwoButtonsDialog dialog = new TwoButtonsDialog();
                        dialog.setArguments(bundle);

                        dialog.show(((FragmentActivity)mContext).getSupportFragmentManager(), mContext.getString(R.string.dialog_media));
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("title", mContext.getString(R.string.dialog_prenota_media_title));
                        bundle.putString("message", mContext.getString(R.string.dialog_prenota_media_message));
                        bundle.putString("negative", mContext.getString(R.string.dialog_prenota_media_negative));
                        bundle.putString("positive", mContext.getString(R.string.dialog_prenota_media_positive));
                        bundle.putSerializable("media", fotoItem);
                        bundle.putInt("position", position);
                        bundle.putSerializable("icon", Costanti.DialogLogo.LOGO_APP);
                        bundle.putSerializable("operation", Costanti.DialogOperation.PRENOTA);

                        TwoButtonsDialog dialog = new TwoButtonsDialog();
                        dialog.setArguments(bundle);

                        dialog.show(((FragmentActivity)mContext).getSupportFragmentManager(), mContext.getString(R.string.dialog_media));
                    }
                }
            });

            Log.d(tag, "[instantiateItem] La foto e' prenotata? "+fotoItem.getPrenotato());
            // The selected state of the booking button mirrors the same stato check the click
            // listener uses.
            if (fotoItem.getStato().equals("prenotato"))
                imageViewPrenota.setSelected(true);
            else
                imageViewPrenota.setSelected(false);

        }

        container.addView(view);
        return view;
    }
    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE tells ViewPager that no existing page is still valid, so
        // notifyDataSetChanged destroys and re-creates all instantiated pages instead of keeping
        // the old views.
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object returned by instantiateItem is the page view itself, so it can be removed
        // directly.
        container.removeView((View) object);
        it.cymeren.utility.Log.i(tag, "[destroyItem] DestroyItem() [position: " + position + "]");
    }

    @Override
    public int getCount() {
        return foto.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Identity comparison works because instantiateItem returns the inflated view as its key
        // object.
        return o == view;
    }

    /**
     * Replaces the Foto at position in the held list and rebuilds the pages through POSITION_NONE,
     * so a changed stato redraws the booking button; position must be within the list or set
     * throws IndexOutOfBoundsException.
     */
    public void updateFotoSlider(int position, Foto fotoSaved) {
        foto.set(position, fotoSaved);
        notifyDataSetChanged();
    }
}
