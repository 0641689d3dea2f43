/*
 * Control bar built in code: a stretching title and two buttons whose clicks call straight into
 * the attached RSVPVideoView. attach must run before any tap, and RSVPVideoView calls update after
 * start, pause and fullscreen changes, so the labels follow the player's state.
 */
package com.rz.rsvpplayer;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The player's control bar: the title, a play/pause control and a fullscreen control that drive
 * the RSVPVideoView it is attached to.
 */
public class RSVPMediaController extends LinearLayout {

    private TextView titleText;
    private Button playButton;
    private Button fullscreenButton;
    private RSVPVideoView videoView;

    public RSVPMediaController(Context context) {
        this(context, null);
    }

    public RSVPMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // ARGB colour with alpha 0x99, a partly see-through black over the video.
        setBackgroundColor(0x99000000);

        titleText = new TextView(context);
        titleText.setTextColor(Color.WHITE);
        titleText.setSingleLine(true);
        // Width 0 with weight 1 lets the title take whatever width the two buttons leave.
        addView(titleText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        playButton = new Button(context);
        playButton.setText("Play");
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Needs attach to have run, since videoView is set only there; the label then
                // changes because the view's start or pause calls update.
                if (videoView.isPlaying()) {
                    videoView.pause();
                } else {
                    videoView.start();
                }
            }
        });
        addView(playButton);

        fullscreenButton = new Button(context);
        fullscreenButton.setText("Fullscreen");
        fullscreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                videoView.setFullscreen(!videoView.isFullscreen());
            }
        });
        addView(fullscreenButton);
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    /**
     * Package-private; RSVPVideoView.setMediaController calls it, so each side holds the other and
     * the labels are set at once.
     */
    void attach(RSVPVideoView videoView) {
        this.videoView = videoView;
        update();
    }

    /**
     * Shows on each control what a tap on it will do now.
     */
    void update() {
        playButton.setText(videoView.isPlaying() ? "Pause" : "Play");
        fullscreenButton.setText(videoView.isFullscreen() ? "Exit fullscreen" : "Fullscreen");
    }
}
