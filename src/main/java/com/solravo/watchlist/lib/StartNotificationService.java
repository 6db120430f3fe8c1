/*
 * Single-method callback that receives an Intent through onStart.
 */
package com.solravo.watchlist.lib;

import android.content.Intent;

public interface StartNotificationService {
    public void onStart(Intent intent);
}
