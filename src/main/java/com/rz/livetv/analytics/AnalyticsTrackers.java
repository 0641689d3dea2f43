/*
 * Holds one process-wide AnalyticsTrackers, which must be set up with initialize before
 * getInstance is called; getInstance throws otherwise, and a second initialize also throws.
 * getTracker creates the Google Analytics tracker for a Target from the app_tracker XML on the
 * first request and returns the cached one after that.
 */
package com.rz.livetv.analytics;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.rz.livetv.R;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsTrackers {

    // Identifies a particular Google Analytics tracker.
    public enum Target {
        APP
    }

    private static AnalyticsTrackers instance;
    
    public static synchronized void initialize(Context context) {
        if (instance != null) {
            throw new IllegalStateException("Extra call to initialize analytics trackers");
        }

        instance = new AnalyticsTrackers(context);
    }
    
    /**
     * Throws until initialize has run.
     */
    public static synchronized AnalyticsTrackers getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Call initialize() before getInstance()");
        }

        return instance;
    }

    /**
     * Filled lazily and guarded by the synchronized lock of getTracker.
     */
    private final Map<Target, Tracker> trackers = new HashMap<Target, Tracker>();
    private final Context appContext;

    private AnalyticsTrackers(Context context) {
        // Keeps the application context so the long-lived instance does not hold on to a passed-in
        // Activity or other short-lived context.
        appContext = context.getApplicationContext();
    }

    public synchronized Tracker getTracker(Target target) {
        if (!trackers.containsKey(target)) {

            Tracker tracker;

            switch (target) {
                case APP:
                    tracker = GoogleAnalytics.getInstance(appContext).newTracker(R.xml.app_tracker);
                    break;
                // Reached only if a Target constant is added without a case here.
                default:
                    throw new IllegalArgumentException("Unhandled analytics target " + target);
            }

            trackers.put(target, tracker);
        }

        return trackers.get(target);
    }
}
