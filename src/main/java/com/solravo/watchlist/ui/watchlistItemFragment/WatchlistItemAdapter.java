/*
 * Shows WatchItem rows and drives each row's option buttons: the notification toggle, edit,
 * delete, open or add a link, share, and move to another watchlist. onCreateViewHolder records the
 * parent ViewGroup that the dialog builders need, so dialogs work only after a holder has been
 * created. Delete, open and move taps point currentHolder at the tapped row, build a dialog,
 * cancel that row's pending auto-hide and then show the dialog. Each No handler restarts the row's
 * delayed hide. Removals go through removeItemFromView, and deleteItem first deletes the database
 * record.
 */
package com.solravo.watchlist.ui.watchlistItemFragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;

import androidx.annotation.NonNull;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.solravo.watchlist.R;
import com.solravo.watchlist.database.CustomWatchlist;
import com.solravo.watchlist.database.DbManager;
import com.solravo.watchlist.database.WatchItem;
import com.solravo.watchlist.lib.ShareLinkManager;
import com.solravo.watchlist.ui.dialog.ConfirmationDialog;
import com.solravo.watchlist.ui.dialog.MoveItemDialog;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Binds WatchItem rows and wires each row's option buttons to dialogs built when tapped. The list
 * passed in is kept, not copied, so removals here also change the caller's list.
 */
public class WatchlistItemAdapter extends RecyclerView.Adapter<WatchlistItemHolder> {
    ArrayList<WatchItem> watchItems;
    ConfirmationDialog confirmationDialog;
    ConfirmationDialog addUrlDialog;
    MoveItemDialog moveItemDialog;
    /**
     * Set in onCreateViewHolder and passed to every dialog built here. It is null until the first
     * holder exists.
     */
    ViewGroup parent;
    /**
     * Gets one entry per bind, so a rebound holder appears more than once. hide() walks every
     * entry, and a repeat just cancels and hides the same row again.
     */
    ArrayList<WatchlistItemHolder> holders = new ArrayList<>();
    /**
     * Set on each bind to the holder being bound, and on each delete, open or move tap to the
     * tapped row's holder, which that tap's dialog handlers then use.
     */
    WatchlistItemHolder currentHolder;

    public WatchlistItemAdapter(ArrayList<WatchItem> watchItems) {
        this.watchItems = watchItems;
    }

    /**
     * Swaps in the new list reference and rebinds every row. Removals made after this call change
     * the list passed here.
     */
    public void updateData(ArrayList<WatchItem> watchItems) {
        this.watchItems = watchItems;
        this.notifyDataSetChanged();
    }

    /**
     * Builds a new delete dialog on each call. Only No is wired here, and it restarts the delayed
     * hide of whatever row currentHolder points at when tapped. The caller must set currentHolder
     * and attach Yes.
     */
    public void initConfirmationDialog(Activity activity) {
        confirmationDialog = new ConfirmationDialog(activity, this.parent);
        confirmationDialog.setTitle("Are you sure you want to delete this item?");
        confirmationDialog.onNo(view -> {
            currentHolder.startDelayedOptionsExit();
            confirmationDialog.dismiss();
        });
    }

    /**
     * Builds the link dialog from the add_url_dialog layout with relabelled buttons. The
     * open-in-browser tap attaches both handlers.
     */
    public void initAddUrlDialog(Activity activity) {
        addUrlDialog = new ConfirmationDialog(activity, this.parent, R.layout.add_url_dialog);
        addUrlDialog.setTitle("You have not added a link for this item, set a link to open in browser.");
        addUrlDialog.setYesButtonLabel("Save");
        addUrlDialog.setNoButtonLabel("Close");
    }

    public void initMoveItemDialog(Activity activity) {
        moveItemDialog = new MoveItemDialog(activity, this.parent);
        moveItemDialog.setTitle("Choose a watchlist");
        // The four built-in lists come first, then each custom watchlist name in the order the
        // database returns them. For example, with one custom list it becomes the fifth option.
        String[] defaultWatchlists = new String[]{"Watching", "Completed", "Dropped", "To watch"};
        moveItemDialog.getWatchListOptions().addAll(Arrays.asList(defaultWatchlists));
        ArrayList<CustomWatchlist> customWatchlists = DbManager.getDatabase(activity).getAllCustomWatchlist();
        for(CustomWatchlist w: customWatchlists) {
            moveItemDialog.getWatchListOptions().add(w.getName());
        }
    }

    @Override
    public WatchlistItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        // Each new holder overwrites this with the RecyclerView it is created for.
        this.parent = parent;
        LayoutInflater inflater = LayoutInflater.from(context);

        View watchlistItemView = inflater.inflate(R.layout.watchlist_item_fragment, parent, false);

