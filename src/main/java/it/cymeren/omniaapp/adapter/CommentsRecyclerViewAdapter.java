/*
 * Shows the comments of one board item in a RecyclerView, one riga_commento row each. The adapter
 * reads the item's comment collection on every count and bind, so it follows whatever that
 * collection holds when it is next refreshed. The user passed in is compared by email with each
 * comment's author; only matching rows get a remove control, which opens a confirmation dialog
 * tagged for comment removal. The last position gets its own view type and a yellow, black-text
 * highlight.
 */
package it.cymeren.omniaapp.adapter;

import android.animation.Animator;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.cymeren.dialog.TwoButtonsDialog;
import it.cymeren.omniaapp.R;
import it.cymeren.omniaapp.model.BachecaItem;
import it.cymeren.omniaapp.model.Commento;
import it.cymeren.omniaapp.model.User;
import it.cymeren.utility.Costanti;
import it.cymeren.utility.Log;
import it.cymeren.utility.Utility;

public class CommentsRecyclerViewAdapter extends RecyclerView.Adapter<CommentsViewHolder> {

	private static final String tag = CommentsRecyclerViewAdapter.class.getName();

	/**
	 * View types from getItemViewType: every row but the last is VIEW_OLD, the last is VIEW_LAST.
	 */
	public static final int VIEW_OLD = 0;
	public static final int VIEW_LAST = 1;

	private Context mContext;
	private BachecaItem bachecaItem;
	private User user;

	/**
	 * These animation fields are not read anywhere in this adapter.
	 */
	private int mShortAnimationDuration;
    private Animator mCurrentAnimator;
    
	/**
	 * The context must be a FragmentActivity, because the remove handler casts it to reach the
	 * support fragment manager.
	 */
	public CommentsRecyclerViewAdapter(Context context, User user, BachecaItem bachecaItem){
		this.mContext = context;

		this.user = user;
		this.bachecaItem = bachecaItem;

	}

	@Override
	public CommentsViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.riga_commento, viewGroup, false);
		CommentsViewHolder viewHolder = new CommentsViewHolder(view, viewType);
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(CommentsViewHolder viewHolder, int position) {
        // The comment is picked by its index in the collection's iteration order. Each bind copies
        // the collection to an array, so one bind costs time proportional to the number of
        // comments.
        final Commento commento = (Commento) bachecaItem.getCommenti().toArray()[position];

		if(bachecaItem.getCommenti() != null) {

			Log.d(tag, "[onBindViewHolder] Utente: " + user.getUsername());
			Log.d(tag, "[onBindViewHolder] Utente Commento: " + commento.getUsername());

			// The remove area is sized as a square one fifteenth of Utility.size_x. For example,
			// 1080 gives 72 by 72.
			ViewGroup.LayoutParams delete_lp = viewHolder.getLinearLayoutRemoveComment().getLayoutParams();
			delete_lp.height = Utility.size_x / 15;
			delete_lp.width = Utility.size_x / 15;
			viewHolder.getLinearLayoutRemoveComment().setLayoutParams(delete_lp);

            // Authorship is decided by email. The visibility is set in both branches because a
            // recycled holder may still hold the state of another row. INVISIBLE keeps the space,
            // so rows stay aligned.
            if (!user.getEmail().equals(commento.getEmail())) {
                viewHolder.getLinearLayoutRemoveComment().setVisibility(View.INVISIBLE);
            } else {
                viewHolder.getLinearLayoutRemoveComment().setVisibility(View.VISIBLE);
                viewHolder.getLinearLayoutRemoveComment().setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The dialog gets its texts, the comment id under "bcid" and
                        // REMOVE_COMMENT as its operation. Whoever handles the dialog's result
                        // reads these keys.
                        Bundle bundle = new Bundle();
                        bundle.putString("title", commento.getValue());
                        bundle.putString("message", mContext.getString(R.string.dialog_post_comment_disable_message));
                        bundle.putString("negative", mContext.getString(R.string.dialog_post_comment_disable_negative));
                        bundle.putString("positive", mContext.getString(R.string.dialog_post_comment_disable_positive));
                        bundle.putString("bcid", commento.getCid());
                        bundle.putBoolean("return", true);

                        bundle.putSerializable("icon", Costanti.DialogLogo.LOGO_APP);
                        bundle.putSerializable("operation", Costanti.DialogOperation.REMOVE_COMMENT);

                        TwoButtonsDialog dialog = new TwoButtonsDialog();
                        dialog.setArguments(bundle);
                        dialog.show(((FragmentActivity) mContext).getSupportFragmentManager(), mContext.getString(R.string.dialog_post_comment_disable));
                    }
                });
            }

			viewHolder.getTextViewUsername().setText(commento.getUsername());
			viewHolder.getTextViewDate().setText(Utility.getFormattedDate(mContext, commento.getCreated()));

			viewHolder.getTextViewCommento().setText(commento.getValue());


			// Only the row at the last index gets the highlight. With 4 comments, that is position
			// 3.
			if(position == (getItemCount()-1)){
				viewHolder.getContainer().setBackgroundResource(R.drawable.bg_yellow);
				viewHolder.getTextViewCommento().setTextColor(mContext.getResources().getColor(R.color.nero));

				viewHolder.getTextViewDate().setTextColor(mContext.getResources().getColor(R.color.nero));
				viewHolder.getTextViewUsername().setTextColor(mContext.getResources().getColor(R.color.nero));
			}
		}

	}

	@Override
	public int getItemCount() {
		return bachecaItem.getCommenti().size();
	}

	/**
	 * With a size of 3, positions 0 and 1 give VIEW_OLD and position 2 gives VIEW_LAST.
	 */
	@Override 
	public int getItemViewType(int position) { 
		return (position != this.getItemCount() - 1) ? VIEW_OLD : VIEW_LAST; 
	}




}
