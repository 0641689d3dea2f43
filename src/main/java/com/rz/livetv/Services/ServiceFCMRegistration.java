package com.rz.livetv.Services;

import common.Logger;
import common.auth.AuthKeyManager;
import common.network.NetworkChecker;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.rz.livetv.config.AppConfig;
import com.rz.livetv.config.AppUpdateInfo;

import java.util.HashMap;

/**
 * Polls until a Firebase token is available once the network is up and the remote config has
 * loaded, and logs the token once.
 */
public class ServiceFCMRegistration extends IntentService {

    public static boolean isRunning = true;
    public static Context context;
    private int retryCount = 0;
    private NetworkChecker networkChecker = NetworkChecker.getInstance();
    private AuthKeyManager authKeyManager = AuthKeyManager.getInstance();
    private AppUpdateInfo updateInfo = new AppUpdateInfo();
    private Bundle extras = null;
    private boolean registered = false;
    private boolean tokenLogged = false;
    private String token = "";

    /**
     * Handles each retry on the handler and reschedules itself until registered, so a single post
     * starts the loop.
     */
    private Thread registrationThread = new Thread(new Runnable() {

        @Override
        public void run() {

            boolean tokenFound = false;

            // The count grows on every pass, but nothing reads it.
            retryCount++;

            if (networkChecker.isConnected(context)) {
                if (AppConfig.isConfigLoaded) {

                    try {
                        token = FirebaseInstanceId.getInstance().getToken();
                        if (token != null && !token.isEmpty()) {
                            tokenFound = true;
                        } else {
                            // An empty token or a thrown exception retries in 5 ms.
                            handler.postDelayed(this, 5);
                        }
                    } catch (Exception e) {
                        handler.postDelayed(this, 5);
                    }

                    // The token is logged only the first time it is found, and registered is set
                    // at the same moment.
                    if (!tokenLogged && tokenFound) {
                        Logger.log("FirebaseInstanceId: " + token);
                        registered = true;
                        tokenLogged = true;
                    } else {
                        // Once registered, the next pass stops the service and the polling.
                        if (registered) {
                            stopSelf();
                            return;
                        }
                    }

                    // A found token schedules the pass that stops; the other paths have scheduled
                    // their retry above.
                    if (tokenFound) {
                        handler.postDelayed(this, 5);
                    }

                } else {
                    //retry every 5 milliseconds until the config is loaded
                    handler.postDelayed(this, 5);
                }

            } else {
                //retry every 50 millisecond if network is not available
                handler.postDelayed(this, 50);
            }
        }
    });
    private HashMap<String, String> pendingParams = new HashMap<>();
    private Runnable busyLoop = new Runnable() {
        @Override
        public void run() {
            Toast.makeText(context, "busyLoop" + "--------", Toast.LENGTH_LONG).show();
        }
    };

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            String str = msg.getData().getString("message");
            Toast.makeText(context, str, Toast.LENGTH_LONG).show();
        }
    };

    public ServiceFCMRegistration() {
        super("ServiceFCMRegistration");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {
            extras = intent.getExtras();
        }

        // Resetting these flags lets every new intent log the token again.
        registered = false;
        tokenLogged = false;

        handler.post(registrationThread);
    }
}
