// Stand-in for the ads SDK's MobileAds, which no package registry here serves: just the member
// MainActivity calls. It contacts no ad service; it reports at once that no ads are available.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public interface InitializationListener {
        void onInitializationComplete(String status);
    }

    public static void initialize(Context context, InitializationListener listener) {
        listener.onInitializationComplete("stand-in: no ad service");
    }
}
