/*
 * RecyclerView decoration that puts a fixed 5-pixel gap below every item except the last, and
 * draws nothing.
 */
package it.cymeren.omniaapp.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import it.cymeren.utility.Log;

public class DividerItemDecorationMenu extends RecyclerView.ItemDecoration {
    private static final String tag = DividerItemDecorationMenu.class.getName();

    public DividerItemDecorationMenu() {

    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildPosition(view);

        Log.d(tag, "[getItemOffsets] Offset for position: "+position);

        // With 4 items, positions 0 to 2 get the gap. Position 3 keeps the all-zero rect that the
        // super call leaves.
        if(position < parent.getAdapter().getItemCount()-1) {
            // Spazio tra una voce di menu e la successiva
            outRect.set(0, 0, 0, 5);
        }
    }
}
