/*
 * onCreate loads one fixed HLS playlist into an RSVPVideoView, starts it and switches the view to
 * fullscreen.
 */
package com.rz.livetv.Activitys;

import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Surface;
import android.view.TextureView;

import com.rz.rsvpplayer.RSVPVideoView;
import com.rz.livetv.R;

import java.io.IOException;

/**
 * Starts a fixed HLS stream through RSVPVideoView. The surface-texture callbacks below hold a separate
 * MediaPlayer route that works only if this class is registered as a TextureView listener.
 */
public class ActVideoView extends AppCompatActivity implements TextureView.SurfaceTextureListener {

    /**
     * Created only in onSurfaceTextureAvailable; it stays null until that callback runs.
     */
    private MediaPlayer mediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_video_view);

        RSVPVideoView player = (RSVPVideoView) findViewById( R.id.sysTVPlayer );
        player.setVideoPath( "http://cdn2-l3-cdn.xvideos.com/aade556833ff73d5a399084797f0081080973e72-1480175819/videos/hls/5a/c6/21/5ac621043b1395bee2d546c43db27934/hls.m3u8" );
        player.start();
        player.setFullscreen( true );
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width,
                                          int height) {
        // Wraps the texture so MediaPlayer can render into it.
        Surface mSurface = new Surface( surface );
        try {
            /* Demo URL */
            String path = "http://cdn2-l3-cdn.xvideos.com/aade556833ff73d5a399084797f0081080973e72-1480175819/videos/hls/5a/c6/21/5ac621043b1395bee2d546c43db27934/hls.m3u8";


            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource( path );
            mediaPlayer.setSurface( mSurface );
            // prepare is synchronous, so this callback does not return until the stream is ready
            // or an exception is thrown.
            mediaPlayer.prepare();
            mediaPlayer.setAudioStreamType( AudioManager.STREAM_MUSIC );
            mediaPlayer.start();
            // Video width and height are known only after prepare has succeeded.
            System.out.println( "WIDTH_HIGHT: " + mediaPlayer.getVideoWidth() + " - " + mediaPlayer.getVideoHeight() );

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
                                            int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning false tells TextureView that this code, not the view, is responsible for
        // releasing the SurfaceTexture.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

}
