/*
 * Stand-in for the ad service's banner view (com.google.android.gms.ads). Usable from layouts; it
 * reaches no network and shows no ad, only keeps its place in the layout.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
    }
}
