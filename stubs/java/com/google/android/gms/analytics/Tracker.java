// Stand-in for Google Analytics' Tracker (not served by any registry here):
// send() logs the hit (tag "GAv4") instead of posting it.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private final String trackingId;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void send(Map<String, String> params) {
        Log.i("GAv4", "hit " + trackingId + " " + params);
    }
}
