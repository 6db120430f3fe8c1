package com.solravo.watchlist.utility;

import android.animation.AnimatorListenerAdapter;
import android.view.View;

public class VisibilityAnimator {
    /**
     * Shows the view and fades it in over duration milliseconds. The listener, if any, is told
     * when the fade ends.
     */
    public static void makeVisible(View view, int duration, AnimatorListenerAdapter listener) {
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1f).setDuration(duration).setListener(listener);
    }

    /**
     * Fades the view out over duration milliseconds. The listener, if any, is told when the fade
     * ends; hiding or removing the view is left to it.
     */
    public static void makeInvisible(View view, int duration, AnimatorListenerAdapter listener) {
        view.animate().alpha(0f).setDuration(duration).setListener(listener);
    }
}
