/*
 * RecyclerView decoration that puts a 5-pixel margin on every side of the last item, but only when
 * the adapter holds more than 20 items.
 */
package it.cymeren.omniaapp.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import it.cymeren.utility.Log;

public class DividerItemDecorationGrid extends RecyclerView.ItemDecoration {
    private static final String tag = DividerItemDecorationGrid.class.getName();

    public DividerItemDecorationGrid(Context context, AttributeSet attrs) {
        super();
    }

    public DividerItemDecorationGrid() {

    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The base call clears outRect to zero, so every other item gets no offset.
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildPosition(view);
        int size = parent.getAdapter().getItemCount();

        Log.d(tag, "[getItemOffsets] Offset for position: "+position);

        // With 21 items, position 20 gets 5 px on each side; with 20 items, no item gets extra
        // space.
        if(size > 20 && position == parent.getAdapter().getItemCount()-1) {
            // Impostiamo l'ultimo item
            outRect.set(5, 5, 5, 5);
        }
    }
}
