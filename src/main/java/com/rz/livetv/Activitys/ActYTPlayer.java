/*
 * Plays a YouTube video in a YouTubePlayerSupportFragment. The activity starts in fullscreen
 * landscape with the system bars hidden, and an OrientationDetector requests a new orientation as
 * the device turns. The "stream_url" extra is given to loadVideo. InitListener sets up the player
 * on a fresh (not restored) initialization, then stores it in youTubePlayer, which onResume and
 * onBackPressed read. The fullscreen flag follows the player's fullscreen callback, so back first
 * leaves fullscreen and only a second press closes the screen.
 */
package com.rz.livetv.Activitys;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.rz.livetv.R;
import com.rz.rsvpplayer.OrientationDetector;

public class ActYTPlayer extends AppCompatActivity implements OrientationDetector.OrientationChangeListener {

	private String tag = getClass().getSimpleName();
    private Activity activity;
    private Context context;
    private YouTubePlayerSupportFragment youTubeFragment;
    /**
     * Stays null until onInitializationSuccess runs with wasRestored false, so every use checks
     * for null.
     */
    private YouTubePlayer youTubePlayer = null;
    private OrientationDetector orientationDetector;
    /**
     * Set only by the player's OnFullscreenListener.
     */
    private boolean fullscreen = false;

    private Handler handler = new Handler();

    private String apiKey = "YOUR_YOUTUBE_API_KEY";
    private String streamUrl = "";
    private String channelType = "";

    /**
     * Each run schedules itself on the handler again 20000 ms later, so once posted it keeps
     * repeating. The printed times are whole seconds because of integer division.
     */
    private Thread timeLogger = new Thread( new Runnable() {
        @Override
        public void run() {
            if( youTubePlayer != null ) {
                System.out.println( "CURRENT_TIME: " + youTubePlayer.getCurrentTimeMillis() / 1000 + ", DURATION: " + youTubePlayer.getDurationMillis() / 1000 );
            }
            handler.postDelayed( this, 20000 );
        }
    } );

