package common;

import android.util.Log;

/**
 * Writes the app's log lines to the Android log.
 */
public class Logger {
    private static final String TAG = "LiveTV";

    public static void log(String message) {
        // A null message is logged as the text "null".
        Log.d(TAG, String.valueOf(message));
    }
}
