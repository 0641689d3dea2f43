// Stand-in for the Google Mobile Ads SDK's MobileAds (not served by any registry here):
// initialize() only keeps the app id.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    private static String appId;

    private MobileAds() {
    }

    public static void initialize(Context context, String applicationId) {
        appId = applicationId;
    }
}
