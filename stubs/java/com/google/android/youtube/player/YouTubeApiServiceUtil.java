// Stand-in for the YouTube Android Player API's YouTubeApiServiceUtil (not served by any
// registry here): checks the installed YouTube app with the PackageManager.
package com.google.android.youtube.player;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class YouTubeApiServiceUtil {

    static final String YOUTUBE_PACKAGE = "com.google.android.youtube";
    // Oldest YouTube app version this client can talk to.
    static final int MIN_SERVICE_VERSION = 1000;
    // YouTube app versions from here on need a newer client library.
    static final int NEWEST_SERVICE_VERSION = 1000000000;

    private YouTubeApiServiceUtil() {
    }

    @SuppressWarnings("deprecation")
    public static YouTubeInitializationResult isYouTubeApiServiceAvailable(Context context) {
        PackageInfo info;
        try {
            info = context.getPackageManager().getPackageInfo(YOUTUBE_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return YouTubeInitializationResult.SERVICE_MISSING;
        }
        if (info.applicationInfo != null && !info.applicationInfo.enabled) {
            return YouTubeInitializationResult.SERVICE_DISABLED;
        }
        if (info.versionCode < MIN_SERVICE_VERSION) {
            return YouTubeInitializationResult.SERVICE_VERSION_UPDATE_REQUIRED;
        }
        if (info.versionCode >= NEWEST_SERVICE_VERSION) {
            return YouTubeInitializationResult.CLIENT_LIBRARY_UPDATE_REQUIRED;
        }
        return YouTubeInitializationResult.SUCCESS;
    }
}
