// Stand-in for the ads SDK's banner AdView: a plain grey slot that loads nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.LTGRAY);
        setContentDescription("Ad slot");
    }

    public void loadAd(AdRequest request) {}
}
