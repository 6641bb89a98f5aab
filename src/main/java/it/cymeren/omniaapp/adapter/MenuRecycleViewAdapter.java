/*
 * Builds the side menu rows from the structure's function list, keeping only enabled functions
 * other than pubblicita and putting bacheca and gallery first. Each bound row gets an icon and a
 * click action chosen by the function name. A click pops one fragment back stack entry and then
 * asks MainFragmentActivity to show a fixed page index. The adapter assumes the Context it is
 * given is that activity.
 */
package it.cymeren.omniaapp.adapter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import it.cymeren.omniaapp.MainFragmentActivity;
import it.cymeren.omniaapp.R;
import it.cymeren.omniaapp.model.Info;
import it.cymeren.omniaapp.model.StrutturaFunction;
import it.cymeren.utility.Log;

import java.util.ArrayList;

public class MenuRecycleViewAdapter extends RecyclerView.Adapter<MenuViewHolder> {

    private static final String tag = MenuRecycleViewAdapter.class.getName();
    protected Context mContext;
    /**
     * Enabled functions in display order, filled once in the constructor; each element is one row,
     * and getItemCount reads its size.
     */
    protected ArrayList<StrutturaFunction> functions = new ArrayList<StrutturaFunction>();

    /**
     * Constants are matched against function names through toString, which for an enum returns the
     * constant name, so the spelling must match the names in the data exactly.
     */
    public enum Menu {
        gallery, bacheca, pubblicita, attivita, chat;
    }

    public MenuRecycleViewAdapter(Context cnt, Info info){
        this.mContext = cnt;

        for (StrutturaFunction function : info.getStrutturaFunction()) {
            Log.d(tag, "[MenuRecycleViewAdapter] Evaluating function: " + function.getNome());
            Log.d(tag, "[MenuRecycleViewAdapter] Enabled: " + Boolean.parseBoolean(function.getValue()));
            // parseBoolean is true only for "true" in any letter case, so any other value, or
            // null, drops the function; pubblicita is dropped even when enabled.
            if (Boolean.parseBoolean(function.getValue()) && !function.getNome().equals("pubblicita")) {

                // bacheca and gallery go to the front of the menu, everything else to the end
                if (function.getNome().equals("bacheca")) {
                    // Insertion at index 0 means the later of the two wins the first slot: input
                    // gallery, bacheca, attivita, chat gives bacheca, gallery, attivita, chat.
                    functions.add(0, function);
                } else if (function.getNome().equals("gallery")){
                    functions.add(0, function);
                } else if (function.getNome().equals("attivita")) {
                    functions.add(function);
                } else {
                    functions.add(function);
                }

            }
        }
    }

    @Override
    public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.riga_menu, parent, false);

        return new MenuViewHolder(v, viewType);
    }

    @Override
    public void onBindViewHolder(MenuViewHolder holder, int position) {

        final StrutturaFunction function = functions.get(position);

        if (function != null) {
            String funzione = function.getNome();
            // Una riga riciclata non tiene l'azione ne' l'icona della voce che mostrava prima
            holder.getLinealLayoutContainerMenuItem().setOnClickListener(null);
            holder.getImageViewIconaMenu().setImageDrawable(null);
            // Each handler sends a fixed index, 0 for bacheca, 1 for gallery and 2 for attivita,
            // whatever the row's adapter position; mContext must be a MainFragmentActivity or the
            // casts throw ClassCastException.
            if (funzione.equals(Menu.attivita.toString())) {
                holder.getLinealLayoutContainerMenuItem().setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Perform action on click

                        FragmentManager fm = ((FragmentActivity) mContext).getSupportFragmentManager();
                        // Only the top entry is popped, so a back stack two entries deep still
                        // holds one when the activity is notified.
                        if (fm.getBackStackEntryCount() > 0) {
                            fm.popBackStack();
                        }

                        Log.d(tag, "[onClick] Sending position: 2");
                        ((MainFragmentActivity) mContext).onMenuFragmentInteraction(true, 2);
                    }
                });
                holder.getImageViewIconaMenu().setImageResource(R.drawable.menu_attivita);
            } else if (funzione.equals(Menu.bacheca.toString())) {
                holder.getLinealLayoutContainerMenuItem().setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Perform action on click

                        FragmentManager fm = ((FragmentActivity) mContext).getSupportFragmentManager();
                        if (fm.getBackStackEntryCount() > 0) {
                            fm.popBackStack();
                        }
                        Log.d(tag, "[onClick] Sending position: 0");
                        ((MainFragmentActivity) mContext).onMenuFragmentInteraction(true, 0);
                    }
                });
                holder.getImageViewIconaMenu().setImageResource(R.drawable.menu_bacheca);
            } else if (funzione.equals(Menu.chat.toString())) {
                // chat entries get neither a click action nor an icon
            } else if (funzione.equals(Menu.gallery.toString())) {
                holder.getLinealLayoutContainerMenuItem().setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Perform action on click

                        FragmentManager fm = ((FragmentActivity) mContext).getSupportFragmentManager();
                        if (fm.getBackStackEntryCount() > 0) {
                            fm.popBackStack();
                        }
                        Log.d(tag, "[onClick] Sending position: 1");
                        ((MainFragmentActivity) mContext).onMenuFragmentInteraction(true, 1);
                    }
                });
                holder.getImageViewIconaMenu().setImageResource(R.drawable.menu_gallery);
            }
            // Runs for every bound row, including chat rows whose drawable was cleared above.
            holder.getImageViewIconaMenu().setScaleType(ImageView.ScaleType.FIT_XY);


        }

    }

    @Override
    public int getItemCount() {
        return functions.size();
    }

}
