/*
 * Sends a watch item out as a share link and, on the receiving side, turns an opened link into an
 * add-item screen. generateShareLink puts the link from WatchItem.getShareableLink into a
 * plain-text share chooser. checkIfShareableLinkWasClicked reads the activity's intent data and
 * asks for confirmation. On yes it parses the item, makes sure its watchlist exists and navigates
 * to the add-item destination with the item as a Parcelable argument.
 */
package com.solravo.watchlist.lib;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.URLUtil;

import androidx.core.app.ShareCompat;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.solravo.watchlist.R;
import com.solravo.watchlist.database.CustomWatchlist;
import com.solravo.watchlist.database.DbManager;
import com.solravo.watchlist.database.WatchItem;
import com.solravo.watchlist.ui.dialog.ShareLinkItemDialog;

public class ShareLinkManager {
    public static void generateShareLink(Context context, WatchItem watchItem) {
        String link = watchItem.getShareableLink(context);
        // The context must be an Activity, or this cast throws ClassCastException.
        ShareCompat.IntentBuilder.from((Activity) context)
                .setType("text/plain")
                .setChooserTitle("Add " + watchItem.getName() + " to your watchlist")
                .setText(link)
                .startChooser();
    }

    public static void checkIfShareableLinkWasClicked(Activity activity, ViewGroup viewGroup) {
        Uri uri = activity.getIntent().getData();
        if(uri == null){
            return;
        }

        boolean isValidUri = URLUtil.isValidUrl(uri.toString());

        if(!isValidUri) {
            return;
        }

        ShareLinkItemDialog dialog = new ShareLinkItemDialog(activity, viewGroup);
        dialog.setTitle("Would you like to add this item to your watchlist?");
        dialog.onNo((v) -> {
            dialog.dismiss();
        });
        dialog.onYes((v) -> {

            // Only links whose path contains watchitem are handled; for any other path, yes leaves
            // the dialog open and does nothing.
            if(uri.getPathSegments().contains("watchitem")){
                WatchItem watchItem = new WatchItem(activity.getApplicationContext()).parseShareableLinkUri(uri);
                // Creates a custom watchlist named after the item's watchlist; if that name
                // already exists the exception is only logged, and the item still goes on to the
                // add screen.
                try {
                    DbManager.getDatabase(activity.getApplicationContext()).addCustomWatchlist(new CustomWatchlist().setName(watchItem.getWatchList()));
                } catch (DbManager.CustomWatchListItemNameAlreadyExistsInDatabase customWatchListItemNameAlreadyExistsInDatabase) {
                    customWatchListItemNameAlreadyExistsInDatabase.printStackTrace();
                }

                Bundle args = new Bundle();
                args.putParcelable("shareable_watchitem", watchItem);
                dialog.dismiss();

                NavController navController = Navigation.findNavController(activity, R.id.nav_host_fragment);
                navController.navigate(R.id.navigation_add_item, args);
            }
        });

        dialog.show();
        // Clearing the data after showing the dialog makes a later call on the same intent stop at
        // the null check, so each link prompts once.
        activity.getIntent().setData(null);
    }
}
