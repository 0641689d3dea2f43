// Stand-in for the YouTube Android Player API's YouTubeInitializationResult (not served by any
// registry here): the outcome of checking for the YouTube app, with a plain error dialog.
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Imitates the initialization outcome with only five of the library's results; getErrorDialog
 * builds a plain dialog whose one button always opens the YouTube store page through
 * startActivityForResult, whatever the result, even SUCCESS.
 */
public enum YouTubeInitializationResult {
    SUCCESS,
    SERVICE_MISSING,
    SERVICE_VERSION_UPDATE_REQUIRED,
    SERVICE_DISABLED,
    CLIENT_LIBRARY_UPDATE_REQUIRED;

    public boolean isUserRecoverableError() {
        return this == SERVICE_MISSING || this == SERVICE_VERSION_UPDATE_REQUIRED
                || this == SERVICE_DISABLED;
    }

    public Dialog getErrorDialog(final Activity activity, final int requestCode) {
        String message;
        switch (this) {
            case SERVICE_MISSING:
                message = "The YouTube app is not installed.";
                break;
            case SERVICE_VERSION_UPDATE_REQUIRED:
                message = "The YouTube app is out of date and needs an update.";
                break;
            case SERVICE_DISABLED:
                message = "The YouTube app is disabled.";
                break;
            case CLIENT_LIBRARY_UPDATE_REQUIRED:
                message = "This app needs an update to play YouTube videos.";
                break;
            default:
                message = "The YouTube app is available.";
                break;
        }
        return new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton("Get YouTube", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=com.google.android.youtube"));
                        activity.startActivityForResult(intent, requestCode);
                    }
                })
                .create();
    }
}
