// Stand-in for the Google Mobile Ads SDK's InterstitialAd (not served by any registry here):
// show() opens a plain "Advertisement" dialog; closing it reports onAdClosed().
package com.google.android.gms.ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Imitates an interstitial ad without any network fetch: loadAd ignores the request and ad unit id
 * and marks the ad ready at once, where the SDK loads asynchronously, and show() opens a titled
 * dialog whose dismissal reports onAdClosed.
 */
public class InterstitialAd {

    private final Context context;
    private String adUnitId;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        if (!(context instanceof Activity)) {
            notifyClosed();
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("Advertisement")
                .setPositiveButton("Close", null)
                .create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                notifyClosed();
            }
        });
        dialog.show();
    }

    private void notifyClosed() {
        if (listener != null) {
            listener.onAdClosed();
        }
    }
}
