/*
 * RecyclerView decoration that leaves empty space under every item, as tall as the Drawable it is
 * given. It sets offsets only and draws nothing, so the Drawable contributes only its height.
 */
package it.cymeren.omniaapp.widget;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import it.cymeren.utility.Log;

public class DividerItemDecorationBacheca extends RecyclerView.ItemDecoration {
    private static final String tag = DividerItemDecorationBacheca.class.getName();

    private Drawable mDivider;

    public DividerItemDecorationBacheca(Drawable divider) {
        mDivider = divider;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildPosition(view);

        Log.d(tag, "[getItemOffsets] Offset for position: "+position);

        // Spazio sotto ogni post, alto quanto il divisore (5 px se il divisore non ha altezza propria)
        int altezza = mDivider.getIntrinsicHeight() > 0 ? mDivider.getIntrinsicHeight() : 5;
        // Only the bottom offset is set. A divider 12 px tall gives every item, the last one
        // included, a 12 px gap below it.
        outRect.set(0, 0, 0, altezza);
    }
}
