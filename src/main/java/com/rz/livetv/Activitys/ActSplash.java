/*
 * Shows the splash layout while it starts the Facebook and Mint SDKs, warns with a Snackbar when
 * offline, and starts ServiceOnStart. It schedules a move to ActInstructions 3000 ms later and
 * logs the Firebase instance token. onDestroy removes the pending redirect, so a splash closed
 * early does not open the next screen.
 */
package com.rz.livetv.Activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.splunk.mint.Mint;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.iid.FirebaseInstanceId;
import com.rz.livetv.R;
import com.rz.livetv.Services.ServiceOnStart;
import com.rz.livetv.util.AppUtils;
import common.Logger;
import common.network.NetworkChecker;

public class ActSplash extends AppCompatActivity {
    private String tag = getClass().getSimpleName();

    private Activity activity;
    private Context context;
    private NetworkChecker networkChecker = NetworkChecker.getInstance();
    /**
     * Created during field initialization on the main thread, so it posts to the main looper.
     */
    private Handler handler = new Handler();
    private boolean redirected = false;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        FacebookSdk.sdkInitialize( getApplicationContext() );
        AppEventsLogger.activateApp( getApplication() );
        setContentView( R.layout.act_splash );

        this.activity = this;
        this.context = this;

        Mint.initAndStartSession( getApplication(), getString( R.string.splunk_mint_key ) );

        AppUtils.noop();

        if( !this.networkChecker.isConnected( this.context ) ) {
            Snackbar snackbar = Snackbar.make( findViewById( R.id.sysViewSnackBarRoot ), "Please connect your internet", Snackbar.LENGTH_LONG );
            snackbar.setActionTextColor( Color.RED );
            View sbView = snackbar.getView();
            sbView.setBackgroundColor( ContextCompat.getColor( this.activity, R.color.colorPrimary ) );
            TextView textView = (TextView) sbView.findViewById( R.id.snackbar_text );
            textView.setTextColor( Color.WHITE );
            snackbar.show();
        }

        // The static context must be set before startService, so the service can read it when it
        // starts; it is the application's, which outlives this screen.
        ServiceOnStart.context = getApplicationContext();
        this.startService( new Intent( context, ServiceOnStart.class ) );

        // The redirect fires 3000 ms after onCreate whether the device is online or not.
        handler.postDelayed( this.redirectThread, 3000 );
        FirebaseInstanceId fid = FirebaseInstanceId.getInstance();
        // getToken can return null until a token has been generated, in which case "null" is
        // logged.
        Logger.log( "FirebaseInstanceId: " + fid.getToken() );
    }

    @Override
    protected void onDestroy() {
        // Removes the pending redirect so a destroyed splash does not start ActInstructions and
        // finish itself again.
        handler.removeCallbacks( redirectThread );
        super.onDestroy();
    }

    /**
     * Used only as a Runnable: the handler calls its run method on the main thread, so no separate
     * thread is ever started.
     */
    private Thread redirectThread = new Thread( new Runnable() {
        @Override
        public void run() {
            openActivity( context, ActInstructions.class );
            Logger.log( ">>>>>>>>>>>>>>>>>>>>>>>>>>threadRedirectWin" );
        }
    } );

    private void openActivity( Context context, Class _activity ) {
        Intent intent = new Intent( context, _activity );
        startActivity( intent );
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp( this );
    }
}
