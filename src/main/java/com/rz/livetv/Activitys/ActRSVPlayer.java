/*
 * Plays the stream URL passed as the "stream_url" extra in an RSVPVideoView driven by an
 * RSVPMediaController, keeping the screen on and, from KitKat on, keeping the system bars hidden.
 * onPause saves the playback position and pauses; onResume resumes and restarts playback.
 * VideoCallback switches videoLayout between filling its parent and the height it had in onCreate,
 * and hides the action bar while fullscreen. A banner ad is loaded once in onCreate.
 */
package com.rz.livetv.Activitys;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.rz.livetv.R;
import com.rz.rsvpplayer.RSVPMediaController;
import com.rz.rsvpplayer.RSVPVideoView;

public class ActRSVPlayer extends AppCompatActivity {
    private Activity activity;
    private Context context;

    private RSVPVideoView videoView;
    private RSVPMediaController mediaController;
    /**
     * The path that playVideo hands to the video view; onCreate copies it from streamUrl.
     */
    private String pendingUrl = "";
    /**
     * Playback position in milliseconds, saved in onPause only while the video is playing.
     */
    private int seekPosition;
    private String streamUrl = "";
    private View videoLayout;
    /**
     * Taken from the layout params in onCreate, so it can be an exact pixel height or one of the
     * LayoutParams constants. Normal mode restores it as is.
     */
    private int screenHeight;
    private int sdkVersion;

    /**
     * Only onBackPressed reads this flag; back presses are ignored while it is true.
     */
    private boolean fullscreen;

    private void playVideo() {
        // The work is posted to the view's queue, so setVideoPath runs on the main thread after
        // onCreate returns, which is later than the start call in onCreate.
        videoLayout.post( new Runnable() {
            @Override
            public void run() {
                videoView.setVideoPath( pendingUrl );
                getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
                videoView.setFullscreen( true );
                videoView.requestFocus();
            }
        } );
    }

    @Override
    public void onBackPressed() {
        // While fullscreen is true, back does nothing here, so the activity stays open.
        if( !this.fullscreen ) super.onBackPressed();
    }

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_rsvplayer);

        this.activity = this;
        this.context = this;

        Bundle extras = getIntent().getExtras();
        if( extras != null ) {
            // getString returns null if the extras lack this key, and that null is then passed to
            // setVideoPath.
            this.streamUrl = extras.getString( "stream_url" );
            this.pendingUrl = this.streamUrl;
        } else {
            Toast.makeText( this.context, "Error please try again", Toast.LENGTH_LONG ).show();
            // finish does not end onCreate, so the setup below still runs, with the URL left as
            // the empty string.
            finish();
        }
        this.getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );

        this.videoLayout = findViewById( R.id.video_layout );
        this.screenHeight = this.videoLayout.getLayoutParams().height;
        this.videoView = (RSVPVideoView) findViewById( R.id.videoView );
        this.mediaController = (RSVPMediaController) findViewById( R.id.media_controller );

        /* Configure controller */
        this.videoView.setMediaController( this.mediaController );

        /* Set Source */
        this.playVideo();

        /* Set Listener */
        this.videoView.setVideoViewCallback( new VideoCallback() );

        /* Playing state */
        this.seekPosition = 0;
        if ( this.seekPosition > 0 ) {
            /* Seek position */
            this.videoView.seekTo( this.seekPosition );
        }
        this.videoView.start();
        this.mediaController.setTitle( "Hard working make it, please positive rate and comment in this app." );

        this.videoView.setOnCompletionListener( new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                Log.d( "ActSplash", "onCompletion ");
            }
        } );

        /* Full Screen massive */
        this.sdkVersion = Build.VERSION.SDK_INT;
        // From KitKat on, the decor view gets the fixed flag value. The listener applies that
        // value again whenever the system clears SYSTEM_UI_FLAG_FULLSCREEN, for example after the
        // user brings the bars back.
        if( this.sdkVersion >= Build.VERSION_CODES.KITKAT ) {
            getWindow().getDecorView().setSystemUiVisibility( 5894 );
            final View decorView = getWindow().getDecorView();
            decorView.setOnSystemUiVisibilityChangeListener( new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                        decorView.setSystemUiVisibility( 5894 );
                    }
                }
            } );
        }

        AdView mAdView = (AdView) findViewById( R.id.adView );
        // The emulator and one listed device are marked as test devices for this ad request.
        AdRequest adRequest = new AdRequest.Builder().
                addTestDevice( AdRequest.DEVICE_ID_EMULATOR ).
                addTestDevice( "C164C0A9476741BF5915964B7C74BEC3" ).
                build();
        mAdView.loadAd( adRequest );
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d( "ActSplash", "onPause ");
        // videoView can be null here if onCreate did not get as far as finding it.
        if( this.videoView != null ) {
            if ( this.videoView.isPlaying() ) {
                this.seekPosition = this.videoView.getCurrentPosition();
                Log.d( "ActSplash", "onPause mSeekPosition=" + this.seekPosition );
                this.videoView.pause();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if( this.videoView != null ) {
            // Restarts only when not already playing, so resuming an activity whose video is still
            // playing leaves it alone.
            if( !this.videoView.isPlaying() ) {
                this.videoView.resume();
                this.videoView.start();
            }
        }
    }

    private class VideoCallback implements RSVPVideoView.VideoViewCallback {

        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
        }

        @Override
        public void onFullscreenToggle( boolean value ) {
            // Fullscreen fills the parent. Normal mode restores screenHeight, the layout's height
            // from onCreate.
            if( value ) {
                /*Fullscreen*/
                ViewGroup.LayoutParams params = videoLayout.getLayoutParams();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                videoLayout.setLayoutParams( params );
            } else  {
                /* Normal */
                ViewGroup.LayoutParams params = videoLayout.getLayoutParams();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = screenHeight;
                videoLayout.setLayoutParams( params );
            }
            // The action bar is visible only in normal mode.
            setActionBarVisible( !value );
        }

        @Override
        public void onStart(MediaPlayer mediaPlayer) {

        }

        @Override
        public void onStop(MediaPlayer mediaPlayer) {

        }

        @Override
        public void onSeekComplete(MediaPlayer mediaPlayer) {

        }

        private void setActionBarVisible(boolean value) {
            ActionBar actionBar = getSupportActionBar();

            // getSupportActionBar returns null when the theme provides no action bar, and in that
            // case nothing is toggled.
            if (actionBar != null) {
                if (value) {
                    actionBar.show();
                } else {
                    actionBar.hide();
                }
            }
        }

    }

}
