/*
 * Builds the list screen for watch items in the dropped state. It reads them from the database,
 * reorders them with ReArrange.newToTop and shows them in a vertical RecyclerView backed by
 * WatchlistItemAdapter. An empty result makes a help image visible, and each touch on the list
 * calls the adapter's hide method.
 */
package com.solravo.watchlist.ui.dropped;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solravo.watchlist.R;
import com.solravo.watchlist.database.DbManager;
import com.solravo.watchlist.database.WatchItem;
import com.solravo.watchlist.ui.watchlistItemFragment.WatchlistItemAdapter;
import com.solravo.watchlist.utility.ReArrange;

import java.util.ArrayList;

public class DroppedFragment extends Fragment {
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        View root = inflater.inflate(R.layout.fragment_dropped, container, false);
        RecyclerView recyclerView = root.findViewById(R.id.dropped_list_view);
        ArrayList<WatchItem> allDropped = DbManager.getDatabase(getContext()).getAllWatchItemsOf(WatchItem.DROPPED);
        allDropped = ReArrange.newToTop(allDropped);
        // The help image is only ever made visible here, never hidden again, because the view is
        // rebuilt on each onCreateView.
        if(allDropped.size() == 0) root.findViewById(R.id.background_help_image).setVisibility(View.VISIBLE);
        WatchlistItemAdapter watchlistItemAdapter = new WatchlistItemAdapter(allDropped);
        recyclerView.setLayoutManager(new LinearLayoutManager(root.getContext()));
        // Replaces the layout params from XML with match-parent ConstraintLayout params, so the
        // list fills its parent in both directions.
        recyclerView.setLayoutParams(new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT));
        recyclerView.setAdapter(watchlistItemAdapter);
        // Looks up the same view as recyclerView. Each touch first calls hide on the adapter;
        // performClick then keeps click handling and accessibility working, and its result decides
        // whether the touch counts as consumed.
        root.findViewById(R.id.dropped_list_view).setOnTouchListener((view, motionEvent) -> {
            watchlistItemAdapter.hide();
            return view.performClick();
        });
        return root;
    }
}