    /**
     * Adds FLAG_FULLSCREEN for every orientation, then requests the given orientation.
     */
    private void setOrientation(boolean fullscreen, int requestedOrientation){
        activity.getWindow().addFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN );
        activity.setRequestedOrientation( requestedOrientation );
    }

    @Override
    public void onOrientationChanged( int orientationChanged, OrientationDetector.Orientation orientation ) {
        // Reverse portrait maps to SENSOR_PORTRAIT, which lets the sensor pick either portrait way
        // up. Any orientation not listed leaves the current request unchanged.
        if( orientation == OrientationDetector.Orientation.PORTRAIT ) {
            setOrientation( false, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
        } else if ( orientation == OrientationDetector.Orientation.REVERSE_PORTRAIT ) {
            setOrientation( false, ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT );
        } else if ( orientation == OrientationDetector.Orientation.LANDSCAPE ) {
            setOrientation( true, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );
        } else if( orientation == OrientationDetector.Orientation.REVERSE_LANDSCAPE ) {
            setOrientation( true, ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE );
        }
    }

    @Override
    public void onBackPressed() {
        // While the player is fullscreen, back only leaves fullscreen; the activity closes on a
        // later press.
        if (this.fullscreen && this.youTubePlayer != null) {
            this.youTubePlayer.setFullscreen( false );
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.act_yt_player );

        this.activity = this;
        this.context = this;

        // Starts fullscreen and landscape before the detector reacts to any rotation.
        this.activity.getWindow().addFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN );
        this.activity.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );

        this.orientationDetector = new OrientationDetector( this.context );
        this.orientationDetector.setOrientationChangeListener(this );
        // The detector is enabled here and disabled in onDestroy.
        this.orientationDetector.enable();

        Bundle extras = getIntent().getExtras();
        if( extras != null ) {
            this.streamUrl = extras.getString( "stream_url" );
            this.channelType = extras.getString( "channel_type" );
        } else {
            Toast.makeText( this.context, "Error please try again", Toast.LENGTH_LONG ).show();
            // finish does not end onCreate, so the fragment is still initialized below, with
            // streamUrl left empty.
            finish();
        }

        this.fullscreen = false;
        this.youTubeFragment = (YouTubePlayerSupportFragment) getSupportFragmentManager().findFragmentById( R.id.sysYouTubeFragment );
        // Initialization is asynchronous; its result arrives in InitListener.
        this.youTubeFragment.initialize( this.apiKey, new InitListener() );

        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ) {
            // The fixed flag value is applied again by the listener below whenever
            // SYSTEM_UI_FLAG_FULLSCREEN is cleared.
            getWindow().getDecorView().setSystemUiVisibility(5894);
            final View decorView = getWindow().getDecorView();
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                        decorView.setSystemUiVisibility(5894);
                    }
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first onResume the player is usually not initialized yet, so play runs only on
        // later resumes.
        if( this.youTubePlayer != null )
        this.youTubePlayer.play();
    }

    @Override
    protected void onDestroy() {
        this.orientationDetector.disable();
        super.onDestroy();
    }

    class PlayerStateListener implements YouTubePlayer.PlayerStateChangeListener {

		@Override
		public void onLoading() {

		}

		@Override
		public void onAdStarted() {

		}

		@Override
		public void onVideoStarted() {

		}

		@Override
		public void onVideoEnded() {

		}

        @Override
        public void onLoaded(String s) {

        }

        @Override
        public void onError(YouTubePlayer.ErrorReason reason) {

        }

    }

    class InitListener implements YouTubePlayer.OnInitializedListener {

		@Override
		public void onInitializationFailure( YouTubePlayer.Provider provider, YouTubeInitializationResult result ) {
            if ( result.isUserRecoverableError() ) {
                // For a recoverable failure the library's own error dialog is shown, with request
                // code 1.
                result.getErrorDialog( activity, 1 ).show();
            } else {
                // Other failures show the result's text in a long toast.
                String errorMessage = String.format("There was an error initializing the YouTubePlayer (%1$s)", result.toString() );
                Toast.makeText( context, errorMessage, Toast.LENGTH_LONG).show();
            }
		}

		@Override
		public void onInitializationSuccess( YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored ) {
            // When the player is restored, none of this setup runs and youTubePlayer stays null.
            if ( !wasRestored ) {
                player.setPlayerStyle( YouTubePlayer.PlayerStyle.DEFAULT );
                player.setPlayerStateChangeListener( new PlayerStateListener() );
                player.setPlaybackEventListener( playbackListener );
                player.setOnFullscreenListener( new YouTubePlayer.OnFullscreenListener() {
                    @Override
                    public void onFullscreen( boolean isFullscreen) {
                        fullscreen = isFullscreen;
                    }
                } );
                // streamUrl is passed straight to loadVideo, which takes a YouTube video ID.
                player.loadVideo(streamUrl);
                player.play();
                System.out.println("CURRENT_TIME: " + player.getCurrentTimeMillis() + ", DURATION: " + player.getDurationMillis() );
                // The player is stored only after its listeners are set and the video is loaded,
                // so onResume and onBackPressed never see a player that is only half set up.
                youTubePlayer = player;
            }
		}

    }

    /**
     * Created as a field initializer, so it exists before InitListener attaches it. Every callback
     * is empty.
     */
    private YouTubePlayer.PlaybackEventListener playbackListener = new YouTubePlayer.PlaybackEventListener() {

		@Override
		public void onSeekTo( int positionMillis ) {

		}

		@Override
		public void onPlaying() {

		}

		@Override
		public void onPaused() {

		}

		@Override
		public void onStopped() {

		}

		@Override
		public void onBuffering( boolean isBuffering ) {

		}

    };

}
