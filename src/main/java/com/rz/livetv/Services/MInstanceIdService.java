/*
 * Reacts to each Firebase instance-ID token refresh by reading the current token, logging it at
 * debug level and passing it to sendRegistrationToServer.
 */
package com.rz.livetv.Services;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MInstanceIdService extends FirebaseInstanceIdService {

   @Override
    public void onTokenRefresh() {
        // getToken may return null here, and that null is logged and passed on unchanged.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("MInstanceIdService", "REFRESHED_TOKEN: " +  refreshedToken);
        sendRegistrationToServer(refreshedToken);
    }

    private void sendRegistrationToServer(String refreshedToken) {

    }
}
