/*
 * Tests smaller app parts in isolation: the analytics event call, the interstitial timer service,
 * the Firebase token and messaging services, the drawer adapter's row colours, and staged
 * preferences. Results are read from Robolectric's captured log, the latest dialog and the shared
 * preferences, not from the parts' internal state. The ad test moves the clock in one-second steps
 * through the base class to cross the 60 s interval.
 */
package com.rz.livetv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.rz.ads.InterstitialManager;
import com.rz.livetv.Application.AppApplication;
import com.rz.livetv.Services.MInstanceIdService;
import com.rz.livetv.Services.MessagingService;
import com.rz.livetv.Services.ServiceAdvert;
import com.rz.livetv.adapter.DrawerAdapter;
import com.rz.livetv.model.DrawerItem;
import com.rz.livetv.util.PrefsManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AppPartsTest extends LiveTvTestCase {
    /**
     * The Robolectric application context, used for the intents, the adapter and the preferences.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Counts "GAv4" log lines whose message contains the text; a line counts once however often
     * the text appears in it.
     */
    private static long hits(String text) {
        return ShadowLog.getLogsForTag("GAv4").stream().filter(item -> item.msg.contains(text)).count();
    }

    @Test
    public void sendEventReachesTheAppTrackerWithItsThreeFields() {
        AppApplication.getInstance().sendEvent("LIVE TV", "CHANNEL: Sports Live", "ID: 2");

        // The first "GAv4" line is taken as the event's hit, so nothing else may log under that
        // tag earlier in the test.
        String hit = ShadowLog.getLogsForTag("GAv4").get(0).msg;
        // The hit is passed as the assertion message so a failure prints it whole.
        assertTrue(hit, hit.startsWith("hit UA-00000000-1 "));
        // Category, action and label must arrive as the ec, ea and el parameters, in the order
        // sendEvent takes them.
        assertTrue(hit, hit.contains("&ec=LIVE TV") && hit.contains("&ea=CHANNEL: Sports Live") && hit.contains("&el=ID: 2"));
    }

    @Test
    public void adTimerStartedTwiceShowsTheInterstitialOnceAgainAfterTheInterval() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // An ad is loaded up front, so one is at hand when the timer first fires.
        InterstitialManager manager = InterstitialManager.getInstance(activity).setAdUnitId("ca-app-pub-0/1");
        manager.loadAd();
        // The service reads its activity and its interval from static fields, so both are set
        // before it starts. 60000 ms is 60 s.
        ServiceAdvert.context = activity;
        ServiceAdvert.adInterval = 60000;
        // a second start (the home screen opened again) leaves one timer
        startService(ServiceAdvert.class, new Intent(context, ServiceAdvert.class));
        startService(ServiceAdvert.class, new Intent(context, ServiceAdvert.class));

        // runUntil also sleeps in real time, so the ad's loading can complete between looper
        // steps.
        assertTrue(runUntil(() -> ShadowDialog.getLatestDialog() != null));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, hits("ADMOB INTERSTITIAL SHOW"));
        ShadowDialog.getLatestDialog().dismiss();
        // The next ad is loaded after the first is dismissed, so the second tick has one to show.
        manager.loadAd();
        // After 50 s the interval has not yet run out. The next 11 s take it past 60 s, and
        // exactly one more show must follow, which proves the second start left a single timer.
        runMainLooper(Duration.ofSeconds(50), Duration.ofSeconds(1));
        // getLatestDialog still returns the dismissed dialog here, so a false isShowing means no
        // new dialog has appeared.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        runMainLooper(Duration.ofSeconds(11), Duration.ofSeconds(1));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2, hits("ADMOB INTERSTITIAL SHOW"));
    }

    @Test
    public void firebaseServicesLogTheRefreshedTokenAndReadANotificationOrDataMessage() {
        // Start flags 0 and start id 1.
        Robolectric.buildService(MInstanceIdService.class).create().startCommand(0, 1);
        String token = FirebaseInstanceId.getInstance().getToken();
        // The log line must carry the same token the instance id returns.
        assertEquals("REFRESHED_TOKEN: " + token, ShadowLog.getLogsForTag("MInstanceIdService").get(0).msg);

        Bundle message = new Bundle();
        message.putString("gcm.notification.title", "New channel");
        message.putString("gcm.notification.body", "World Report is live");
        // One payload uses "gcm.notification." keys; the next carries only a data key. Neither
        // start asserts anything, so each passes as long as reading its message throws nothing.
        Robolectric.buildService(MessagingService.class, new Intent().putExtras(message)).create().startCommand(0, 1);
        Bundle dataOnly = new Bundle();
        dataOnly.putString("channel_id", "5");
        Robolectric.buildService(MessagingService.class, new Intent().putExtras(dataOnly)).create().startCommand(0, 1);
    }

    @Test
    public void drawerHighlightsTheSelectedRowAndDarkensTheOthers() {
        DrawerAdapter adapter = new DrawerAdapter(context, 0, new ArrayList<>(Arrays.asList(
                new DrawerItem("Dashboard"), new DrawerItem("IP TV"), new DrawerItem("YouTube TV"))));
        // Marks position 1, "IP TV", as the selected row.
        adapter.setSelection(1, true, 0);
        FrameLayout parent = new FrameLayout(context);

        View selected = adapter.getView(1, null, parent);
        assertEquals("IP TV", ((TextView) selected.findViewById(R.id.sysTextViewTitle)).getText().toString());
        // Both colours are opaque ARGB: 0xff0d5f8f for the selected row and 0xff003853 for the
        // others.
        assertEquals(0xff0d5f8f, ((ColorDrawable) selected.getBackground()).getColor());
        // The selected row's view is passed back as convertView, which checks that reuse resets
        // both the title and the background.
        View recycled = adapter.getView(0, selected, parent);
        assertEquals("Dashboard", ((TextView) recycled.findViewById(R.id.sysTextViewTitle)).getText().toString());
        assertEquals(0xff003853, ((ColorDrawable) recycled.getBackground()).getColor());
    }

    @Test
    public void preferencesAreStagedUntilCommit() {
        // putBoolean only stages the value. Nothing reaches the "com.rz.livetv" preferences until
        // commit is called.
        PrefsManager prefs = PrefsManager.getInstance(context).putBoolean("instructions_seen", true);
        assertFalse(context.getSharedPreferences("com.rz.livetv", Context.MODE_PRIVATE).getBoolean("instructions_seen", false));

        prefs.commit();
        assertTrue(context.getSharedPreferences("com.rz.livetv", Context.MODE_PRIVATE).getBoolean("instructions_seen", false));
    }
}
