/*
 * Shows a paginated list of posts from a Bacheca in a RecyclerView, with one extra row at the end
 * that fetches the next page. getItemCount and getItemViewType map each position either to a post
 * (image or text) or to that final load-more row, and onCreateViewHolder inflates the matching
 * layout. onBindViewHolder fills a post row: the status line, the picture loaded with Picasso or
 * the text, and up to a capped number of comments built by settaCommento. It also wires the
 * comment, share and delete buttons, which open dialogs or activities from mContext, so the
 * context must be a MainFragmentActivity. loadMoreBachecaItems runs GetBachecaInfoAsyncTask, then
 * merges the returned page into the shared bacheca field and refreshes the whole list.
 */
package it.cymeren.omniaapp.adapter;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import co.uk.rushorm.core.RushSearch;

import com.facebook.share.model.ShareOpenGraphAction;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.model.ShareOpenGraphObject;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.widget.ShareDialog;
import com.squareup.picasso.Picasso;

import it.cymeren.async.AsyncNotification;
import it.cymeren.async.GetBachecaInfoAsyncTask;
import it.cymeren.dialog.TwoButtonsAndOneEditTextDialog;
import it.cymeren.dialog.TwoButtonsDialog;
import it.cymeren.omniaapp.CommentsFragmentActivity;
import it.cymeren.omniaapp.MainFragmentActivity;
import it.cymeren.omniaapp.R;
import it.cymeren.omniaapp.fragment.HomeFragment;
import it.cymeren.omniaapp.fragment.PhotoFragment;
import it.cymeren.omniaapp.model.Bacheca;
import it.cymeren.omniaapp.model.BachecaItem;
import it.cymeren.omniaapp.model.Commento;
import it.cymeren.omniaapp.model.HttpServerResponse;
import it.cymeren.omniaapp.model.Info;
import it.cymeren.omniaapp.model.MimeType;
import it.cymeren.omniaapp.model.User;
import it.cymeren.omniaapp.widget.CustomizableTextView;
import it.cymeren.utility.Costanti;
import it.cymeren.utility.Log;
import it.cymeren.utility.Utility;

/**
 * Positions 0 to size-1 map directly to bacheca.getItems(); the position equal to the item count
 * is always the load-more row.
 */
