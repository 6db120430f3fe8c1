/*
 * Holds one row's views and switches the row between its details panel and its options panel with
 * fade animations. A tap on the row shows the options when the details are visible, and hides them
 * otherwise. Showing the options also posts showCardFromOptions on a main-thread handler, so they
 * hide themselves after DELAY milliseconds. Each switch first cancels pending hides. The adapter
 * calls cancelAllCallbacks before opening a dialog and startDelayedOptionsExit when a dialog is
 * dismissed, so the options stay up while a dialog is open.
 */
package com.solravo.watchlist.ui.watchlistItemFragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.solravo.watchlist.R;
import com.solravo.watchlist.utility.VisibilityAnimator;

public class WatchlistItemHolder extends RecyclerView.ViewHolder {
    TextView name;
    TextView description;
    View itemContainer;
    ImageView image;
    MaterialButton notificationButton;
    MaterialButton editOption;
    MaterialButton deleteOption;
    MaterialButton openInBrowserOption;
    MaterialButton shareOption;
    MaterialButton moveOption;
    CardView cardView;
    /**
     * The platform's short animation time. It is used for both the fade-out and the fade-in, so a
     * full switch takes about twice this.
     */
    int duration;
    ConstraintLayout watchlist_item_options;
    ConstraintLayout watchlist_item_details;
    final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Milliseconds the options panel stays up before hiding on its own, which is 3.4 seconds.
     */
    final int DELAY = 3400;

    public WatchlistItemHolder(@NonNull View view) {
        super(view);
        itemContainer = view.findViewById(R.id.watchlist_item_constraint_container);
        name = view.findViewById(R.id.watchlist_item_name);
        description = view.findViewById(R.id.watchlist_item_description);
        image = view.findViewById(R.id.watchlist_item_image);
        notificationButton = view.findViewById(R.id.options_notification);
        editOption = view.findViewById(R.id.options_edit);
        deleteOption = view.findViewById(R.id.options_delete);
        moveOption = view.findViewById(R.id.options_move_to);
        cardView = view.findViewById(R.id.watchlist_item_card_container);
        openInBrowserOption = view.findViewById(R.id.options_open_in_browser);
        shareOption = view.findViewById(R.id.options_share_link);
        duration = cardView.getResources().getInteger(android.R.integer.config_shortAnimTime);

        watchlist_item_options = view.findViewById(R.id.watchlist_item_options);
        watchlist_item_details = view.findViewById(R.id.watchlist_item_details);
        view.setOnClickListener((View v) -> {
            // Any state of the details panel other than VISIBLE is treated as the options showing.
            boolean optionsShowing = watchlist_item_details.getVisibility() != View.VISIBLE;
            if(optionsShowing) {
                hideOptions();
            }
            if(!optionsShowing) {
                showOptions();
            }
        });
    }

    /**
     * Kept in one field so postDelayed and removeCallbacks refer to the same Runnable. A new
     * lambda on each call could not be cancelled.
     */
    public Runnable showCardFromOptions = this::hideOptions;

    public void hideOptions() {
        cancelAllCallbacks();
        VisibilityAnimator.makeInvisible(watchlist_item_options, duration, new AnimatorListenerAdapter(){
            @Override
            public void onAnimationEnd(Animator animation) {
                // The details start fading in only after the options have faded out and been set
                // to GONE.
                watchlist_item_options.setVisibility(View.GONE);
                VisibilityAnimator.makeVisible(watchlist_item_details, duration, null);
            }
        });
    }

    public void showOptions() {
        cancelAllCallbacks();
        // The countdown starts before the animation, so the 3.4 seconds include the fade.
        startDelayedOptionsExit();
        VisibilityAnimator.makeInvisible(watchlist_item_details, duration, new AnimatorListenerAdapter(){
            @Override
            public void onAnimationEnd(Animator animation) {
                watchlist_item_details.setVisibility(View.GONE);
                VisibilityAnimator.makeVisible(watchlist_item_options, duration, null);
            }
        });
    }

    public void cancelAllCallbacks() {
        // Removes every pending post of the shared Runnable on this holder's handler.
        handler.removeCallbacks(showCardFromOptions);
    }

    public void startDelayedOptionsExit() {
        handler.postDelayed(showCardFromOptions, DELAY);
    }
}
