/*
 * Shows the items returned by the database's getAllNotificationItems in a vertical RecyclerView,
 * after reordering them with ReArrange.newToTop and wrapping them in WatchlistItemAdapter. When
 * the query yields no items, an empty-state image is made visible. Unlike the dropped list, no
 * touch listener is set here, so nothing in this fragment calls the adapter's hide method.
 */
package com.solravo.watchlist.ui.notification;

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

public class NotificationFragment extends Fragment {
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        View root = inflater.inflate(R.layout.fragment_notification, container, false);
        RecyclerView recyclerView = root.findViewById(R.id.notification_list_view);
        ArrayList<WatchItem> allNotificationItems = DbManager.getDatabase(getContext()).getAllNotificationItems();
        // The reordered list replaces the fetched one, so the emptiness check and the adapter both
        // use the reordered list.
        allNotificationItems = ReArrange.newToTop(allNotificationItems);
        if(allNotificationItems.size() == 0) root.findViewById(R.id.background_empty_notification_image).setVisibility(View.VISIBLE);
        WatchlistItemAdapter watchlistItemAdapter = new WatchlistItemAdapter(allNotificationItems);
        recyclerView.setLayoutManager(new LinearLayoutManager(root.getContext()));
        // Overrides the XML layout params so the list fills a ConstraintLayout parent in both
        // directions.
        recyclerView.setLayoutParams(new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT));
        recyclerView.setAdapter(watchlistItemAdapter);
        return root;
    }
}
