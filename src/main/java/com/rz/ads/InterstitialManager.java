/*
 * Keeps one interstitial ad for the whole process: getInstance builds it on the first call, the
 * caller sets its ad unit id, loadAd requests an ad and returns it, and show displays it only once
 * that load has finished.
 */
package com.rz.ads;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Holds the app's one interstitial ad: loads it, and shows it once it is loaded.
 */
public class InterstitialManager {
    private static InterstitialManager instance = null;
    private InterstitialAd interstitialAd;

    private InterstitialManager(Context context) {
        interstitialAd = new InterstitialAd(context);
    }

    public static synchronized InterstitialManager getInstance(Context context) {
        // Only the first caller's context builds the ad; contexts passed to later calls are
        // ignored.
        if (instance == null) {
            instance = new InterstitialManager(context);
        }
        return instance;
    }

    public InterstitialManager setAdUnitId(String adUnitId) {
        interstitialAd.setAdUnitId(adUnitId);
        return this;
    }

    public InterstitialAd loadAd() {
        interstitialAd.loadAd(new AdRequest.Builder().build());
        return interstitialAd;
    }

    public void show() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }
}
