/*
 * Adapts a list of custom watchlists to a RecyclerView that has one extra leading row. Position 0
 * is always the add-new button, and positions 1 to n map to customWatchlists at position minus
 * one. getItemViewType returns layout ids, and onCreateViewHolder uses them to choose which layout
 * to inflate. Tapping a watchlist row navigates to its items screen with the watchlist's name, id
 * and image in a bundle, and tapping the button opens the add screen.
 */
package com.solravo.watchlist.ui.customWatchListItemFragment;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.solravo.watchlist.R;
import com.solravo.watchlist.database.CustomWatchlist;

import java.io.File;
import java.util.ArrayList;

public class CustomWatchlistItemAdapter extends RecyclerView.Adapter<CustomWatchlistItemHolder>{
    ArrayList<CustomWatchlist> customWatchlists;

    public CustomWatchlistItemAdapter(ArrayList<CustomWatchlist> customWatchlists) {
        this.customWatchlists = customWatchlists;
    }

    @NonNull
    @Override
    public CustomWatchlistItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // The view type is itself a layout resource id, so any value other than the watchlist item
        // layout falls back to the button layout.
        if (viewType == R.layout.custom_watchlist_item_fragment)
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_watchlist_item_fragment, parent, false);
        else
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_watchlist_button, parent, false);
        return new CustomWatchlistItemHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CustomWatchlistItemHolder holder, int position) {
        // The cast relies on the row's context being an Activity, which findNavController needs to
        // locate the nav host.
        Activity currentActivity = (Activity) holder.itemView.getContext();

        // Position 0 is the "add new watchlist" button
        if (position == 0) {
            holder.addNewWatchlist.setOnClickListener(view -> Navigation.findNavController(currentActivity, R.id.nav_host_fragment).navigate(R.id.navigation_add_custom_watchlist));
            return;
        }
        // Shifts by one for the button row: position 1 shows the first watchlist, and position 3
        // shows the third.
        CustomWatchlist currentCustomWatchlist = customWatchlists.get(position -1);
        holder.view.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putString("name", currentCustomWatchlist.getName());
            bundle.putInt("id", currentCustomWatchlist.getId());
            bundle.putString("image", currentCustomWatchlist.getImage());

            Navigation.findNavController(currentActivity, R.id.nav_host_fragment).navigate(R.id.navigation_custom_watchlist_items, bundle);
        });

        holder.name.setText(currentCustomWatchlist.getName());
        // Without an image path, a reused row goes back to the placeholder with no tint.
        if (currentCustomWatchlist.getImage() == null) {
            holder.image.setImageResource(R.drawable.ic_baseline_image_24);
            holder.image.clearColorFilter();
            return;
        }
        // A stored path is loaded as a file URI and tinted with cardImageTint; the placeholder
        // branch above clears the tint so a recycled row does not carry it over.
        String imgPath = currentCustomWatchlist.getImage();
        holder.image.setImageURI(Uri.fromFile(new File(imgPath)));
        holder.image.setColorFilter(ContextCompat.getColor(holder.image.getContext(), R.color.cardImageTint));
    }

    @Override
    public int getItemCount() {
        // One more than the data for the button row, so an empty list still shows 1 row.
        return customWatchlists.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? R.layout.new_watchlist_button : R.layout.custom_watchlist_item_fragment;
    }
}
