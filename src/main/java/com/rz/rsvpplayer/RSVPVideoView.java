/*
 * Extends VideoView to keep an RSVPMediaController's labels in step and to report player events to
 * one callback. The MediaPlayer is captured when preparation finishes, and the start, pause, stop
 * and fullscreen methods each refresh the controller, notify the callback, or both. Fullscreen is
 * only a flag here; any layout change is left to the callback.
 */
package com.rz.rsvpplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A VideoView that drives an RSVPMediaController and tells a callback when the video is
 * prepared, starts, stops, finishes a seek or changes between fullscreen and normal.
 */
public class RSVPVideoView extends VideoView {

    public interface VideoViewCallback {
        void onPrepared(MediaPlayer mediaPlayer);

        void onFullscreenToggle(boolean value);

        void onStart(MediaPlayer mediaPlayer);

        void onStop(MediaPlayer mediaPlayer);

        void onSeekComplete(MediaPlayer mediaPlayer);
    }

    private VideoViewCallback callback;
    private RSVPMediaController mediaController;
    private MediaPlayer mediaPlayer;
    private boolean fullscreen = false;

    public RSVPVideoView(Context context) {
        this(context, null);
    }

    public RSVPVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                // Kept so later callbacks can be handed the player; until the first prepare it is
                // null, so onStart or onStop before then receive null.
                mediaPlayer = player;
                // Registered here because the player is only reachable once it is prepared.
                player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(MediaPlayer seeked) {
                        if (callback != null) callback.onSeekComplete(seeked);
                    }
                });
                if (callback != null) callback.onPrepared(player);
            }
        });
    }

    public void setMediaController(RSVPMediaController controller) {
        mediaController = controller;
        controller.attach(this);
    }

    public void setVideoViewCallback(VideoViewCallback callback) {
        this.callback = callback;
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
        // The controller is updated before the callback runs, so its labels already match when the
        // callback acts.
        if (mediaController != null) mediaController.update();
        if (callback != null) callback.onFullscreenToggle(fullscreen);
    }

    @Override
    public void start() {
        super.start();
        if (mediaController != null) mediaController.update();
        if (callback != null) callback.onStart(mediaPlayer);
    }

    @Override
    public void pause() {
        // Pausing refreshes the labels but sends no callback.
        super.pause();
        if (mediaController != null) mediaController.update();
    }

    @Override
    public void stopPlayback() {
        super.stopPlayback();
        // The callback receives the last prepared player.
        if (callback != null) callback.onStop(mediaPlayer);
    }
}
