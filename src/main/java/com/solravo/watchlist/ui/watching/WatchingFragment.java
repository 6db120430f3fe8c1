/*
 * Builds the watching screen in the same way as the to-watch screen, but reads the items stored
 * under WatchItem.WATCHING. Before touching the database, it first calls
 * ShareLinkManager.checkIfShareableLinkWasClicked with the host activity and container. The items
 * are reordered with ReArrange.newToTop and bound through a WatchlistItemAdapter. A help image
 * appears when there are no items, and any touch on the list collapses the open option panels.
 */
package com.solravo.watchlist.ui.watching;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solravo.watchlist.R;
import com.solravo.watchlist.database.DbManager;
import com.solravo.watchlist.database.WatchItem;
import com.solravo.watchlist.lib.ShareLinkManager;
import com.solravo.watchlist.ui.watchlistItemFragment.WatchlistItemAdapter;
import com.solravo.watchlist.utility.ReArrange;

import java.util.ArrayList;

public class WatchingFragment extends Fragment {
    public View onCreateView(@NonNull LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_watching, container, false);

        // This runs on every creation of this view and before the list is loaded. It is given the
        // container the fragment is placed in, not the view inflated above.
        ShareLinkManager.checkIfShareableLinkWasClicked(getActivity(), container);

        final RecyclerView recyclerView = view.findViewById(R.id.watching_list_view);
        ArrayList<WatchItem> watchingItems = ReArrange.newToTop(
                DbManager.getDatabase(getContext()).getAllWatchItemsOf(WatchItem.WATCHING));

        // This is evaluated only at creation. Rows removed later through the adapter do not bring
        // the help image back.
        if(watchingItems.size() == 0) {
            view.findViewById(R.id.background_help_image)
                    .setVisibility(View.VISIBLE);
        }

        WatchlistItemAdapter adapter = new WatchlistItemAdapter(watchingItems);

        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        recyclerView.setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT));
        recyclerView.setAdapter(adapter);

        // The listener returns performClick's result after hiding the options, so each touch also
        // goes through the list's own click handling.
        view.findViewById(R.id.watching_list_view)
                .setOnTouchListener((View v, MotionEvent m) -> {
                    adapter.hide();
                    return v.performClick();
                });
        return view;
    }
}
