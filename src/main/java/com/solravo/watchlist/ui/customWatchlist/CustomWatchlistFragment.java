/*
 * Lists every custom watchlist from the database in a vertical RecyclerView, and
 * CustomWatchlistItemAdapter supplies the add-new button as its first row. The list is read once
 * each time the view is created, so it reflects the database as it stands when this screen is
 * shown.
 */
package com.solravo.watchlist.ui.customWatchlist;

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
import com.solravo.watchlist.ui.customWatchListItemFragment.CustomWatchlistItemAdapter;

public class CustomWatchlistFragment extends Fragment {

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState
    ) {
        View view = inflater.inflate(R.layout.fragment_custom_watchlist, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.custom_watchlist_list_view);
        CustomWatchlistItemAdapter adapter = new CustomWatchlistItemAdapter(DbManager.getDatabase(getContext()).getAllCustomWatchlist());
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        // Forces the list to match its ConstraintLayout parent in both directions, replacing
        // whatever params it was inflated with.
        recyclerView.setLayoutParams(new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        recyclerView.setAdapter(adapter);

        return view;
    }
}
