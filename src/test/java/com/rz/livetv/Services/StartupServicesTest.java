/*
 * Tests the startup services against two local HTTP servers. The shared StubServer gives normal
 * replies, and a per-test config server records each request body and can answer the first few
 * with 500. Each test sets the static context of the four services, starts one service by direct
 * lifecycle calls, then waits with runUntil for a config flag, a recorded service start, a
 * broadcast or a log line. Results come from the static config classes, the application shadow's
 * recorded starts and broadcasts, and the "LiveTV" log tag.
 */
package com.rz.livetv.Services;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.rz.livetv.LiveTvTestCase;
import com.rz.livetv.config.AdmobSettings;
import com.rz.livetv.config.AppConfig;
import com.rz.livetv.config.AppUpdateInfo;
import com.rz.livetv.model.Channel;
import com.rz.livetv.stub.StubServer;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartupServicesTest extends LiveTvTestCase {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A fresh server on a free port for each test, stopped in stopServers.
     */
    private StubServer server;
    /**
     * Created only by tests that call serveConfig, so it can still be null when the servers are
     * stopped.
     */
    private HttpServer configServer;
    /**
     * Synchronized because the handler adds bodies on the server's thread while the test thread
     * reads the size.
     */
    private final List<String> configRequests = Collections.synchronizedList(new ArrayList<String>());
    /**
     * The number of leading requests answered with 500; at 0 every request gets 200.
     */
    private int configFailures = 0;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        // The services read their context from static fields, so these must be set before any of
        // them starts.
        ServiceOnStart.context = context;
        ServiceReadStartURL.context = context;
        ServiceGetChannelList.context = context;
        ServiceFCMRegistration.context = context;
    }

    @After
    public void stopServers() {
        server.stop();
        if (configServer != null) {
            configServer.stop(0);
        }
    }

    /** Serves the given reply to every request but the first configFailures (a 500), keeping each request's form body. */
    private String serveConfig(String reply) throws Exception {
        // Port 0 picks a free port, and a backlog of 0 leaves the queue length to the system.
        configServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        configServer.createContext("/app-url.php", exchange -> {
            // The body is recorded before replying, and the running count picks the status. With
            // configFailures = 1, request 1 gets 500 and request 2 gets 200.
            configRequests.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // The same body is sent with a 500 status as with a 200.
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(configRequests.size() > configFailures ? 200 : 500, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        configServer.start();
        // The URL is built from the port actually bound.
        return "http://127.0.0.1:" + configServer.getAddress().getPort() + "/app-url.php";
    }

    @Test
    public void onStartStartsTheThreeServicesOnceOnlineWithAToken() throws Exception {
        // Services that ServiceOnStart starts are only recorded by the application shadow here;
        // none of them is run.
        startService(ServiceOnStart.class, new Intent(context, ServiceOnStart.class));

        // Waits for the FCM start first; by then the other two starts must also be recorded.
        assertTrue(runUntil(() -> startedService(ServiceFCMRegistration.class) != null));
        assertTrue(startedService(ServiceReadStartURL.class) != null);
        assertTrue(startedService(ServiceGetChannelList.class) != null);
        assertTrue(AppConfig.isStarted);
    }

    @Test
    public void onStartStartsNothingOffline() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device offline.
        shadowOf(manager).setActiveNetworkInfo(null);
        startService(ServiceOnStart.class, new Intent(context, ServiceOnStart.class));

        // After the log line, one more second of looper time gives any late start the chance to
        // show up.
        assertTrue(runUntil(() -> logged("ServiceOnStart no internet connection") > 0));
        runMainLooper(Duration.ofSeconds(1), Duration.ofMillis(20));
        assertNull(startedService(ServiceReadStartURL.class));
        assertTrue(!AppConfig.isStarted);
    }

    @Test
    public void configReplyFillsAppConfigUpdateInfoAndAdSettings() throws Exception {
        // Uses the StubServer's own config reply, built from its data files.
        ServiceReadStartURL.configUrl = server.configUrl();
        startService(ServiceReadStartURL.class, new Intent(context, ServiceReadStartURL.class));

        assertTrue(runUntil(() -> AppConfig.isConfigLoaded));
        String root = server.address();
        assertEquals(root, AppConfig.rootUrl);
        // Every URL is expected under the StubServer's address, so the reply's URLs are tied to
        // the server actually running.
        assertEquals(root + "/api", AppConfig.baseUrl);
        assertEquals(root + "/api/url-list.php", AppConfig.urlListUrl);
        assertEquals(root + "/api/write-to-file.php", AppConfig.urlWriteToFile);
        assertEquals(root + "/api/channel-list.php", AppConfig.apiUrlList.get("channel_list"));
        assertEquals(root + "/api/viewer-counter.php", AppConfig.apiUrlList.get("viewer_counter"));
        assertEquals(3, AppConfig.instructionPages.size());
        assertEquals(Integer.valueOf(1), AppConfig.drawerControl.get("youtube_movie"));
        assertEquals("0.9", AppUpdateInfo.underAppVersion);
        assertEquals(60000, AppUpdateInfo.aliveTime);
        assertEquals("0", AppUpdateInfo.isAppUpdateNeeded);
        assertEquals(300000, AdmobSettings.interstitialTime);
        assertEquals("1", AdmobSettings.adProperties.get("banner_status"));
        assertEquals("ca-app-pub-0000000000000000/0000000001", AdmobSettings.adProperties.get("inter_id"));
    }

    @Test
    public void replyThatIsNotJsonAsksAgainWithTheFormFields() throws Exception {
        // A non-JSON page is served to every request.
        ServiceReadStartURL.configUrl = serveConfig("<html>Down for maintenance</html>");
        startService(ServiceReadStartURL.class, new Intent(context, ServiceReadStartURL.class));

        // A second request is expected after the non-JSON reply, and its form body must carry the
        // three fields.
        assertTrue(runUntil(() -> configRequests.size() >= 2));
        for (String field : new String[]{"auth_key=", "package_name=com.rz.livetv", "app_version=1.0"}) {
            assertTrue(configRequests.get(1), configRequests.get(1).contains(field));
        }
        // baseUrl stays at the empty value the reset leaves.
        assertEquals("", AppConfig.baseUrl);
    }

    @Test
    public void failedConfigRequestIsSentAgain() throws Exception {
        // The first request gets 500 and the second 200, so exactly two requests are expected.
        configFailures = 1;
        ServiceReadStartURL.configUrl = serveConfig(configReply(stubFile("config.json")));
        startService(ServiceReadStartURL.class, new Intent(context, ServiceReadStartURL.class));

        assertTrue(runUntil(() -> AppConfig.isConfigLoaded));
        assertEquals(2, configRequests.size());
    }

    @Test
    public void nonNumericAliveTimeOrInterstitialTimeKeepsTheEarlierValue() throws Exception {
        // Starts from stubs/data/config.json and makes alive_time and interstitial_time
        // non-numeric.
        JSONObject appData = stubFile("config.json");
        appData.getJSONObject("app_info").put("alive_time", "soon").put("app_update_msg", "Update now");
        appData.getJSONObject("app_admob_info").put("interstitial_time", "later");
        ServiceReadStartURL.configUrl = serveConfig(configReply(appData));
        // Values set in advance, which a failed parse must leave untouched.
        AppUpdateInfo.aliveTime = 1234;
        AdmobSettings.interstitialTime = 5678;
        startService(ServiceReadStartURL.class, new Intent(context, ServiceReadStartURL.class));

        assertTrue(runUntil(() -> AppConfig.isConfigLoaded));
        assertEquals(1234, AppUpdateInfo.aliveTime);
        assertEquals(5678, AdmobSettings.interstitialTime);
        // Other fields of the same object are still applied despite the bad numbers.
        assertEquals("Update now", AppUpdateInfo.appUpdateMessage);
    }

    private static JSONObject stubFile(String name) throws Exception {
        // Relative path, so the tests must run from the directory that holds stubs/data.
        return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data", name)), StandardCharsets.UTF_8));
    }

    private static String configReply(JSONObject appData) throws Exception {
        // Wraps the app data as {"status":"success","app_data":...}.
        return new JSONObject().put("status", "success").put("app_data", appData).toString();
    }

    @Test
    public void channelListIsSortedAndBroadcastUnderThePackagesAction() throws Exception {
        // Skips the config step by giving the channel-list service a loaded flag and its URL
        // directly.
        AppConfig.isConfigLoaded = true;
        AppConfig.apiUrlList.put("channel_list", server.address() + "/api/channel-list.php");
        startService(ServiceGetChannelList.class, new Intent(context, ServiceGetChannelList.class));

        assertTrue(runUntil(() -> !broadcasts().isEmpty()));
        Intent broadcast = broadcasts().get(0);
        assertEquals("com.rz.livetv.getchannellist", broadcast.getAction());
        Channel holder = (Channel) broadcast.getSerializableExtra("channel_list");
        // 8 channels in total. Each sublist's languages are checked in the exact order the service
        // returns them.
        assertEquals(8, holder.getAllChannels().size());
        assertEquals(List.of("bn", "en", "hi"), languages(holder.getYoutubeChannels()));
        assertEquals(List.of("X-Test", "ww-all", "mov-bn"), languages(holder.getRestrictedChannels()));
        assertEquals(List.of("bn", "en"), languages(holder.getIptvChannels()));
        Channel news = holder.getAllChannels().get(0);
        // Genres map a key to its display name.
        assertEquals("News and Current Affairs", news.getGenres().get("news_and_current_affairs"));
    }

    @Test
    public void failedChannelListRequestIsSentAgainLater() throws Exception {
        configFailures = 1;
        AppConfig.isConfigLoaded = true;
        // The channel list is served through serveConfig, so its first reply is a 500.
        AppConfig.apiUrlList.put("channel_list", serveConfig(stubFile("channels.json").toString()));
        startService(ServiceGetChannelList.class, new Intent(context, ServiceGetChannelList.class));

        // Each check also steps 1 s, so a retry scheduled later on the looper falls due; runUntil
        // adds its own 10 ms step on top.
        assertTrue(runUntil(() -> {
            step(Duration.ofSeconds(1));
            return !broadcasts().isEmpty();
        }));
        // Exactly the failed request and one successful retry.
        assertEquals(2, configRequests.size());
    }

    @Test
    public void secondStartOfTheChannelListServiceLeavesOnlyItsOwnPoller() throws Exception {
        AppConfig.isConfigLoaded = true;
        AppConfig.apiUrlList.put("channel_list", server.address() + "/api/channel-list.php");
        startService(ServiceGetChannelList.class, new Intent(context, ServiceGetChannelList.class));
        assertTrue(runUntil(() -> !broadcasts().isEmpty()));

        ServiceGetChannelList second = startService(ServiceGetChannelList.class, new Intent(context, ServiceGetChannelList.class));
        // Compared by reference: the broadcast extra must be the second service's own list object.
        assertTrue(runUntil(() -> broadcasts().stream().anyMatch(intent -> intent.getSerializableExtra("channel_list") == second.channelList)));
        // Clears the history, then runs 100 ms in 10 ms steps. More than ten broadcasts must
        // arrive, and every one must carry the second service's list, so the first poller is gone.
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        runMainLooper(Duration.ofMillis(100), Duration.ofMillis(10));
        assertTrue(broadcasts().size() > 10);
        for (Intent intent : broadcasts()) {
            assertTrue(intent.getSerializableExtra("channel_list") == second.channelList);
        }
    }

    private static List<Intent> broadcasts() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
    }

    private static List<String> languages(List<Channel> channels) {
        List<String> found = new ArrayList<>();
        for (Channel channel : channels) {
            found.add(channel.getChannelLang());
        }
        return found;
    }

    @Test
    public void fcmRegistrationLogsTheTokenOnce() throws Exception {
        AppConfig.isConfigLoaded = true;
        startService(ServiceFCMRegistration.class, new Intent(context, ServiceFCMRegistration.class));

        // The expected line is built from the same token the instance id returns.
        String line = "FirebaseInstanceId: " + FirebaseInstanceId.getInstance().getToken();
        assertTrue(runUntil(() -> logged(line) > 0));
        runMainLooper(Duration.ofSeconds(1), Duration.ofMillis(10));
        assertEquals(1, logged(line));
        // After the single log line, nothing may remain scheduled on the main looper.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void fcmRegistrationRetriesOncePerPassWhileTheTokenIsEmpty() throws Exception {
        // Sets the static token field empty for this test; the finally block sets it back to null
        // so later tests see the normal token.
        Field token = FirebaseInstanceId.class.getDeclaredField("token");
        token.setAccessible(true);
        token.set(null, "");
        try {
            AppConfig.isConfigLoaded = true;
            ServiceFCMRegistration service = startService(ServiceFCMRegistration.class, new Intent(context, ServiceFCMRegistration.class));
            assertTrue(runUntil(() -> passes(service) > 0));
            int before = passes(service);
            runMainLooper(Duration.ofMillis(100), Duration.ofMillis(5));
            // 100 ms in 5 ms steps is 20 steps. At most 25 new passes bounds the retries to about
            // one per step.
            assertTrue("passes in 100 ms: " + (passes(service) - before), passes(service) - before <= 25);
        } finally {
            token.set(null, null);
        }
    }

    /** The FCM service's own count of its passes. */
    private static int passes(ServiceFCMRegistration service) {
        try {
            // Reads the private retryCount by reflection. A missing field becomes an
            // AssertionError so the test fails plainly.
            Field count = ServiceFCMRegistration.class.getDeclaredField("retryCount");
            count.setAccessible(true);
            return count.getInt(service);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** How many times the app's log has the given line. */
    private static long logged(String line) {
        // Counts exact message matches under the "LiveTV" tag.
        return ShadowLog.getLogsForTag("LiveTV").stream().filter(item -> item.msg.equals(line)).count();
    }
}
