/*
 * Binds a gallery of videos to a RecyclerView, giving every row the same layout with the video's
 * date, thumbnail and share and booking buttons. The adapter reads from the GalleryVideo it is
 * given, and onBindViewHolder sizes each row, fills it from the Video at that position and
 * attaches click handlers. Those handlers open VideoViewActivity, build a Facebook Open Graph
 * share, or show a TwoButtonsDialog to add or remove a booking. After a booking change,
 * updateVideoGallery swaps the item in and redraws the list, and the static instance lets other
 * code reach the adapter for that call.
 */
package it.cymeren.omniaapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import co.uk.rushorm.core.RushSearch;

import com.facebook.share.model.ShareOpenGraphAction;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.model.ShareOpenGraphObject;
import com.facebook.share.widget.ShareDialog;
import com.squareup.picasso.Picasso;

import it.cymeren.dialog.TwoButtonsDialog;
import it.cymeren.omniaapp.R;
import it.cymeren.omniaapp.VideoViewActivity;
import it.cymeren.omniaapp.model.GalleryVideo;
import it.cymeren.omniaapp.model.Info;
import it.cymeren.omniaapp.model.Video;
import it.cymeren.utility.Costanti;
import it.cymeren.utility.Utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class VideoRecyclerViewAdapter extends RecyclerView.Adapter<VideoViewHolder> {

	//Costanti
	private static final String tag = VideoRecyclerViewAdapter.class.getName();

	//Variabili
	private GalleryVideo galleryVideo;
	/**
	 * Used to load images, start activities, read strings and show dialogs; the share and booking
	 * handlers cast it to FragmentActivity, so it must be one.
	 */
	private Context mContext;

	/**
	 * Set by each constructor call to the newest adapter and returned by _instance; it is null
	 * until one is built.
	 */
	protected static VideoRecyclerViewAdapter videoRecyclerViewAdapter;
	public static final int VIEW_LAYOUT_ELEMENT = 1;

	public VideoRecyclerViewAdapter(Context context, GalleryVideo galleryVideo) {
		this.mContext = context;
		this.galleryVideo = galleryVideo;
		videoRecyclerViewAdapter=this;
	}

	/**
	 * Returns the adapter created most recently, so code without a reference, such as a dialog,
	 * can reach it.
	 */
	public static VideoRecyclerViewAdapter _instance(){
		return videoRecyclerViewAdapter;
	}

	@Override
	public VideoViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
		View v = null;
		// Only one view type exists, since getItemViewType always returns VIEW_LAYOUT_ELEMENT, so
		// a row is always inflated here.
		if(viewType==VIEW_LAYOUT_ELEMENT) {
			v = LayoutInflater.from(parent.getContext()).
					inflate(R.layout.gallery_video_item, parent, false);
		}
		return new VideoViewHolder(v,viewType);
	}

	@Override
	public void onBindViewHolder(final VideoViewHolder holder, final int position) {
		int type = getItemViewType(position);

		if(type==VIEW_LAYOUT_ELEMENT){

			// With an empty or missing item list the row is left as it was and nothing is bound.
			if(galleryVideo.getItems()==null || galleryVideo.getItems().size()<=0){
				return;
			}

			final Video video = galleryVideo.getItems().get(position);
			if(video!=null){

				//Calcolo l'altezza della riga in base alla larghezza dello schermo
				int altezzaRiga = Utility.size_x/5*4/2;
				Log.d(tag, "[onBindViewHolder] Altezza riga layout: " + Utility.size_x/5*4/2);

				//Imposto i parametri di default per il LinearLayout della Galleria
				ViewGroup.LayoutParams cardview_lp = holder.containerGalleryVideo.getLayoutParams();
				cardview_lp.height = altezzaRiga;
				cardview_lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
				holder.containerGalleryVideo.setLayoutParams(cardview_lp);

				//Imposto i parametri di default per il LinearLayout del Calendario
				ViewGroup.LayoutParams calendarview_lp = holder.containerRigaCalendar.getLayoutParams();
				calendarview_lp.height = altezzaRiga;
				calendarview_lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
				holder.containerRigaCalendar.setLayoutParams(calendarview_lp);

				//Imposto i parametri di default per il LinearLayout Inferiore
				ViewGroup.LayoutParams rigaInferioreview_lp = holder.containerSpazioInferiore.getLayoutParams();
				// The lower strip is a third of the row; for a 432-pixel row it is 144 pixels.
				rigaInferioreview_lp.height = altezzaRiga/3;
				rigaInferioreview_lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
				holder.containerSpazioInferiore.setLayoutParams(rigaInferioreview_lp);

				// The video placeholder is reset on each bind, so a recycled row does not keep the
				// previous video's image.
				holder.imageViewItem.setImageResource(R.drawable.placeholder_video);
				holder.imageViewItem.setAdjustViewBounds(true);
				holder.imageViewItem.setScaleType(ImageView.ScaleType.FIT_XY);

				//Data
				try {
					Calendar c = GregorianCalendar.getInstance();
					// Dates are expected as year-month-day; the day number, the short weekday name
					// and the long month name, both upper-cased, are taken from the same Calendar.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
					Date mData = sdf.parse(video.getData());
					c.setTime(mData);
					String dayOfTheWeek = c.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());
					holder.textViewGiorno.setText(c.get(Calendar.DATE) + "");
					holder.textViewGiornoSettimana.setText(dayOfTheWeek.toUpperCase());
					holder.textViewMese.setText(("" + c.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault())).toUpperCase());

				} catch (ParseException e) {
					// If the date can't be parsed, the three date texts are not set and keep
					// whatever the recycled holder showed before.
					e.printStackTrace();
				}

				// An empty image address skips loading; cancelling any pending Picasso request
				// stops an older load from landing in this recycled ImageView.
				if(!video.getVideoImg().equals("")){
					Picasso.with(mContext).
							load(video.getVideoImg()).
							placeholder(R.drawable.placeholder_foto).
							into(holder.imageViewItem);
				}
				else {
					Picasso.with(mContext).cancelRequest(holder.imageViewItem);
				}

				holder.imageViewItem.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						it.cymeren.utility.Log.d(tag, "[onBindViewHolder][onClick] Click Immagine Video...avvio video!");

						Intent myIntent = new Intent(mContext, VideoViewActivity.class);
						// VideoViewActivity reads the video address from the "url" extra.
						myIntent.putExtra("url", video.getUri()); //Optional parameters
						mContext.startActivity(myIntent);
					}
				});

				holder.imageViewCondividi.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String nomeStruttura = "Omnia App";
						String indirizzoStruttura = "";

						// If no Info row is stored, the share uses the default name and an empty
						// address.
						Info struttInfo = new RushSearch().findSingle(Info.class);
						if(struttInfo!=null){
							nomeStruttura = struttInfo.getStruttura().getNome();
							indirizzoStruttura = struttInfo.getStruttura().getIndirizzo();
						}

						// create an OG object
						ShareOpenGraphObject object = new ShareOpenGraphObject.Builder()
								.putString("og:type", "video.other")
								.putString("og:title", nomeStruttura)
								.putString("og:description", "Video realizzato presso "+nomeStruttura+"! Vieni a trovarci! "+indirizzoStruttura)
								.putString("og:url", video.getUri())
								.putString("og:image", video.getVideoImg())
								.build();

						// create an action
						ShareOpenGraphAction action = new ShareOpenGraphAction.Builder()
								.setActionType("video.watches")
								.putObject("video:video", object)
								.build();

						// create the content
						ShareOpenGraphContent content = new ShareOpenGraphContent.Builder()
								.setPreviewPropertyName("video:video")
								.setAction(action)
								.build();

						// Shows the Facebook share dialog with a video.watches action whose
						// preview is the video object built above.
						ShareDialog.show((FragmentActivity)mContext, content);
					}
				});

				holder.imageViewPrenota.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// Both branches pass the same video, position and PRENOTA operation; only
						// the dialog texts differ, offering to remove a booking when the state is
						// "prenotato" and to add one otherwise.
						if(video.getStato().equals("prenotato")){
							Bundle bundle = new Bundle();
							bundle.putString("title", mContext.getString(R.string.dialog_prenota_media_remove_title));
							bundle.putString("message", mContext.getString(R.string.dialog_prenota_media_remove_message));
							bundle.putString("negative", mContext.getString(R.string.dialog_prenota_media_remove_negative));
							bundle.putString("positive", mContext.getString(R.string.dialog_prenota_media_remove_positive));

							bundle.putSerializable("media", video);
							// The captured adapter position travels with the dialog so the caller
							// can later pass it to updateVideoGallery.
							bundle.putInt("position", position);

							bundle.putSerializable("icon", Costanti.DialogLogo.LOGO_APP);
							bundle.putSerializable("operation", Costanti.DialogOperation.PRENOTA);

							TwoButtonsDialog dialog = new TwoButtonsDialog();
							dialog.setArguments(bundle);

							dialog.show(((FragmentActivity) mContext).getSupportFragmentManager(), mContext.getString(R.string.dialog_media));
						}else{
							Bundle bundle = new Bundle();
							bundle.putString("title", mContext.getString(R.string.dialog_prenota_media_title));
							bundle.putString("message", mContext.getString(R.string.dialog_prenota_media_message));
							bundle.putString("negative", mContext.getString(R.string.dialog_prenota_media_negative));
							bundle.putString("positive", mContext.getString(R.string.dialog_prenota_media_positive));

							bundle.putSerializable("media", video);
							bundle.putInt("position", position);

							bundle.putSerializable("icon", Costanti.DialogLogo.LOGO_APP);
							bundle.putSerializable("operation", Costanti.DialogOperation.PRENOTA);

							TwoButtonsDialog dialog = new TwoButtonsDialog();
							dialog.setArguments(bundle);

							dialog.show(((FragmentActivity) mContext).getSupportFragmentManager(), mContext.getString(R.string.dialog_media));
						}
					}
				});

				Log.d(tag, "[onBindViewHolder] Il video e' prenotato? "+video.getPrenotato());
				// The button's selected state mirrors the booking state, so the drawable can show
				// whether the video is booked.
				if(video.getStato().equals("prenotato")){
					holder.imageViewPrenota.setSelected(true);
				}else{
					holder.imageViewPrenota.setSelected(false);
				}
			}
		}
	}

	@Override
	public int getItemViewType(int position) {
		return VIEW_LAYOUT_ELEMENT;
	}


	@Override
	public int getItemCount() {
		// Row count follows the gallery's item list directly.
		return galleryVideo.getItems().size();
	}

	/**
	 * Replaces the video at the given position, which must be inside the list, and redraws every
	 * row so each click handler captures its current position and video again.
	 */
	public void updateVideoGallery(int position, final Video video) {
		galleryVideo.getItems().set(position, video);
		notifyDataSetChanged();
	}

	public GalleryVideo getGalleryVideo() {
		return galleryVideo;
	}
}
