// Stand-in for Google Analytics' GoogleAnalytics (not served by any registry here):
// makes trackers from the tracker config XML resource (its ga_trackingId string).
package com.google.android.gms.analytics;

import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

/**
 * Imitates the analytics entry point as one instance held on the application context; newTracker
 * reads only the ga_trackingId string from the tracker config XML and ignores the file's other
 * settings, which the SDK applies.
 */
public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private final Context appContext;

    private GoogleAnalytics(Context appContext) {
        this.appContext = appContext;
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            Context app = context.getApplicationContext();
            instance = new GoogleAnalytics(app != null ? app : context);
        }
        return instance;
    }

    public Tracker newTracker(int xmlResId) {
        String trackingId = null;
        XmlResourceParser parser = appContext.getResources().getXml(xmlResId);
        try {
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT && trackingId == null) {
                if (event == XmlPullParser.START_TAG && "string".equals(parser.getName())
                        && "ga_trackingId".equals(parser.getAttributeValue(null, "name"))) {
                    trackingId = parser.nextText().trim();
                }
                event = parser.next();
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot read tracker config " + xmlResId, e);
        } finally {
            parser.close();
        }
        return new Tracker(trackingId);
    }
}