public class BachecaRecyclerViewAdapter extends
        RecyclerView.Adapter<BachecaViewHolder> {

    /**
     * Click handlers cast this to MainFragmentActivity or FragmentActivity, so passing any other
     * kind of Context makes those clicks throw ClassCastException.
     */
    private Context mContext;
    /**
     * Holds the items and the paging cursor (t, first, num). It is read on every count and bind,
     * replaced by setBacheca and appended to by loadMoreBachecaItems, so it must not be null.
     */
    private Bacheca bacheca;

    private Animator mCurrentAnimator;
    private int mShortAnimationDuration;

    private static final String tag = BachecaRecyclerViewAdapter.class.getName();
    /**
     * Its email is compared with post and comment emails to decide where delete controls appear,
     * and it is forwarded to the comments screen.
     */
    private User user;

    /**
     * Only forwarded as an extra to CommentsFragmentActivity; sharing reads Info from storage
     * instead.
     */
    private Info info;

    /**
     * These three values are the only ones getItemViewType returns, and they are passed to the
     * holder so it knows which child views its layout contains.
     */
    public final static int VIEW_IMAGE          = 0;
    public final static int VIEW_TEXT           = 1;
    public final static int VIEW_CARICA_CONTENUTI       = 2;

    public BachecaRecyclerViewAdapter(Context context, Info info, User user, Bacheca struttBacheca) {
        mContext = context;
        this.user = user;
        this.bacheca = struttBacheca;
        this.info = info;
    }

    @Override
    public BachecaViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // Image and text posts share one layout; what differs between them is decided later in
        // onBindViewHolder.
        View itemView = null;
        if((viewType == VIEW_IMAGE) || (viewType == VIEW_TEXT))
            itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.riga_bacheca, viewGroup, false);
        else if(viewType == VIEW_CARICA_CONTENUTI)
            itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.riga_carica_contenuti, viewGroup, false);


        return new BachecaViewHolder(itemView, viewType);

    }

    @Override
    public void onBindViewHolder(final BachecaViewHolder viewHolder, int i) {

        // The load-more row has no data to bind; each bind just installs a listener that fetches
        // the next page with this holder.
        if(getItemViewType(i) == VIEW_CARICA_CONTENUTI) {
            viewHolder.relativeLayoutCaricaContenuti.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadMoreBachecaItems(viewHolder);
                }
            });
        }
        else {
            // Any position other than the last is a valid index into the items, because
            // getItemViewType reserves only the final position for the load-more row.
            final BachecaItem bachecaItem = bacheca.getItems().get(i);
            // An item whose mime type is neither image nor text leaves both flags false, so no
            // content is bound for it. Its comment title and share then follow the photo path.
            final boolean isImage = bachecaItem.getMime_type().equals(MimeType.image);
            final boolean isText = bachecaItem.getMime_type().equals(MimeType.text);

            if(bachecaItem != null) {


                // May be null: the image branch substitutes "" for the prefix and colours zero
                // characters.
                final String username = bachecaItem.getUsername();
                if(isImage) {

                    mShortAnimationDuration = mContext.getResources().getInteger(
                            android.R.integer.config_shortAnimTime);

                    // With username "abc" the text is "abc - " followed by the resource string,
                    // and the span covers indices 0 to 3, so only the name is coloured.
                    String stato = (username != null ? username : "") + " - " + mContext.getResources().getString(R.string.ha_pubblicato_foto);
                    SpannableString ssGreen = new SpannableString(stato);
                    ssGreen.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.verde_acqua)), 0, (username != null ? username.length() : 0), 0);
                    viewHolder.textViewStato.setText(ssGreen);
                    viewHolder.textViewDate.setText(Utility.getFormattedDate(mContext, bachecaItem.getCreated()));

                    // Holders are recycled, so the previous row's picture is cleared first.
                    // Otherwise it would show until Picasso finishes, and a click could enlarge
                    // the wrong bitmap.
                    viewHolder.imageViewPost.setImageDrawable(null);

                    viewHolder.imageViewPost.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.d(tag, "[onBindViewHolder][onClick] Click Immagine Bacheca");

                            // Immagine non ancora scaricata (o post senza immagine): niente da ingrandire
                            if(!(viewHolder.imageViewPost.getDrawable() instanceof BitmapDrawable))
                                return;

                            // The fragment is built from the bitmap now on screen, before the code
                            // checks whether a PhotoFragment is already present.
                            PhotoFragment photoFragment =
                                    PhotoFragment.newInstance(((BitmapDrawable)viewHolder.imageViewPost.getDrawable()).getBitmap());

                            // With flags 0, this pops every entry above the one named after
                            // PhotoFragment and leaves that entry in place. It returns true only
                            // if such an entry exists, so an existing photo view is brought back
                            // instead of stacking a second one.
                            boolean fragmentPopped = ((MainFragmentActivity)mContext).getSupportFragmentManager().popBackStackImmediate (PhotoFragment.class.getName(), 0);

                            // Adds the photo only when nothing was popped and no fragment has the
                            // tag. It hides the HomeFragment found by its tag, and the back-stack
                            // name matches the one searched above. Back therefore undoes the hide
                            // and the add, and later clicks can find this entry.
                            if (!fragmentPopped && ((MainFragmentActivity)mContext).getSupportFragmentManager().findFragmentByTag(PhotoFragment.class.getName()) == null){ //fragment not in back stack, create it.
                                ((MainFragmentActivity)mContext).getSupportFragmentManager().beginTransaction()
                                        .hide(((MainFragmentActivity)mContext).getSupportFragmentManager().findFragmentByTag(HomeFragment.class.getName()))
                                        .add(R.id.sample_content_fragment, photoFragment, PhotoFragment.class.getName())
                                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                                        .addToBackStack(PhotoFragment.class.getName())
                                        .commit();
                            }



                        }
                    });

                    // An empty value cancels any pending Picasso load on this recycled view, so an
                    // earlier row's image cannot arrive later and fill this row.
                    if(!bachecaItem.getValue().equals("")) {
                        Picasso.with(mContext).load(bachecaItem.getValue()).into(viewHolder.imageViewPost);
                    }
                    else {
                        Picasso.with(mContext).cancelRequest(viewHolder.imageViewPost);
                    }

                }
                else if(isText) {
                    // Same status line as for images, coloured only over the username's length.
                    String stato = bachecaItem.getUsername() + " - " + mContext.getResources().getString(R.string.ha_pubblicato_stato);
                    SpannableString ssGreen = new SpannableString(stato);
                    ssGreen.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.verde_acqua)), 0, (username != null ? username.length() : 0), 0);
                    viewHolder.textViewStato.setText(ssGreen);
                    viewHolder.textViewDate.setText(Utility.getFormattedDate(mContext, bachecaItem.getCreated()));

                    viewHolder.textViewPost.setText(bachecaItem.getValue());
                }

                // The dialog receives its texts, the post's bid and the POST_COMMENT operation
                // through its arguments; the bid is the only post identifier placed there.
                viewHolder.buttonCommenta.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        // Text posts use their own text as the dialog title; every other post uses
                        // "Foto di " plus the username.
                        if(isText)
                            bundle.putString("title", bachecaItem.getValue());
                        else
                            bundle.putString("title", "Foto di " + bachecaItem.getUsername());

                        bundle.putString("message", mContext.getString(R.string.dialog_post_comment_message));
                        bundle.putString("negative", mContext.getString(R.string.dialog_post_comment_negative));
                        bundle.putString("positive", mContext.getString(R.string.dialog_post_comment_positive));

                        Log.d(tag, "[setOnClickListener] Valore del Bid per il commento: " + bachecaItem.getBid());

                        bundle.putString("bid", bachecaItem.getBid());

                        bundle.putSerializable("icon", Costanti.DialogLogo.LOGO_APP);
                        // The operation value goes in with the arguments and is serialised
                        // together with the rest of the bundle.
                        bundle.putSerializable("operation", Costanti.DialogOperation.POST_COMMENT);

                        TwoButtonsAndOneEditTextDialog dialog = new TwoButtonsAndOneEditTextDialog();
                        dialog.setArguments(bundle);
                        dialog.show(
                                ((FragmentActivity) mContext)
                                        .getSupportFragmentManager(),
                                mContext.getString(R.string.dialog_post_comment));
                    }

                });

                // Looks up the single stored Info at click time, not the info field. Without one,
                // the title is "Omnia App" and the address is "".
                viewHolder.buttonCondividi.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        RushSearch search = new RushSearch();
                        Info struttInfo = search.findSingle(Info.class);

                        String nomeStruttura = "Omnia App";
                        String indirizzoStruttura = "";
                        if(struttInfo != null) {
                            nomeStruttura = struttInfo.getStruttura().getNome();
                            indirizzoStruttura = struttInfo.getStruttura().getIndirizzo();
                        }

                        // Text posts share an Open Graph object whose description is the post
                        // text. The preview property name is the same key passed to putObject, so
                        // the share dialog previews that object.
                        if(isText) {
                            ShareOpenGraphObject object = new ShareOpenGraphObject.Builder()
                                    .putString("og:type", "omniaapp:stato")
                                    .putString("og:title", nomeStruttura)
                                    .putString("og:description", bachecaItem.getValue())
                                    .build();

                            ShareOpenGraphAction  action = new ShareOpenGraphAction.Builder()
                                    .setActionType("omniaapp:condiviso")
                                    .putObject("omniaapp:stato", object)
                                    .build();

                            ShareOpenGraphContent content = new ShareOpenGraphContent.Builder()
                                    .setPreviewPropertyName("omniaapp:stato")
                                    .setAction(action)
                                    .build();

                            ShareDialog.show((FragmentActivity) mContext, content);
                        }
                        else {
                            // Photo posts use the post value both as the image URL and as og:url.
                            SharePhoto photo = new SharePhoto.Builder()
                                    .setImageUrl(Uri.parse(bachecaItem.getValue()))
                                    .setUserGenerated(false)
                                    .build();

                            ShareOpenGraphObject object = new ShareOpenGraphObject.Builder()
                                    .putString("og:type", "omniaapp:foto")
                                    .putString("og:title", nomeStruttura)
                                    .putString("og:description", "Foto scattata presso " + nomeStruttura + "! Vieni a trovarci! " + indirizzoStruttura)
                                    .putString("og:url", bachecaItem.getValue())
                                    .putPhoto("og:image", photo)
                                    .build();

                            ShareOpenGraphAction  action = new ShareOpenGraphAction.Builder()
                                    .setActionType("omniaapp:condiviso")
                                    .putObject("omniaapp:foto", object)
                                    .build();

                            ShareOpenGraphContent content = new ShareOpenGraphContent.Builder()
                                    .setPreviewPropertyName("omniaapp:foto")
                                    .setAction(action)
                                    .build();

                            ShareDialog.show((FragmentActivity) mContext, content);
                        }
                    }
                });
                // Both branches set the visibility because holders are recycled. Without the GONE
                // branch, a row once bound to the user's own post would keep showing the delete
                // icon.
                if(user.getEmail().equals(bachecaItem.getEmail())) {

                    viewHolder.imageViewDelete.setVisibility(View.VISIBLE);

                    // Removal goes through a confirmation dialog that receives the post's bid and
                    // the REMOVE_POST operation.
                    viewHolder.imageViewDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Bundle bundle = new Bundle();

                            // For image posts the value, and so this title, is the image address.
                            bundle.putString("title", bachecaItem.getValue());

                            bundle.putString("message", mContext.getString(R.string.dialog_post_disable_message));
                            bundle.putString("negative", mContext.getString(R.string.dialog_post_disable_negative));
                            bundle.putString("positive", mContext.getString(R.string.dialog_post_disable_positive));

                            bundle.putString("bid", bachecaItem.getBid());

                            bundle.putSerializable("icon", Costanti.DialogLogo.LOGO_APP);
                            bundle.putSerializable("operation", Costanti.DialogOperation.REMOVE_POST);

                            TwoButtonsDialog dialog = new TwoButtonsDialog();
                            dialog.setArguments(bundle);
                            dialog.show(
                                    ((FragmentActivity) mContext)
                                            .getSupportFragmentManager(),
                                    mContext.getString(R.string.dialog_post_disable));
                        }
                    });

                }
                else
                    viewHolder.imageViewDelete.setVisibility(View.GONE);


                // A null list shows a fixed zero-count text. A non-null list, even an empty one,
                // takes this branch.
                if(bachecaItem.getCommenti() != null) {


                    String persone = mContext.getString(R.string.persone);
                    String commentato = mContext.getString(R.string.hanno_commentato);


                    // Singular strings are used only for exactly one comment. For example, 1 gives
                    // "1 <persona> <ha_commentato>", while 0 and 2 or more use the plural pair.
                    if(bachecaItem.getCommenti().size() == 1) {
                        persone = mContext.getString(R.string.persona);
                        commentato = mContext.getString(R.string.ha_commentato);
                    }

                    viewHolder.buttonNumeroCommenti.setText((bachecaItem.getCommenti() != null ? bachecaItem.getCommenti().size() : "0") + " " + persone + " " + commentato);

                    // The counter opens the comments screen only when there is at least one
                    // comment.
                    if(bachecaItem.getCommenti().size() != 0) {
                        viewHolder.buttonNumeroCommenti.setEnabled(true);
                        viewHolder.buttonNumeroCommenti.setClickable(true);
                        viewHolder.buttonNumeroCommenti.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Passes the user, the whole post and info to
                                // CommentsFragmentActivity, started for a result with the
                                // INTENT_SHOW_COMMENTS request code.
                                Intent intentComments = new Intent(mContext, CommentsFragmentActivity.class);
                                intentComments.putExtra("user", user);
                                intentComments.putExtra("bachecaItem", bachecaItem);
                                intentComments.putExtra("info", info);

                                ((MainFragmentActivity) mContext).startActivityForResult(intentComments, Costanti.INTENT_SHOW_COMMENTS);

                            }

                        });
                    }
                    else {
                        // With zero comments, the counter is disabled and not clickable.
                        viewHolder.buttonNumeroCommenti.setEnabled(false);
                        viewHolder.buttonNumeroCommenti.setClickable(false);
                    }

                    // Comment views are added by hand, so those from the holder's earlier binding
                    // must be removed first or they would pile up.
                    if(viewHolder.linearLayoutCommenti != null)
                        viewHolder.linearLayoutCommenti.removeAllViews();

                    int numeroCommenti = bachecaItem.getCommenti().size();
                    if(numeroCommenti > 0) {

                        // Shows at most the last three comments, newest first
                        int numeroCommentiMostrati = numeroCommenti >= Costanti.NUM_MAX_COMMENTI ? Costanti.NUM_MAX_COMMENTI : numeroCommenti;

                        // With 5 comments and a cap of 3, the loop runs over indices 4, 3 and 2.
                        // It passes 4 as the last index, so only the first view added is
                        // highlighted.
                        for(int indice = numeroCommenti - 1; indice >= numeroCommenti - numeroCommentiMostrati; indice--) {
                            View viewCommenti = settaCommento(bachecaItem.getCommenti().get(indice), indice, numeroCommenti - 1);
                            viewHolder.linearLayoutCommenti.addView(viewCommenti);
                        }

                    }
                }
                else {
                    // The fixed text does not go through string resources, unlike the plural
                    // strings above.
                    viewHolder.buttonNumeroCommenti.setText("0 persone hanno commentato");
                    viewHolder.buttonNumeroCommenti.setEnabled(false);
                    viewHolder.buttonNumeroCommenti.setClickable(false);

                    // Clears comment views left by an earlier binding of this recycled holder.
                    if(viewHolder.linearLayoutCommenti != null)
                        viewHolder.linearLayoutCommenti.removeAllViews();
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // One extra for the load-more row, so an empty list still reports 1 and shows only that
        // row.
        return bacheca.getItems().size() + 1;
    }

    @Override
    public int getItemViewType(int position) {

        // The last position is always the load-more row. Unknown mime types are treated as text
        // here.
        if(position != getItemCount() -  1) {
            BachecaItem item = bacheca.getItems().get(position);

            if(item.getMime_type().equals(MimeType.image))
                return VIEW_IMAGE;
            else if(item.getMime_type().equals(MimeType.text))
                return VIEW_TEXT;
            else
                return VIEW_TEXT;
        }
        else
            return VIEW_CARICA_CONTENUTI;
    }

    public Bacheca getBacheca() {
        return bacheca;
    }

    /**
     * Only replaces the reference. The adapter is not notified, so the caller must call a notify
     * method for the list to show the new data.
     */
    public void setBacheca(Bacheca struttBacheca) {
        this.bacheca = struttBacheca;
    }

    /**
     * Builds one comment row, passed as the comment, its index and the index of the newest shown.
     * The row gets a remove control only for the user's own comments and a highlight when the two
     * indices are equal.
     */
    public View settaCommento(final Commento commento, int indiceCommento, int ultimoCommento) {
        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null parent means the root's layout_ attributes are not applied; the
        // row gets its layout params when it is added to linearLayoutCommenti.
        LinearLayout linearLayoutMainCommento = (LinearLayout)inflater.inflate(R.layout.riga_commento, null);

        LinearLayout linearLayoutRemoveComment = (LinearLayout)linearLayoutMainCommento.findViewById(R.id.linearLayoutRemoveComment);
        linearLayoutRemoveComment.setVisibility(View.VISIBLE);

        ViewGroup.LayoutParams delete_lp = linearLayoutRemoveComment.getLayoutParams();
        // The remove control is a square sized from Utility.size_x. For example, 1080 gives 72 by
        // 72.
        delete_lp.height = Utility.size_x/15;
        delete_lp.width = Utility.size_x/15;
        linearLayoutRemoveComment.setLayoutParams(delete_lp);

        // INVISIBLE keeps the control's space in the layout for other users' comments, so rows
        // keep the same alignment.
        if(!user.getEmail().equals(commento.getEmail())) {
            linearLayoutRemoveComment.setVisibility(View.INVISIBLE);
        }
        else {
            linearLayoutRemoveComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();

                    bundle.putString("title", commento.getValue());

                    bundle.putString("message", mContext.getString(R.string.dialog_post_comment_disable_message));
                    bundle.putString("negative", mContext.getString(R.string.dialog_post_comment_disable_negative));
                    bundle.putString("positive", mContext.getString(R.string.dialog_post_comment_disable_positive));

                    // Comments are identified under the key "bcid" with the comment's cid, unlike
                    // posts, which use "bid".
                    bundle.putString("bcid", commento.getCid());

                    bundle.putSerializable("icon", Costanti.DialogLogo.LOGO_APP);
                    bundle.putSerializable("operation", Costanti.DialogOperation.REMOVE_COMMENT);

                    TwoButtonsDialog dialog = new TwoButtonsDialog();
                    dialog.setArguments(bundle);
                    dialog.show(
                            ((FragmentActivity) mContext)
                                    .getSupportFragmentManager(),
                            mContext.getString(R.string.dialog_post_comment_disable));
                }
            });
        }

        CustomizableTextView textViewUsername = (CustomizableTextView)linearLayoutMainCommento.findViewById(R.id.textViewUsername);
        textViewUsername.setText(commento.getUsername());

        CustomizableTextView textViewDate = (CustomizableTextView)linearLayoutMainCommento.findViewById(R.id.textViewDate);
        textViewDate.setText(Utility.getFormattedDate(mContext, commento.getCreated()));

        CustomizableTextView textViewCommento = (CustomizableTextView)linearLayoutMainCommento.findViewById(R.id.textViewCommento);
        textViewCommento.setText(commento.getValue());

        // Only the comment whose index equals ultimoCommento gets the yellow background and black
        // text.
        if(ultimoCommento == indiceCommento) {
            linearLayoutMainCommento.setBackgroundResource(R.drawable.bg_yellow);
            textViewCommento.setTextColor(mContext.getResources().getColor(R.color.nero));
            textViewDate.setTextColor(mContext.getResources().getColor(R.color.nero));
            textViewUsername.setTextColor(mContext.getResources().getColor(R.color.nero));
        }

        return linearLayoutMainCommento;
    }

    /**
     * Fetches the page after the current one. With first 0 and NUM_POST_REFRESH 10, it sends first
     * "10" and num "10" along with the cursor t, as the array {first, num, t}.
     */
    public void loadMoreBachecaItems(final BachecaViewHolder viewHolder) {

        String t = bacheca.getT();
        String first = String.valueOf(bacheca.getFirst() + Costanti.NUM_POST_REFRESH);
        String num = String.valueOf(Costanti.NUM_POST_REFRESH);

        // Each callback changes views through View.post, so the changes run on the main thread
        // whichever thread invokes the callback.
        AsyncNotification notifier = new AsyncNotification() {
            @Override
            public void onTaskStarted() {

                // Disabling the row while the task runs stops further taps from starting
                // overlapping loads, and the spinner replaces the label.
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

                // An aborted task restores the row to its idle state so the user can tap again.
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
            public void onTaskEnded(HttpServerResponse httpResponse) {
                Log.d(tag, "[onTaskEnded] start");
                if(httpResponse != null) {
                    // This local variable shadows the field; getBacheca() below still refers to
                    // the adapter's own bacheca.
                    Bacheca bacheca = (Bacheca) httpResponse.getEntity();
                    if(bacheca != null) {

                        // The paging cursor takes the server's values and the new items are
                        // appended. Then notifyDataSetChanged rebinds every row, so the load-more
                        // row moves to the new end.
                        getBacheca().setNum(bacheca.getNum());
                        getBacheca().setT(bacheca.getT());
                        getBacheca().setFirst(bacheca.getFirst());
                        getBacheca().getItems().addAll(bacheca.getItems());

                        Log.d(tag, "[onTaskEnded] La getMoreBachecaInfo è terminata, carico la lista dei post (" + getBacheca().getItems().size() + ")");
                        notifyDataSetChanged();
                    }
                    else {
                        Log.e(tag, "[onTaskEnded] L'oggetto bacehca info è nullo");
                    }
                }
                else {
                    Log.e(tag, "[onTaskEnded] La HttpResponse è nulla");
                }

                // Runs whether or not a page arrived, so even after a null response the row
                // becomes tappable again.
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


        };

        // The task reports through the notifier above; this method returns right after starting
        // it.
        GetBachecaInfoAsyncTask getBachecaInfoAsyncTask = new GetBachecaInfoAsyncTask(mContext, notifier);
        getBachecaInfoAsyncTask.execute(new String[]{first, num, t});

    }

}
