/*
 * Keeps the single application object in a static field and sets up analytics when the process
 * starts, so any code can send an event through the APP tracker with a category, action and label.
 */
package com.rz.livetv.Application;

import android.app.Application;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.rz.livetv.analytics.AnalyticsTrackers;

public class AppApplication extends Application {
    public static final String TAG = AppApplication.class
            .getSimpleName();

    /**
     * Null until onCreate runs, so getInstance returns null to any caller before then.
     */
    private static AppApplication instance;

    public static synchronized AppApplication getInstance() {
        return instance;
    }

    public void sendEvent(String category, String action, String label) {
        // Build and send an Event.
        getDefaultTracker().send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .build());
    }

    /**
     * Uses the APP target tracker, which is only available after onCreate has called initialize.
     */
    synchronized public Tracker getDefaultTracker() {
        return AnalyticsTrackers.getInstance().getTracker(AnalyticsTrackers.Target.APP);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Callers such as ServiceAdvert reach sendEvent through this field.
        instance = this;
        AnalyticsTrackers.initialize(this);
        AnalyticsTrackers.getInstance().getTracker(AnalyticsTrackers.Target.APP);

    }

}
