/*
 * Waits until the network is up and a Firebase token is available, then marks the app as started
 * and launches the start-config, channel-list and token-registration services. A runnable on the
 * main-thread handler retries every 20 ms until both hold. Each target service gets the static
 * context just before its start, since they read it as their own static field.
 */
package com.rz.livetv.Services;

import common.Logger;
import common.network.NetworkChecker;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.google.firebase.iid.FirebaseInstanceId;
import com.rz.livetv.config.AppConfig;

public class ServiceOnStart extends IntentService {
    private String tag = this.getClass().getSimpleName();
    private NetworkChecker networkChecker = NetworkChecker.getInstance();
    private Handler handler = new Handler();
    private String token = "";

    public static Context context;

    private Thread startupThread = new Thread(new Runnable() {
        @Override
        public void run() {
            if (networkChecker.isConnected(context)) {

                token = FirebaseInstanceId.getInstance().getToken();
                // A null or empty token both count as not ready.
                if (token != null && !token.isEmpty()) {

                    AppConfig.isStarted = true;

                    // The context is set before each startService so the target's onHandleIntent
                    // and callbacks already see it.
                    ServiceReadStartURL.context = context;
                    Intent readStartURL = new Intent(context, ServiceReadStartURL.class);
                    startService(readStartURL);

                    ServiceGetChannelList.context = context;
                    Intent getChannelList = new Intent(context, ServiceGetChannelList.class);
                    startService(getChannelList);

                    ServiceFCMRegistration.context = context;
                    Intent fcmRegistration = new Intent(context, ServiceFCMRegistration.class);
                    startService(fcmRegistration);


                } else {
                    token = FirebaseInstanceId.getInstance().getToken();
                    handler.postDelayed(this, 20);
                }

            } else {
                // At 20 ms per retry, an offline device logs about 50 no-connection lines a
                // second.
                handler.postDelayed(this, 20);
                Logger.log(tag + " no internet connection");
            }
        }
    });

    public ServiceOnStart() {
        super("ServiceOnStart");
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        // Returns right after posting; the retries run on the main thread's handler, not on the
        // IntentService worker.
        handler.post(startupThread);
    }
}
