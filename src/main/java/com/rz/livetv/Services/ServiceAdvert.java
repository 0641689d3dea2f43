/*
 * Shows an interstitial ad every adInterval milliseconds. Each start fetches the
 * InterstitialManager and posts adThread to a main-thread handler, which logs an analytics event,
 * shows the ad and posts itself again. The static currentTimer lets only the latest instance's
 * runnable keep firing. The static context must be set before a start, since the manager is built
 * from it.
 */
package com.rz.livetv.Services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.google.android.gms.ads.InterstitialAd;
import com.rz.ads.InterstitialManager;
import com.rz.livetv.Application.AppApplication;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ServiceAdvert extends IntentService {

    private String tag = this.getClass().getSimpleName();
    private InterstitialManager adManager;
    public static Context context;

    public static InterstitialAd interstitialAd;
    // The timer of the latest start; an earlier start's timer stops at its next run.
    private static volatile Thread currentTimer;

    /**
     * Runs on the handler thread through post, not as a separate thread, and schedules itself
     * again after each run until the service is started again.
     */
    private Thread adThread = new Thread(new Runnable() {
        @Override
        public void run() {
            if (currentTimer != adThread) {
                return;
            }
            Message msg = handler.obtainMessage();
            Bundle b = new Bundle();
            b.putString("message", "Get Ad Interstitial" + " " + this.getClass().getSimpleName());
            msg.setData(b);
            AppApplication.getInstance().sendEvent("ADMOB INTERSTITIAL SHOW: " + getCurrentDate(),
                    "ADMOB INTERSTITIAL SHOW: " + getCurrentDate(),
                    "ADMOB INTERSTITIAL SHOW: " + getCurrentDate());

            adManager.show();
            // adInterval is read at each reschedule, so a change takes effect after the next show.
            handler.postDelayed(this, adInterval);
        }
    });

    /**
     * 300000 ms is five minutes between shows.
     */
    public static long adInterval = 300000;

    private String getCurrentDate(){
        String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        return date;
    }

    /**
     * A Handler built without a looper binds to the looper of the thread that creates it, which is
     * the main thread for a service, so adThread runs there.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            String str = msg.getData().getString("message");
            Toast.makeText(context, str, Toast.LENGTH_LONG).show();
        }
    };

    public ServiceAdvert() {
        super("ServiceAdvert");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        adManager = InterstitialManager.getInstance(context);
        // Each service instance has its own adThread, so a new instance takes over the timer,
        // while a second intent to the same instance posts nothing.
        if (currentTimer != adThread) {
            currentTimer = adThread;
            handler.post(adThread);
        }
    }
}
