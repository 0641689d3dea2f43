/*
 * Walks the whole app from the splash screen to a filled dashboard. A loop alternates playSystem,
 * a 50 ms looper step and a 2 ms real sleep, so replies from the local server can land between
 * steps. Live activities are kept in launch order, and the last entry serves as the top screen.
 * playSystem starts the services the app requested, launches its in-app activities and runs down
 * finished ones. Channel-list services are remembered in pollers, and every controller lifecycle
 * call is wrapped so their handlers are emptied first and pollThread is re-posted afterwards. The
 * run ends after tapping one YouTube and one IPTV card, or fails after 100 s.
 */
package com.rz.livetv;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.rz.livetv.Activitys.ActDashboard;
import com.rz.livetv.Activitys.ActInstructions;
import com.rz.livetv.Activitys.ActSplash;
import com.rz.livetv.Services.ServiceGetChannelList;
import com.rz.livetv.Services.ServiceReadStartURL;
import com.rz.livetv.config.AppConfig;
import com.rz.livetv.model.Channel;
import com.rz.livetv.stub.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app under Robolectric against the stub server on loopback, playing the
 * system's part (each service the app starts is created and started, each activity it opens is
 * launched), and prints each screen and saves a PNG of it under target/screens/.
 * Run with: mvn -q test -Dtest=RunApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp extends LiveTvTestCase {
    /**
     * Insertion-ordered, so the last key is the most recently launched activity still alive; top()
     * relies on this.
     */
    private final Map<Activity, ActivityController<? extends Activity>> activities = new LinkedHashMap<>();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Channel-list services started so far. withPollerPaused reaches their handler and pollThread
     * fields by reflection.
     */
    private final List<Service> pollers = new ArrayList<>();
    /**
     * Each service start takes the next id, so ids run 1, 2, 3 and so on.
     */
    private int startId = 0;
    /**
     * Numbers the saved screenshots in the order they are taken.
     */
    private int screens = 0;

    @Test
    public void run() throws Exception {
        // Port 0 lets the server pick a free port; the address in use is read back from the
        // server.
        StubServer server = StubServer.start(0);
        System.out.println("Stub server on " + server.address());
        try {
            // Points the config service at the local server before any service is started.
            ServiceReadStartURL.configUrl = server.configUrl();
            // Grants every permission the app's manifest requests, so the app's checks for them
            // succeed.
            String[] permissions = app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            shadowOf(app).grantPermissions(permissions);

            // the device has the YouTube app, which the YouTube channels open
            installYouTube(2000);

            launch(new Intent(app, ActSplash.class));
            boolean instructionsShown = false;
            // A real-time limit of 100 s for the whole walk.
            long end = System.currentTimeMillis() + 100000;
            while (System.currentTimeMillis() < end) {
                playSystem();
                step(Duration.ofMillis(50));
                Thread.sleep(2);
                Activity top = top();
                // The instructions screen is handled once only, and only after its round button
                // has become visible.
                if (top instanceof ActInstructions && !instructionsShown
                        && top.findViewById(R.id.sysFabBtn).getVisibility() == View.VISIBLE) {
                    instructionsShown = true;
                    // 500 ms of looper time lets the screen settle before the screenshot.
                    runMainLooper(Duration.ofMillis(500), Duration.ofMillis(20));
                    printScreen(top);
                    ViewPager pager = top.findViewById(R.id.sysVpInstructions);
                    ViewGroup dots = top.findViewById(R.id.sysPagerIndicatorHolder);
                    System.out.println("   pages " + pager.getAdapter().getCount() + ", dots " + dots.getChildCount());
                    for (String page : AppConfig.instructionPages) {
                        // Strips HTML tags and squeezes whitespace so each page prints as one
                        // line.
                        System.out.println("   page: " + page.replaceAll("<[^>]+>", " ").trim().replaceAll("\\s+", " "));
                    }
                    // The latest dialog may belong to an earlier screen or be closed, hence the
                    // isShowing check.
                    Dialog dialog = ShadowDialog.getLatestDialog();
                    if (dialog != null && dialog.isShowing()) {
                        System.out.println("-- update dialog: " + texts(dialog.getWindow().getDecorView()));
                    }
                    System.out.println("-- tapping the round button");
                    top.findViewById(R.id.sysFabBtn).performClick();
                }
                if (top instanceof ActDashboard) {
                    AdapterView<?> grid = top.findViewById(R.id.sysGridChannelList);
                    // The dashboard counts as ready only once its grid holds at least one channel.
                    if (grid.getAdapter().getCount() > 0) {
                        runMainLooper(Duration.ofMillis(500), Duration.ofMillis(20));
                        printScreen(top);
                        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                            Channel channel = (Channel) grid.getAdapter().getItem(i);
                            System.out.println("   card " + (i + 1) + ": " + channel.getChannelName() + " | "
                                    + channel.getChannelLang() + " | " + channel.getChannelDesc() + " | "
                                    + channel.getChannelType() + " | viewers " + channel.getViewers()
                                    + " | " + channel.getLogo());
                        }
                        // The YouTube card is tapped first, then the IPTV card. Each tap runs
                        // playSystem, which launches the player the app asked for. The return ends
                        // the test while the finally block still stops the server.
                        tapFirst(grid, "youtube");
                        tapFirst(grid, "iptv");
                        return;
                    }
                }
            }
            // Reached only when 100 s pass without the dashboard filling.
            throw new AssertionError("the dashboard did not fill within the time");
        } finally {
            server.stop();
        }
    }

    /**
     * Taps the first card whose type equals the string exactly. If no card matches, nothing
     * happens and nothing is printed.
     */
    private void tapFirst(AdapterView<?> grid, String type) throws Exception {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Channel channel = (Channel) grid.getAdapter().getItem(i);
            if (channel.getChannelType().equals(type)) {
                System.out.println("-- tapping the " + type + " card " + channel.getChannelName());
                // No row view is passed, and the item id is given as 0.
                grid.performItemClick(null, i, 0);
                playSystem();
                return;
            }
        }
    }

    /**
     * Returns the last key of the insertion-ordered map, or null when no activity is alive.
     */
    private Activity top() {
        Activity top = null;
        for (Activity activity : activities.keySet()) {
            top = activity;
        }
        return top;
    }

    private void launch(Intent intent) throws Exception {
        // The intent must name a component. Its class is loaded by name and must be an Activity,
        // otherwise asSubclass throws.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        // setup runs the whole start-up lifecycle. Pollers are kept off the looper meanwhile so
        // the controller's looper handling can finish.
        withPollerPaused(controller::setup);
        // An activity is registered only after its setup, so top() never returns a half-built
        // screen.
        activities.put(controller.get(), controller);
        runMainLooper(Duration.ofMillis(100), Duration.ofMillis(20));
        printScreen(controller.get());
    }

    /** Starts the services and activities the app asked for, and ends the activities that finished. */
    private void playSystem() throws Exception {
        // Broadcasts are cleared on every pass. The channel-list service keeps broadcasting, so
        // the recorded list would otherwise keep growing.
        shadowOf(app).clearBroadcastIntents();
        Intent service;
        // getNextStartedService consumes the queue, so each start request is handled exactly once.
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            // Only this app's own services are started; requests for any other package are dropped
            // without a message.
            if (service.getComponent() != null && service.getComponent().getPackageName().equals(app.getPackageName())) {
                System.out.println("-- starting service " + service.getComponent().getShortClassName());
                Class<? extends Service> type = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
                // The lifecycle is called directly: the controller's calls idle the main looper,
                // which never goes idle once the channel-list poller runs.
                Service started = Robolectric.buildService(type, service).get();
                started.onCreate();
                started.onStartCommand(service, 0, ++startId);
                // For a channel-list service, waits up to 5 s of real time, in 5 ms sleeps, until
                // pollThread is queued on its handler. If it never is, the service is still added
                // to pollers.
                if (started instanceof ServiceGetChannelList) {
                    Handler handler = (Handler) field(started, "handler");
                    long end = System.currentTimeMillis() + 5000;
                    while (!handler.hasCallbacks((Runnable) field(started, "pollThread")) && System.currentTimeMillis() < end) {
                        Thread.sleep(5);
                    }
                    pollers.add(started);
                }
            }
        }
        // Iterates a copy because launch adds to the map and the finishing branch removes from it
        // during the loop.
        for (Activity activity : new ArrayList<>(activities.keySet())) {
            Intent next;
            // Drains each activity's queued starts. In-app targets are launched, and any other
            // target is only printed.
            while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                    launch(next);
                } else {
                    System.out.println("-- outside the app: " + next);
                }
            }
            // A finishing activity is removed from the map and run down through pause, stop and
            // destroy, with the pollers off the looper.
            if (activity.isFinishing()) {
                ActivityController<? extends Activity> controller = activities.remove(activity);
                withPollerPaused(() -> controller.pause().stop().destroy());
            }
        }
    }

    /** Runs a controller call with the channel-list pollers taken off the main looper meanwhile. */
    private void withPollerPaused(Runnable call) throws Exception {
        // removeCallbacksAndMessages(null) clears everything queued on each poller's handler, not
        // just pollThread. Afterwards pollThread is posted once per poller with no delay, so
        // polling resumes at once.
        for (Service poller : pollers) {
            ((Handler) field(poller, "handler")).removeCallbacksAndMessages(null);
        }
        call.run();
        for (Service poller : pollers) {
            ((Handler) field(poller, "handler")).post((Runnable) field(poller, "pollThread"));
        }
    }

    /**
     * Looks only at fields declared by the object's own class. A field inherited from a superclass
     * is not found and raises NoSuchFieldException.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * Prints the screen's visible texts, then draws the decor view into a bitmap of its current
     * size. A zero width or height makes createBitmap throw.
     */
    private void printScreen(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + texts(root));
        File dir = new File("target/screens");
        dir.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The name combines the running counter and the class name, for example
        // "03-ActDashboard.png".
        File file = new File(dir, String.format("%02d-%s.png", ++screens, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   saved " + file);
    }

    /**
     * Collects non-empty texts depth-first. A view that is not shown is skipped along with all its
     * children. AdapterView children are skipped, so grid cards are left out; the dashboard's
     * cards are printed separately.
     */
    private static List<String> texts(View view) {
        List<String> found = new ArrayList<>();
        if (!view.isShown()) {
            return found;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            found.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }
}
