/*
 * Shows the watch items whose status is WatchItem.COMPLETED in a vertical list. onCreateView
 * inflates the layout, loads those items from the database and reorders them with
 * ReArrange.newToTop. It reveals a help image when the query returns nothing and hands the list to
 * a WatchlistItemAdapter.
 */
package com.solravo.watchlist.ui.completed;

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

public class CompletedFragment extends Fragment {

    public CompletedFragment() {}

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState
    ) {
        View view = inflater.inflate(R.layout.fragment_completed, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.completed_list_view);
        ArrayList<WatchItem> watchList = ReArrange.newToTop(DbManager.getDatabase(getContext()).getAllWatchItemsOf(WatchItem.COMPLETED));

        // The help image is only switched on when the query returns no items; nothing here hides
        // it again, so it is not touched when the list has entries.
        if (watchList.size() == 0){
            view.findViewById(R.id.background_help_image).setVisibility(View.VISIBLE);
        }

        WatchlistItemAdapter adapter = new WatchlistItemAdapter(watchList);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        // Replaces whatever layout params the list was inflated with, so it fills its
        // ConstraintLayout parent in both directions.
        recyclerView.setLayoutParams(new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        recyclerView.setAdapter(adapter);

        return view;
    }
}
