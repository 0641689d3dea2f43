// Stand-in for Splunk Mint's Mint crash reporter (not served by any registry here):
// only keeps the API key and logs that the session started.
package com.splunk.mint;

import android.app.Application;
import android.util.Log;

public class Mint {

    private static String apiKey;

    private Mint() {
    }

    public static void initAndStartSession(Application application, String key) {
        apiKey = key;
        Log.i("Mint", "session started");
    }
}