        return new WatchlistItemHolder(watchlistItemView);
    }

    @Override
    public void onBindViewHolder(@NonNull WatchlistItemHolder holder, @SuppressLint("RecyclerView") int position) {
        // Every listener below captures this position and watchItem. A listener therefore acts on
        // the position the row had when it was last bound.
        WatchItem watchItem = watchItems.get(position);

        // make holder variable global
        currentHolder = holder;
        holders.add(currentHolder);

        setNotificationIcon(watchItem, currentHolder.notificationButton);

        currentHolder.notificationButton.setOnClickListener(v -> {
            // A value of 1 flips to 0 and any other value flips to 1. The icon is redrawn at once,
            // and the row is rebound so the highlight frame follows the new state, before the item
            // is saved.
            watchItem.setNotification(watchItem.getNotification() == 1 ? 0 : 1);
            setNotificationIcon(watchItem, holder.notificationButton);
            this.notifyItemChanged(position);
            watchItem.update(v.getContext());
        });

        currentHolder.editOption.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putParcelable("edit_watchitem", watchItem);
            // The item is passed as a Parcelable under the key edit_watchitem to the add-item
            // destination.
            Navigation.findNavController(v).navigate(R.id.navigation_add_item, bundle);
        });

        currentHolder.deleteOption.setOnClickListener(v -> {
            currentHolder = holder;
            // A dialog only takes its handlers when first shown, so each tap builds a fresh one.
            initConfirmationDialog((Activity) v.getContext());
            // Yes deletes the database record and removes the row at this bind's position.
            confirmationDialog.onYes(view -> {
                deleteItem(view.getContext(), position);
                confirmationDialog.dismiss();
            });
            currentHolder.cancelAllCallbacks();
            confirmationDialog.show();
        });

        currentHolder.openInBrowserOption.setOnClickListener(v -> {
            currentHolder = holder;
            initAddUrlDialog((Activity) v.getContext());
            String link = watchItem.getUrl();
            // A missing or malformed stored link opens the dialog. A valid link opens in the
            // browser directly, without touching the row's delayed hide.
            if(!URLUtil.isValidUrl(link)) {
                addUrlDialog.onNo(view -> {
                    currentHolder.startDelayedOptionsExit();
                    addUrlDialog.dismiss();
                });
                addUrlDialog.onYes(view -> {
                    Context context = view.getContext();
                    String newLink = addUrlDialog.getInputText();
                    if(URLUtil.isValidUrl(newLink)) {
                        watchItem.setUrl(newLink);
                        // The link is saved to the database before the browser is started.
                        DbManager.getDatabase(context).updateWatchItem(watchItem);
                        Intent intentLink = new Intent(Intent.ACTION_VIEW, Uri.parse(newLink));
                        context.startActivity(intentLink);
                        currentHolder.startDelayedOptionsExit();
                        addUrlDialog.dismiss();
                    } else {
                        addUrlDialog.getInput().setError("The url must start with http:// or https://");
                    }
                });
                currentHolder.cancelAllCallbacks();
                addUrlDialog.show();
            } else {
                Intent intentLink = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                v.getContext().startActivity(intentLink);
            }
        });

        currentHolder.shareOption.setOnClickListener(v -> {
            ShareLinkManager.generateShareLink(v.getContext(), watchItem);
        });

        currentHolder.moveOption.setOnClickListener(v -> {
            currentHolder = holder;
            initMoveItemDialog((Activity) v.getContext());
            moveItemDialog.setOriginalWatchlist(watchItem.getWatchList());
            moveItemDialog.onNo(view -> {
                currentHolder.startDelayedOptionsExit();
                moveItemDialog.dismiss();
            });
            moveItemDialog.onYes(view -> {
                // Choosing the list the item is already in just closes the dialog. Only the No
                // path restarts the row's delayed hide.
                if(moveItemDialog.getNewWatchlist().equals(moveItemDialog.getOriginalWatchlist())) {
                    moveItemDialog.dismiss();
                } else {
                    // The item is saved under its new watchlist, and its row is then dropped from
                    // this adapter's list.
                    watchItem.setWatchList(moveItemDialog.getNewWatchlist());
                    watchItem.update(parent.getContext());
                    removeItemFromView(position);
                    moveItemDialog.dismiss();
                }
            });
            currentHolder.cancelAllCallbacks();
            moveItemDialog.show();
        });

        // Set item views based on your views and data model
        currentHolder.name.setText(watchItem.getName());
        currentHolder.description.setText(watchItem.getDescription());
        // The frame is reset first, because a recycled holder may still carry the highlight from
        // an item bound earlier.
        currentHolder.itemContainer.setBackgroundResource(R.drawable.watchlist_frame);
        // The row is highlighted only when today's weekday name in lowercase, such as monday, is
        // among the item's recurring days and notifications equal 1.
        if(watchItem.getRecurringDaysAsArray().contains(LocalDateTime.now().getDayOfWeek().toString().toLowerCase())) {
            if(watchItem.getNotification() == 1) currentHolder.itemContainer.setBackgroundResource(R.drawable.watchlist_frame_highlight);
        }
        String imgUri = watchItem.getImage();
        // A non-null value is decoded as a file path. A null value shows the placeholder icon.
        if(imgUri != null) {
            currentHolder.image.setImageBitmap(BitmapFactory.decodeFile(imgUri));
        } else {
            currentHolder.image.setImageResource(R.drawable.ic_baseline_image_24);
        }
    }

    /**
     * Cancels each recorded holder's pending auto-hide and animates its options away, including
     * rows whose options were already hidden.
     */
    public void hide() {
        for(WatchlistItemHolder holder: holders) {
            holder.cancelAllCallbacks();
            holder.hideOptions();
        }
    }

    @Override
    public int getItemCount() {
        return watchItems.size();
    }

    /**
     * Only 1 shows the active icon; every other value shows the off icon.
     */
    public void setNotificationIcon(WatchItem watchItem, MaterialButton notificationButton) {
        notificationButton.setIconResource(watchItem.getNotification() == 1 ?
                R.drawable.ic_baseline_notifications_active_24 : R.drawable.ic_baseline_notifications_off_24);
    }

    /**
     * Removes the item from the shared list, then rebinds from this position onward so later rows
     * capture their new positions. For example, removing position 2 of 5 leaves 4 items and
     * rebinds from position 2.
     */
    public void removeItemFromView(int position) {
        watchItems.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, watchItems.size());
    }

    /**
     * The item is read by position before removeItemFromView shifts the list, so the database
     * delete has to come first.
     */
    public void deleteItem(Context context, int removePosition) {
        DbManager.getDatabase(context).deleteWatchItem(this.watchItems.get(removePosition));
        removeItemFromView(removePosition);
    }
}
