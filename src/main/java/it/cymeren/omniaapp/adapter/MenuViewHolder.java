/*
 * Holds the views of one menu row for a RecyclerView, looking them up by id once when the holder
 * is built, and sets the icon container's height from Utility.size_x. The getters expose these
 * views to the code that binds data to the row.
 */
package it.cymeren.omniaapp.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import it.cymeren.omniaapp.R;
import it.cymeren.utility.Utility;

public class MenuViewHolder extends RecyclerView.ViewHolder {

    protected ImageView imageViewIconaMenu;
    private static final String tag = MenuViewHolder.class.getName();

    protected LinearLayout linealLayoutContainerImageViewIcona;
    protected LinearLayout linealLayoutContainerMenuItem;

    public MenuViewHolder(View itemView, int viewType) {
        super(itemView);

        linealLayoutContainerImageViewIcona = (LinearLayout)itemView.findViewById(R.id.linealLayoutContainerImageViewIcona);
        imageViewIconaMenu = (ImageView)itemView.findViewById(R.id.imageViewIconaMenu);
        linealLayoutContainerMenuItem= (LinearLayout)itemView.findViewById(R.id.linealLayoutContainerMenuItem);

        ViewGroup.LayoutParams llicon_lp = getLinealLayoutContainerImageViewIcona().getLayoutParams();
        // The cast truncates, so a size_x of 1000 gives 416 (from 416.67).
        llicon_lp.height = (int) (Utility.size_x / 2.4);
        // Setting the params again applies the new height to the layout.
        getLinealLayoutContainerImageViewIcona().setLayoutParams(llicon_lp);

    }

    public LinearLayout getLinealLayoutContainerMenuItem() {
        return linealLayoutContainerMenuItem;
    }

    public ImageView getImageViewIconaMenu() {
        return imageViewIconaMenu;
    }

    public LinearLayout getLinealLayoutContainerImageViewIcona() {
        return linealLayoutContainerImageViewIcona;
    }


}
