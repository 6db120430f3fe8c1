package com.solravo.watchlist.utility;

import com.solravo.watchlist.database.WatchItem;

import java.util.ArrayList;

public class ReArrange {
    /**
     * Sorts the list in place, highest id (newest) first, and returns it.
     */
    public static ArrayList<WatchItem> newToTop(ArrayList<WatchItem> watchItems) {
        watchItems.sort((a, b) -> Integer.compare(b.getId(), a.getId()));
        return watchItems;
    }
}
