package com.rz.livetv;

import android.app.Service;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.rz.livetv.Services.ServiceGetChannelList;
import com.rz.livetv.analytics.AnalyticsTrackers;
import com.rz.livetv.config.AdmobSettings;
import com.rz.livetv.config.AppConfig;
import com.rz.livetv.config.AppUpdateInfo;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.PrintStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the statics that live on between the tests of one run are reset after
 * each test, and the main looper is driven in bounded steps (the channel-list poller re-posts
 * itself with no delay, so the looper never goes idle while it runs).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class LiveTvTestCase {

    static {
        // Robolectric prints a line for every broadcast, and the channel-list service broadcasts
        // on every pass until a receiver takes the list: those lines are dropped.
        System.setErr(new PrintStream(System.err, true) {
            // Only format calls whose template starts with this text are dropped. Returning this
            // keeps call chains working.
            @Override
            public PrintStream format(String format, Object... args) {
                return format.startsWith("Intent = %s; Matching wrappers") ? this : super.format(format, args);
            }
        });
    }

    @After
    public void resetStatics() throws Exception {
        // Each class must declare a static field named exactly "instance", or every test fails
        // here with NoSuchFieldException.
        for (String name : new String[]{"com.rz.livetv.analytics.AnalyticsTrackers",
                "com.rz.livetv.util.PollingChecker", "com.rz.livetv.util.DisplayUtils",
                "com.rz.livetv.util.PrefsManager", "com.rz.ads.InterstitialManager",
                "com.google.android.gms.analytics.GoogleAnalytics"}) {
            Field field = Class.forName(name).getDeclaredField("instance");
            field.setAccessible(true);
            // The receiver is null because the fields are static.
            field.set(null, null);
        }
        AppConfig.isStarted = false;
        AppConfig.isConfigLoaded = false;
        // The chained assignment sets all four URLs to "".
        AppConfig.rootUrl = AppConfig.baseUrl = AppConfig.urlListUrl = AppConfig.urlWriteToFile = "";
        AppConfig.instructionPages.clear();
        AppConfig.apiUrlList.clear();
        AppConfig.drawerControl.clear();
        AppUpdateInfo.aliveTime = 0;
        AppUpdateInfo.underAppVersion = "";
        AppUpdateInfo.isAppUpdateNeeded = "";
        AppUpdateInfo.appUpdateMessage = "";
        // Back to 300000, the value the config test expects after loading the stub.
        AdmobSettings.interstitialTime = 300000;
        AdmobSettings.adProperties.clear();
        ServiceGetChannelList.isBroadcastPaused = false;
    }

    /** Runs the main looper's tasks, with the clock moving by step, for the given time. */
    protected static void runMainLooper(Duration total, Duration step) {
        // For example, 100 ms in 20 ms steps makes five steps. A total that is not a multiple
        // rounds up: 110 ms in 20 ms steps runs six.
        for (long waited = 0; waited < total.toMillis(); waited += step.toMillis()) {
            step(step);
        }
    }

    /** Moves the clock by the step and runs the tasks then due (bounded: some re-post themselves). */
    protected static void step(Duration step) {
        ShadowSystemClock.advanceBy(step);
        ShadowPausedLooper looper = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        // At most 20 tasks per step. A task that re-posts itself keeps isIdle false forever.
        for (int i = 0; i < 20 && !looper.isIdle(); i++) {
            looper.runOneTask();
        }
    }

    /** Steps the main looper, in real time too (network replies), until the condition holds or 20 s pass. */
    protected static boolean runUntil(BooleanSupplier condition) throws InterruptedException {
        // The deadline uses the wall clock, because step moves only the shadow clock.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            step(Duration.ofMillis(10));
            // The real sleep gives background network threads time to reply.
            Thread.sleep(5);
        }
        return true;
    }

    /** The intent of the last start of the given service by the app, or null. */
    protected static Intent startedService(Class<?> service) {
        Intent found = null;
        // The last match wins, so a later start replaces an earlier one.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(service.getName())) {
                found = intent;
            }
        }
        return found;
    }

    /**
     * Creates and starts a service by calling its lifecycle directly: the controller's own calls
     * idle the main looper, which never goes idle once the channel-list poller runs.
     */
    protected static <T extends Service> T startService(Class<T> type, Intent intent) {
        // get() only constructs the service. onCreate and onStartCommand with start id 1 are then
        // called by hand.
        T service = Robolectric.buildService(type, intent).get();
        service.onCreate();
        service.onStartCommand(intent, 0, 1);
        return service;
    }

    /** Installs the YouTube app, which the YouTube player API stand-in checks, at the given version. */
    protected static void installYouTube(int versionCode) {
        PackageInfo youtube = new PackageInfo();
        youtube.packageName = "com.google.android.youtube";
        youtube.versionCode = versionCode;
        youtube.applicationInfo = new ApplicationInfo();
        youtube.applicationInfo.packageName = youtube.packageName;
        youtube.applicationInfo.enabled = true;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(youtube);
    }
}
