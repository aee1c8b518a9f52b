/*
 * Stand-in for the ad service's interstitial (com.google.android.gms.ads). It reaches no network
 * and shows no ad: a load counts as done at once, and show only leaves a log line, so that a run
 * can see the app asked for one.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {

    public static final String TAG = "InterstitialAd";

    private String adUnitId;

    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
        Log.i(TAG, "show " + adUnitId);
    }
}
