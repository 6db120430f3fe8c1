/*
 * Holds the views of either a custom watchlist row or the add-new button row. Fields whose id is
 * missing from the inflated layout stay null, so the adapter uses only addNewWatchlist for the
 * button and image, name and view for watchlist rows.
 */
package com.solravo.watchlist.ui.customWatchListItemFragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.solravo.watchlist.R;

public class CustomWatchlistItemHolder extends RecyclerView.ViewHolder {

    CardView addNewWatchlist;
    ImageView image;
    TextView name;
    View view;

    public CustomWatchlistItemHolder(View view) {
        super(view);

        addNewWatchlist = view.findViewById(R.id.custom_watchlist_add_new);
        image = view.findViewById(R.id.custom_watchlist_item_image);
        name = view.findViewById(R.id.custom_watchlist_item_name);
        this.view = view;
    }
}
