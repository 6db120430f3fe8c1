/*
 * Shows the watch items of one custom watchlist, chosen by the id, name and image passed as
 * arguments, and offers edit and delete actions in the options menu. onCreateView builds the
 * confirmation dialog first, then reads the arguments, then loads the items by name with the
 * newest first. An observer on the back-stack saved state picks up a name returned by the edit
 * screen, retitles the screen and reloads the items. Delete goes through the dialog, which removes
 * the watchlist from the database and pops back.
 */
package com.solravo.watchlist.ui.customWatchlistItems;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solravo.watchlist.R;
import com.solravo.watchlist.database.CustomWatchlist;
import com.solravo.watchlist.database.DbManager;
import com.solravo.watchlist.database.WatchItem;
import com.solravo.watchlist.ui.dialog.ConfirmationDialog;
import com.solravo.watchlist.ui.watchlistItemFragment.WatchlistItemAdapter;
import com.solravo.watchlist.utility.ReArrange;

import java.util.ArrayList;

public class CustomWatchlistItemsFragment extends Fragment {
    ConfirmationDialog confirmationDialog;
    /**
     * Filled from the arguments. The name also changes when the edit screen returns one, and the
     * edit and delete actions read all three again.
     */
    Integer selectedWatchlistId;
    String selectedWatchlistName;
    String selectedWatchlistImage;
    Bundle args;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState
    ) {
        // Needed so onCreateOptionsMenu is called and the edit and delete items can be shown.
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_custom_watchlist_items, container, false);
        // Built before the arguments are read; its yes-callback reads the selected fields only
        // when tapped, so it sees their values at that moment.
        initConfirmationDialog(container);
        RecyclerView recyclerView = view.findViewById(R.id.custom_watchlist_list_items_view);
        args = getArguments();

        if (args != null) {
            selectedWatchlistId = args.getInt("id");
            selectedWatchlistName = args.getString("name");
            selectedWatchlistImage = args.getString("image");
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(selectedWatchlistName);
        }

        // Items are looked up by watchlist name rather than by id, so the stored name has to match
        // what the database holds.
        ArrayList<WatchItem> watchList = ReArrange.newToTop(DbManager.getDatabase(getContext()).getAllWatchItemsOf(selectedWatchlistName));

        if (watchList.size() == 0){
            view.findViewById(R.id.background_help_image).setVisibility(View.VISIBLE);
        }

        WatchlistItemAdapter adapter = new WatchlistItemAdapter(watchList);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        recyclerView.setLayoutParams(new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        recyclerView.setAdapter(adapter);
        // Every touch on the list calls adapter.hide() first, then performClick so the touch still
        // registers as a click.
        view.findViewById(R.id.custom_watchlist_list_items_view).setOnTouchListener((v, event) -> {
            adapter.hide();
            return v.performClick();
        });
        // Refresh title and items when the watchlist is renamed from the edit screen
        NavHostFragment.findNavController(this)
                .getCurrentBackStackEntry()
                .getSavedStateHandle()
                .<String>getLiveData("name")
                .observe(getViewLifecycleOwner(), selectedWatchlist -> {
                    // Only the stored name is updated when arguments exist; the title is set and
                    // the list reloaded either way, and the reload queries by the stored name.
                    if (args != null) {
                        selectedWatchlistName = selectedWatchlist;
                    }
                    ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(selectedWatchlist);
                    adapter.updateData(ReArrange.newToTop(DbManager.getDatabase(getContext()).getAllWatchItemsOf(selectedWatchlistName)));
                });

        return view;
    }

    public void initConfirmationDialog(ViewGroup container) {
        confirmationDialog = new ConfirmationDialog(getActivity(), container);
        confirmationDialog.setTitle("Deleting this watchlist will delete all shows that belong to it. Would you like to continue?");
        // Builds a CustomWatchlist from the current id, name and image for the delete call, then
        // dismisses the dialog before popping back to the previous screen.
        confirmationDialog.onYes(v -> {
            DbManager.getDatabase(getContext()).deleteCustomWatchlist(new CustomWatchlist()
                    .setId(selectedWatchlistId)
                    .setName(selectedWatchlistName)
                    .setImage(selectedWatchlistImage));
            confirmationDialog.dismiss();
            Navigation.findNavController(getActivity(), R.id.nav_host_fragment).popBackStack();
        });
        confirmationDialog.onNo(v -> confirmationDialog.dismiss());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is not inflated here; the edit and delete items already in it are looked up,
        // made visible and given listeners.
        MenuItem edit = menu.findItem(R.id.custom_options_edit);
        MenuItem delete = menu.findItem(R.id.custom_options_delete);

        edit.setVisible(true);
        delete.setVisible(true);

        edit.setOnMenuItemClickListener(menuItem -> {
            Bundle bundle = new Bundle();
            bundle.putString("name", selectedWatchlistName);
            bundle.putInt("id", selectedWatchlistId);
            bundle.putString("image", selectedWatchlistImage);

            // Opens the same screen used to add watchlists, but prefilled through the bundle with
            // this watchlist's values.
            Navigation.findNavController(getActivity(), R.id.nav_host_fragment).navigate(R.id.navigation_add_custom_watchlist, bundle);
            // Returning false leaves the click unconsumed, so normal menu handling still receives
            // it.
            return false;
        });

        delete.setOnMenuItemClickListener(menuItem -> {
            deleteItem();
            return false;
        });

        super.onCreateOptionsMenu(menu, inflater);
    }

    public void deleteItem() {
        // Deletion happens only from the dialog's yes button.
        confirmationDialog.show();
    }
}
