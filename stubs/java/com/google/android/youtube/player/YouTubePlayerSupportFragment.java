// Stand-in for the YouTube Android Player API's YouTubePlayerSupportFragment (not served by any
// registry here): a black placeholder surface whose player keeps state but decodes no video.
package com.google.android.youtube.player;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Imitates the player fragment without connecting to the YouTube app: initialize ignores the
 * developer key and only checks the installed app on the main thread, and its player decodes
 * nothing.
 */
public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Player player = new Player();
    private Context appContext;
    private YouTubePlayer.OnInitializedListener pendingListener;

    public YouTubePlayerSupportFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        appContext = context.getApplicationContext();
        if (pendingListener != null) {
            postCheck();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout surface = new FrameLayout(inflater.getContext());
        surface.setBackgroundColor(Color.BLACK);
        return surface;
    }

    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        pendingListener = listener;
        if (appContext != null) {
            postCheck();
        }
    }

    private void postCheck() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                YouTubePlayer.OnInitializedListener listener = pendingListener;
                if (listener == null) {
                    return;
                }
                pendingListener = null;
                YouTubeInitializationResult result =
                        YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(appContext);
                if (result == YouTubeInitializationResult.SUCCESS) {
                    listener.onInitializationSuccess(YouTubePlayerSupportFragment.this, player, false);
                } else {
                    listener.onInitializationFailure(YouTubePlayerSupportFragment.this, result);
                }
            }
        });
    }

    private static class Player implements YouTubePlayer {

        private PlayerStyle style = PlayerStyle.DEFAULT;
        private PlayerStateChangeListener stateListener;
        private PlaybackEventListener playbackListener;
        private OnFullscreenListener fullscreenListener;
        private String videoId;
        private boolean fullscreen;
        private boolean playing;
        private long startedAt;
        private int positionMillis;

        @Override
        public void setPlayerStyle(PlayerStyle style) {
            this.style = style;
        }

        @Override
        public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
            stateListener = listener;
        }

        @Override
        public void setPlaybackEventListener(PlaybackEventListener listener) {
            playbackListener = listener;
        }

        @Override
        public void setOnFullscreenListener(OnFullscreenListener listener) {
            fullscreenListener = listener;
        }

        @Override
        public void loadVideo(String videoId) {
            this.videoId = videoId;
            if (stateListener != null) {
                stateListener.onLoading();
                stateListener.onLoaded(videoId);
            }
        }

        @Override
        public void play() {
            if (videoId == null || playing) {
                return;
            }
            playing = true;
            startedAt = SystemClock.elapsedRealtime();
            if (playbackListener != null) {
                playbackListener.onPlaying();
            }
            if (stateListener != null) {
                stateListener.onVideoStarted();
            }
        }

        @Override
        public void setFullscreen(boolean fullscreen) {
            if (this.fullscreen == fullscreen) {
                return;
            }
            this.fullscreen = fullscreen;
            if (fullscreenListener != null) {
                fullscreenListener.onFullscreen(fullscreen);
            }
        }

        @Override
        public int getCurrentTimeMillis() {
            if (playing) {
                // Position is clock time since play() and never stops, unlike the library, which
                // reports the video's real playback position.
                positionMillis = (int) (SystemClock.elapsedRealtime() - startedAt);
            }
            return positionMillis;
        }

        @Override
        public int getDurationMillis() {
            // Always 0 here, while the library gives the loaded video's length.
            return 0;
        }
    }
}
