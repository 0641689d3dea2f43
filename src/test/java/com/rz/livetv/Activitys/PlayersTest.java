/*
 * Exercises the app's three player screens under Robolectric. Each test builds an activity, with
 * or without a "stream_url" extra. It then drives the main looper in bounded steps through the
 * base class and reads the outcome from view shadows, window flags and the requested orientation.
 * The IPTV player and the fixed-stream screen are judged by the shadowed video view's path and
 * state. The YouTube screen is judged through its fragment, the back key and an orientation
 * detector fed angles by hand.
 */
package com.rz.livetv.Activitys;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.rz.livetv.LiveTvTestCase;
import com.rz.livetv.R;
import com.rz.rsvpplayer.OrientationDetector;
import com.rz.rsvpplayer.RSVPMediaController;
import com.rz.rsvpplayer.RSVPVideoView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlayersTest extends LiveTvTestCase {
    /**
     * The IPTV tests expect this path back unchanged as the video view's path.
     */
    private static final String STREAM = "http://127.0.0.1/live/music.m3u8";

    /**
     * Builds the launch intent the players read: the target class plus the stream under the
     * "stream_url" extra.
     */
    private static Intent withStream(Class<?> player, String stream) {
        return new Intent(RuntimeEnvironment.getApplication(), player).putExtra("stream_url", stream);
    }

    /**
     * Masks out the single FLAG_KEEP_SCREEN_ON bit, so other window flags such as fullscreen do
     * not change the answer.
     */
    private static boolean keepsScreenOn(android.app.Activity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    @Test
    public void iptvPlayerPlaysTheStreamFullscreenAndItsControlTogglesBack() {
        ActRSVPlayer activity = Robolectric.buildActivity(ActRSVPlayer.class, withStream(ActRSVPlayer.class, STREAM)).setup().get();
        // Five 20 ms steps, each running up to 20 due tasks, so work the activity posted during
        // setup gets to run.
        runMainLooper(Duration.ofMillis(100), Duration.ofMillis(20));

        RSVPVideoView video = activity.findViewById(R.id.videoView);
        ShadowVideoView shadow = shadowOf(video);
        assertEquals(STREAM, shadow.getVideoPath());
        // START shows the activity also called start() on the view, not only set its path.
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
        assertTrue(keepsScreenOn(activity));
        // A MATCH_PARENT container height together with a hidden action bar is how the fullscreen
        // layout shows up here.
        ViewGroup.LayoutParams params = activity.findViewById(R.id.video_layout).getLayoutParams();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, params.height);
        assertFalse(activity.getSupportActionBar().isShowing());
        // The ad slot is read as a TextView, so its id must stay on a TextView in the layout for
        // this cast to hold.
        assertEquals("Advertisement", ((TextView) activity.findViewById(R.id.adView)).getText().toString());

        RSVPMediaController controller = activity.findViewById(R.id.media_controller);
        // The controller's child at index 2 is taken as the fullscreen toggle, so reordering the
        // controller's children breaks this test. After the click the container is expected at a
        // fixed height of 250.
        controller.getChildAt(2).performClick();
        assertEquals(250, activity.findViewById(R.id.video_layout).getLayoutParams().height);
    }

    @Test
    public void iptvPlayerKeepsThePositionOverPauseAndResume() {
        ActivityController<ActRSVPlayer> controller = Robolectric.buildActivity(ActRSVPlayer.class, withStream(ActRSVPlayer.class, STREAM)).setup();
        RSVPVideoView video = controller.get().findViewById(R.id.videoView);
        // 42000 ms is 42 s. The pause and resume below must keep this position and leave playback
        // running again.
        video.seekTo(42000);

        // pause() drives onPause, which must stop playback. resume() drives onResume, which must
        // restart it.
        controller.pause();
        assertFalse(video.isPlaying());
        controller.resume();
        assertTrue(video.isPlaying());
        assertEquals(42000, video.getCurrentPosition());
    }

    @Test
    public void playersWithoutAStreamSayErrorAndFinish() {
        // Both players are built with no intent at all. Each must show the error toast and finish
        // during setup.
        for (Class<? extends android.app.Activity> player : new Class[]{ActRSVPlayer.class, ActYTPlayer.class}) {
            android.app.Activity activity = Robolectric.buildActivity(player).setup().get();
            // getTextOfLatestToast reads only the newest toast, so each pass checks the toast just
            // shown by that player.
            assertEquals("Error please try again", ShadowToast.getTextOfLatestToast());
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void videoViewPlaysItsFixedStream() {
        // Built without an intent, because this screen plays a fixed stream of its own rather than
        // an extra.
        ActVideoView activity = Robolectric.buildActivity(ActVideoView.class).setup().get();

        ShadowVideoView shadow = shadowOf((RSVPVideoView) activity.findViewById(R.id.sysTVPlayer));
        // Only the end of the path is checked, so the host and the path before "/hls.m3u8" may
        // change.
        assertTrue(shadow.getVideoPath().endsWith("/hls.m3u8"));
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
        assertTrue(((RSVPVideoView) activity.findViewById(R.id.sysTVPlayer)).isFullscreen());
    }

    @Test
    public void youTubePlayerLoadsAndPlaysInLandscapeAndBackLeavesFullscreenFirst() {
        // Registers the YouTube package at version code 2000 with the package manager before the
        // player screen is built.
        installYouTube(2000);
        ActYTPlayer activity = Robolectric.buildActivity(ActYTPlayer.class, withStream(ActYTPlayer.class, "spOrtsLive1")).setup().get();
        runMainLooper(Duration.ofMillis(100), Duration.ofMillis(20));
        // Landscape and FLAG_FULLSCREEN must already be in place after setup and 100 ms of looper
        // time, before any player is ready.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        // A one-element array lets the anonymous listener hand the player out, since a captured
        // local must be effectively final.
        final YouTubePlayer[] player = new YouTubePlayer[1];
        YouTubePlayerSupportFragment fragment = (YouTubePlayerSupportFragment) activity.getSupportFragmentManager().findFragmentById(R.id.sysYouTubeFragment);
        // This is a second initialize call made by the test to get hold of the player. The failure
        // callback is left empty, so a failed start leaves player[0] null and the assertion below
        // throws.
        fragment.initialize("key", new YouTubePlayer.OnInitializedListener() {
            public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer ready, boolean restored) {
                player[0] = ready;
            }

            public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
            }
        });
        // 2 s of clock in 100 ms steps is 20 steps. Playback time is expected to have reached at
        // least 2000 ms by then.
        runMainLooper(Duration.ofSeconds(2), Duration.ofMillis(100));
        assertTrue(player[0].getCurrentTimeMillis() >= 2000);

        player[0].setFullscreen(true);
        // With the player fullscreen, the first back press must only leave fullscreen and keep the
        // activity. The second press finishes it.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void youTubePlayerFollowsTheOrientationSensorUntilDestroyedAndReportsFailure() {
        // The controller is built without setup so the accelerometer can be added to the sensor
        // manager before the activity registers its listener.
        ActivityController<ActYTPlayer> controller = Robolectric.buildActivity(ActYTPlayer.class, withStream(ActYTPlayer.class, "spOrtsLive1"));
        SensorManager sensors = (SensorManager) controller.get().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ActYTPlayer activity = controller.setup().get();
        runMainLooper(Duration.ofMillis(100), Duration.ofMillis(20));
        // Exactly one sensor listener is expected after setup.
        assertEquals(1, shadowOf(sensors).getListeners().size());
        // Some dialog must have been shown by the end of setup; its content is not checked.
        assertNotNull(ShadowDialog.getLatestDialog());

        // A separate detector with the activity as its listener lets angles be fed in directly,
        // without sensor events.
        OrientationDetector detector = new OrientationDetector(activity);
        detector.setOrientationChangeListener(activity);
        // Each pair is an angle in degrees and the orientation the activity must then request. For
        // example 270 gives landscape and 90 gives reverse landscape.
        int[][] expected = {{180, ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT}, {270, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE},
                {90, ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE}, {10, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT}};
        for (int[] pair : expected) {
            detector.onOrientationChanged(pair[0]);
            assertEquals(pair[1], activity.getRequestedOrientation());
        }
        // Destroying the activity must unregister its sensor listener, leaving the shadow's list
        // empty.
        controller.destroy();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }
}
