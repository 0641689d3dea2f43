/*
 * Robolectric tests of the channel grid on the dashboard and home screens. Each test builds a
 * screen and sends the channel-list broadcast with one YouTube and one IPTV channel, then taps or
 * inspects the grid. Taps open the YouTube player or ActRSVPlayer, and home also posts a view
 * count to a local stub server, retrying on failure. Other tests cover columns, banner, Facebook
 * sharing and the interstitial. Intents are read from the shadow activity, server traffic from the
 * LiveTV log.
 */
package com.rz.livetv.Activitys;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.android.volley.NetworkDispatcher;
import com.facebook.FacebookSdk;
import com.rz.livetv.LiveTvTestCase;
import com.rz.livetv.R;
import com.rz.livetv.Services.ServiceAdvert;
import com.rz.livetv.Services.ServiceGetChannelList;
import com.rz.livetv.config.AdmobSettings;
import com.rz.livetv.config.AppConfig;
import com.rz.livetv.model.Channel;
import com.rz.livetv.stub.StubServer;
import com.rz.livetv.util.DisplayUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChannelGridTest extends LiveTvTestCase {
    /**
     * The action of the intent that launches YouTube's standalone player.
     */
    private static final String YOUTUBE_START = "com.google.android.youtube.api.StandalonePlayerActivity.START";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void initialiseFacebookAsTheSplashDoes() {
        // Mirrors the splash's start-up so screens that use the Facebook SDK find it initialised,
        // and grants INTERNET on the test application.
        FacebookSdk.sdkInitialize(app);
        shadowOf(app).grantPermissions(android.Manifest.permission.INTERNET);
    }

    private static Channel channel(String id, String name, String type, String stream) {
        Channel channel = new Channel();
        channel.setChannelId(id);
        channel.setChannelName(name);
        channel.setChannelType(type);
        channel.setStreamUrl(stream);
        // Every test channel has the single genre News, which the share quote shows as "(News)".
        channel.getGenres().put("news", "News");
        return channel;
    }

    /** Broadcasts a YouTube channel (id 2) and an IPTV channel as the channel-list service does. */
    private GridView broadcastChannels(Activity activity) {
        Channel holder = new Channel();
        // Only allChannels is set on the holder, so these two channels are all the grid should
        // show; position 0 is the YouTube one, 1 the IPTV one.
        holder.setAllChannels(new ArrayList<>(Arrays.asList(channel("2", "Sports Live", "youtube", "spOrtsLive1"),
                channel("4", "Bangla Music TV", "iptv", "http://127.0.0.1/live/music.m3u8"))));
        // The action and extra key the screens' receiver listens for; the looper then runs 200 ms
        // so delivery and the adapter update happen.
        app.sendBroadcast(new Intent("com.rz.livetv.getchannellist").putExtra("channel_list", holder));
        runMainLooper(Duration.ofMillis(200), Duration.ofMillis(20));
        return activity.findViewById(R.id.sysGridChannelList);
    }

    private static Intent tap(Activity activity, GridView grid, int position) {
        // Only the position matters; the next started activity is returned and taken off the
        // shadow's queue, or null if the tap started none.
        grid.performItemClick(null, position, 0);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void dashboardFillsItsGridFromTheBroadcastAndOpensEachKindOfChannel() {
        installYouTube(2000);
        Activity dashboard = Robolectric.buildActivity(ActDashboard.class).setup().get();
        GridView grid = broadcastChannels(dashboard);

        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(View.GONE, dashboard.findViewById(R.id.idRelayProgressBar).getVisibility());
        assertTrue(ServiceGetChannelList.isBroadcastPaused);
        Intent youtube = tap(dashboard, grid, 0);
        assertEquals(YOUTUBE_START, youtube.getAction());
        // For a YouTube channel the stream field is sent as the video id.
        assertEquals("spOrtsLive1", youtube.getStringExtra("video_id"));
        Intent player = tap(dashboard, grid, 1);
        assertEquals(ActRSVPlayer.class.getName(), player.getComponent().getClassName());
        // An IPTV channel goes to the in-app player with its stream URL.
        assertEquals("http://127.0.0.1/live/music.m3u8", player.getStringExtra("stream_url"));
    }

    @Test
    public void homeOpensEachKindOfChannelAndCountsTheViewAtTheServer() throws Exception {
        installYouTube(2000);
        StubServer server = StubServer.start(0);
        try {
            // Points the view counter at the stub server so the count request can be observed.
            AppConfig.apiUrlList.put("viewer_counter", server.address() + "/api/viewer-counter.php");
            Activity home = Robolectric.buildActivity(ActHome.class).setup().get();
            GridView grid = broadcastChannels(home);
            // Counted after the screen is up, so the difference below covers only threads started
            // by the taps.
            long dispatchers = volleyDispatchers();

            assertEquals("spOrtsLive1", tap(home, grid, 0).getStringExtra("video_id"));
            // Waits for home's log of a server response carrying channel_viewers 6, which shows
            // that the YouTube tap posted a count.
            assertTrue(runUntil(() -> ShadowLog.getLogsForTag("LiveTV").stream()
                    .anyMatch(item -> item.msg.startsWith("ActHome>>>") && item.msg.contains("\"channel_viewers\":\"6\""))));
            assertEquals(ActRSVPlayer.class.getName(), tap(home, grid, 1).getComponent().getClassName());
            // Four new dispatchers make one new Volley queue, so both taps' counts share a single
            // queue rather than each making its own.
            assertEquals(4, volleyDispatchers() - dispatchers);
        } finally {
            server.stop();
        }
    }

    /** The live network threads of Volley's request queues (four a queue). */
    private static long volleyDispatchers() {
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread instanceof NetworkDispatcher).count();
    }

    @Test
    public void failedViewCountIsSentAgainAtMostThreeTimes() throws Exception {
        StubServer server = StubServer.start(0);
        try {
            // A path the stub server does not serve, so each count request fails.
            String url = server.address() + "/api/no-such-counter.php";
            AppConfig.apiUrlList.put("viewer_counter", url);
            Activity home = Robolectric.buildActivity(ActHome.class).setup().get();
            tap(home, broadcastChannels(home), 1);

            // Four posts are the first attempt plus three retries.
            assertTrue(runUntil(() -> posts(url) >= 4));
            // Another second of waiting shows that no fifth attempt follows.
            long end = System.currentTimeMillis() + 1000;
            runUntil(() -> System.currentTimeMillis() > end);
            assertEquals(4, posts(url));
        } finally {
            server.stop();
        }
    }

    private static long posts(String url) {
        return ShadowLog.getLogsForTag("LiveTV").stream().filter(item -> item.msg.equals(">>>>>URL: " + url)).count();
    }

    @Test
    public void youtubeNeedingANewerClientLibraryAsksForAnUpdate() {
        installYouTube(1000000000);
        Activity home = Robolectric.buildActivity(ActHome.class).setup().get();

        tap(home, broadcastChannels(home), 0);
        // With this YouTube install the tap asks for an update instead of opening a video.
        assertEquals("Please update your youtube player", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void columnsFollowTheScreenWidth() {
        // a screen whose physical dpi is not its density's: sizes in dp go by the density
        DisplayUtils.getInstance(app);
        app.getResources().getDisplayMetrics().xdpi = 400;
        ActivityController<ActHome> controller = Robolectric.buildActivity(ActHome.class).setup();
        GridView grid = controller.get().findViewById(R.id.sysGridChannelList);
        assertEquals(2, grid.getNumColumns());

        // Switching to a 900 dp wide landscape screen recreates the activity through a
        // configuration change, so the grid is looked up again.
        RuntimeEnvironment.setQualifiers("w900dp-h600dp-land");
        controller.configurationChange(new Configuration(app.getResources().getConfiguration()));
        grid = controller.get().findViewById(R.id.sysGridChannelList);
        // Measured at the new size so the grid works out its column count, which is then four.
        grid.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        assertEquals(4, grid.getNumColumns());
    }

    @Test
    public void bannerOnLeavesRoomForTheAdAndOffHidesIt() {
        // Banner on shows the ad and leaves a bottom margin of 150 under the grid for it.
        AdmobSettings.adProperties.put("banner_status", "1");
        Activity withBanner = Robolectric.buildActivity(ActHome.class).setup().get();
        assertEquals(View.VISIBLE, withBanner.findViewById(R.id.adView).getVisibility());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) withBanner.findViewById(R.id.idRelayRecyclerView).getLayoutParams();
        assertEquals(150, params.bottomMargin);

        // Banner off hides the ad and its holder and removes the margin.
        AdmobSettings.adProperties.put("banner_status", "0");
        Activity withoutBanner = Robolectric.buildActivity(ActHome.class).setup().get();
        assertEquals(View.GONE, withoutBanner.findViewById(R.id.adView).getVisibility());
        assertEquals(View.GONE, withoutBanner.findViewById(R.id.idRelayAdView).getVisibility());
        params = (RelativeLayout.LayoutParams) withoutBanner.findViewById(R.id.idRelayRecyclerView).getLayoutParams();
        assertEquals(0, params.bottomMargin);
    }

    @Test
    public void shareOpensTheFacebookDialogWithTheChannelsLink() {
        Activity home = Robolectric.buildActivity(ActHome.class).setup().get();
        GridView grid = broadcastChannels(home);

        // Share on the first item, Sports Live, starts Facebook's activity for a result.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.sysBtnFbShare).performClick();
        Intent share = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals("com.facebook.FacebookActivity", share.getComponent().getClassName());
        Bundle params = share.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS").getBundle("params");
        assertEquals("https://play.google.com/store/apps/details?id=com.rz.livetv", params.getString("link"));
        assertEquals("Watching \"Sports Live\" (News) TV using (Live TV) mobile application. And what about you?", params.getString("quote"));
        assertEquals("#LiveBanglaTV", params.getString("hashtag"));
    }

    @Test
    public void closingTheInterstitialAfterAYouTubeTapOpensTheVideo() {
        installYouTube(2000);
        // Interstitials on, with an ad unit id and a 60000 ms interval, which ServiceAdvert copies
        // when home starts it.
        AdmobSettings.adProperties.put("inter_status", "1");
        AdmobSettings.adProperties.put("inter_id", "ca-app-pub-0/1");
        AdmobSettings.interstitialTime = 60000;
        Activity home = Robolectric.buildActivity(ActHome.class).setup().get();
        assertEquals(ServiceAdvert.class.getName(), startedService(ServiceAdvert.class).getComponent().getClassName());
        assertEquals(60000, ServiceAdvert.adInterval);

        // tap also reads and discards the next started activity; had the video opened at once,
        // that read would consume it and the check below would fail, so this shows the video waits
        // for the ad to close.
        tap(home, broadcastChannels(home), 0);
        ServiceAdvert.interstitialAd.show();
        ShadowDialog.getLatestDialog().dismiss();
        runMainLooper(Duration.ofMillis(100), Duration.ofMillis(20));
        assertEquals("spOrtsLive1", shadowOf(home).getNextStartedActivity().getStringExtra("video_id"));
    }
}
