/*
 * Sets up app-wide state as the process starts: a static instance for get(), the shared
 * MyPreferences and a first interstitial load. showInterstitialAd shows the ad only once it has
 * loaded, then requests the next one either way.
 */
package com.tech.best.ringtones2016;

import android.app.Application;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class MainApplication extends Application {
	private static MainApplication instance;
	private InterstitialAd mInterstitialAd;

	public static MainApplication get() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		KEY.initPrivateKey(null);
		new MyPreferences(this);
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(KEY.INTERSTITIAL_AD_UNIT_ID);
		mInterstitialAd.loadAd(buildAdRequest());
	}

	public static AdRequest buildAdRequest() {
		return new AdRequest.Builder().build();
	}

	public void showInterstitialAd() {
		if (mInterstitialAd.isLoaded()) {
			mInterstitialAd.show();
		}
		mInterstitialAd.loadAd(buildAdRequest());
	}
}
