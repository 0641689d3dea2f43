/*
 * Runs the onboarding screen. onCreate starts the Facebook and Mint SDKs, reads optional session
 * extras, hides the pager and the button, warns when offline, and then starts the PollingChecker.
 * The checker's onReady callback swaps the progress view for the pager. It copies
 * AppConfig.instructionPages into the page list, builds the adapter and the indicator dots, and
 * may show the update dialog. The dots array and dotCount are filled by setupDots and read by the
 * page-change listener, so the listener relies on onReady having run first. The floating button
 * logs an event and replaces this screen with ActDashboard.
 */
package com.rz.livetv.Activitys;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.splunk.mint.Mint;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.rz.livetv.Application.AppApplication;
import com.rz.livetv.R;
import com.rz.livetv.adapter.InstructionsPagerAdapter;
import com.rz.livetv.constants.UpdateConstants;
import com.rz.livetv.config.AppConfig;
import com.rz.livetv.config.AppUpdateInfo;
import com.rz.livetv.util.AppUtils;
import com.rz.livetv.util.PollingChecker;
import common.network.NetworkChecker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Onboarding screen that stays on a progress view until the PollingChecker reports ready, then
 * shows a pager of instruction pages with one indicator dot per page and a button that leads to
 * ActDashboard.
 */
public class ActInstructions extends AppCompatActivity {
    private String tag = getClass().getSimpleName();
    private Activity activity;
    private Context context;

    /**
     * Starts as an empty object and is replaced by the "user_session" extra when extras exist. A
     * missing key makes getSerializable return null. showUpdateDialog reads static AppUpdateInfo
     * fields, not this instance.
     */
    private AppUpdateInfo userSession = new AppUpdateInfo();
    private AppConfig serverUrl = new AppConfig();
    private NetworkChecker networkChecker = NetworkChecker.getInstance();
    /**
     * Assigned in the constructor, before onCreate has run, and started only near the end of
     * onCreate.
     */
    private PollingChecker dataLoader;
    /**
     * onReady appends to this list, and the adapter is given this same list instance.
     */
    private List<String> instructionPages = new ArrayList<>();
    private boolean connected = true;

    /**
     * Text shown in progressText; it stays empty unless the network check in onCreate fails.
     */
    private String statusMessage;
    private RelativeLayout pagerLayout;
    private RelativeLayout progressLayout;
    private TextView progressText;

    private LinearLayout dotHolder;
    /**
     * Holds one indicator view per adapter page, built by setupDots; dotCount is its length and is
     * the bound the page listener loops over.
     */
    private ImageView[] dots;
    private int dotCount;
    private ViewPager viewPager;
    private FloatingActionButton fabButton;
    private InstructionsPagerAdapter pagerAdapter;

    private AppEventsLogger eventLogger;

    public ActInstructions() {
        this.statusMessage = "";
        // The checker is obtained here, passing the activity before its views exist; start is
        // called only in onCreate, after the views are looked up.
        this.dataLoader = PollingChecker.getInstance( this );
    }

    /**
     * Calling finish after startActivity removes this screen from the back stack, so pressing back
     * on the next screen does not return here.
     */
    private void openActivity( Context context, Class _activity ) {
        Intent intent = new Intent( context, _activity );
        startActivity( intent );
        finish();
    }

    /**
     * Shows the update dialog only when the installed version name is below
     * AppUpdateInfo.underAppVersion, and the type matches MUST_UPDATE or INFO_UPDATE; any other
     * type shows nothing.
     */
    private void showUpdateDialog( String updateType, String message ) {
        boolean isShowDialog = false;
        // The dialog is built on every call, even when the checks below decide not to show it.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
        dialog.setContentView( R.layout.dialog_update_info );
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // The dialog can be closed only through its buttons. In the MUST_UPDATE case the cancel
        // button is hidden, which leaves Update, and that button ends this activity.
        dialog.setCancelable( false );
        dialog.setCanceledOnTouchOutside( false );

        TextView txtUpdateInfo = (TextView) dialog.findViewById( R.id.sysTvUpdateMsg );
        Button btnUpdate = (Button) dialog.findViewById( R.id.sysBtnUpdateOk );
        Button btnCancel = (Button) dialog.findViewById( R.id.sysBtnUpdateCancel );

        // The versions are compared part by part as numbers, so "1.9" is below "1.10", and an
        // installed version equal to underAppVersion shows nothing.
        if( compareVersions( AppUtils.getVersionName( context ), AppUpdateInfo.underAppVersion ) < 0 ) {
            // The type arrives as a string, so each enum value is turned into text with "" + value
            // and compared without regard to case.
            if (updateType.equalsIgnoreCase("" + UpdateConstants.UpdateType.MUST_UPDATE.getValue())) {
                isShowDialog = true;
                btnCancel.setVisibility( View.GONE );
            } else if (updateType.equalsIgnoreCase("" + UpdateConstants.UpdateType.INFO_UPDATE.getValue())) {
                isShowDialog = true;
            }

            if (isShowDialog) {
                txtUpdateInfo.setText( message );
                // The same event goes to the app's own analytics and to the Facebook logger,
                // tagged with the current day.
                AppApplication.getInstance().sendEvent("APP UPDATE DIALOG: " + getCurrentDate(),"APP UPDATE: " + getCurrentDate(), "APP UPDATE DIALOG: " + getCurrentDate());
                eventLogger.logEvent("APP UPDATE DIALOG: " + getCurrentDate());

                btnUpdate.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick( View view ) {
                        AppApplication.getInstance().sendEvent("APP UPDATE BUTTON: " + getCurrentDate(),"APP UPDATE BTN: " + getCurrentDate(), "APP UPDATE: " + getCurrentDate());
                        eventLogger.logEvent("APP UPDATE BUTTON: " + getCurrentDate());
                        final String appPackageName = getPackageName();
                        try {
                            // Tries the store app through the market scheme first; if no app
                            // handles that intent, the catch opens the store's web page for the
                            // same package.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        }catch ( ActivityNotFoundException anfe ) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                        }
                        // Finishes this screen after sending the user to the store, whichever
                        // intent was used.
                        finish();
                    }
                } );

                btnCancel.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick( View view ) {
                        AppApplication.getInstance().sendEvent("APP UPDATE BUTTON: " + getCurrentDate(),"APP UPDATE CANCEL BTN: " + getCurrentDate(), "CANCEL: " + getCurrentDate());
                        eventLogger.logEvent("APP UPDATE CANCEL BUTTON: " + getCurrentDate());
                        dialog.dismiss();
                    }
                } );

                dialog.show();
            }
        }
    }

    /**
     * Compares dotted version names part by part as numbers, a missing part or one without leading
     * digits counting as 0: "1.9" is below "1.10", and "1.0" equals "1".
     */
    private static int compareVersions( String first, String second ) {
        // The dot is escaped because split takes a regular expression; an unescaped "." would
        // match every character.
        String[] a = first.split( "\\." ), b = second.split( "\\." );
        // Runs to the longer length so that trailing parts still count. For "1.0" against "1",
        // index 1 gives 0 for both sides and the result is 0. For "1.9" against "1.10", the
        // comparison 9 < 10 returns a negative value.
        for( int i = 0; i < Math.max( a.length, b.length ); i++ ) {
            int order = Long.compare( versionPart( a, i ), versionPart( b, i ) );
            if( order != 0 ) return order;
        }
        return 0;
    }

    private static long versionPart( String[] parts, int index ) {
        // Trims the part and cuts everything from its first non-digit. "10-beta" becomes "10" and
        // "beta" becomes the empty string, which is read as 0. A digit run too long for a long
        // makes parseLong throw NumberFormatException.
        String digits = index < parts.length ? parts[index].trim().replaceAll( "\\D.*", "" ) : "";
        return digits.isEmpty() ? 0 : Long.parseLong( digits );
    }

    /**
     * Needs pagerAdapter to be set, because the dot count comes from getCount. An empty page list
     * creates no dots and skips the selected highlight. Views are added to the holder without
     * clearing it first.
     */
    private void setupDots() {
        this.dotHolder = (LinearLayout) findViewById( R.id.sysPagerIndicatorHolder );
        this.dotCount = this.pagerAdapter.getCount();
        this.dots = new ImageView[ this.dotCount ];

        for( int i = 0; i < this.dotCount; i++ ) {
            this.dots[i] = new ImageView(this);
            this.dots[i].setImageDrawable(ResourcesCompat.getDrawable( getResources(), R.drawable.xml_pager_nonselected_item_dot, null ));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
            );
            // setMargins takes pixels, so the spacing is 4 px on each side whatever the screen
            // density.
            params.setMargins(4, 0, 4, 0);
            this.dotHolder.addView(this.dots[i], params);
        }
        if ( this.dots.length > 0 ) this.dots[0].setImageDrawable(ResourcesCompat.getDrawable( getResources(), R.drawable.xml_pager_selected_item_dot, null ));
    }

    private String getCurrentDate() {
        // A new formatter is made on each call and uses the default locale and time zone, so event
        // names carry the device's local day.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();

        return sdf.format( date );
    }

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        // The SDK is initialized before activateApp and before the logger is created at the
        // newLogger call below.
        FacebookSdk.sdkInitialize( getApplicationContext() );
        AppEventsLogger.activateApp( getApplication() );
        setContentView(R.layout.act_instructions);

        this.activity = this;
        this.context = this;

        // Starts the Mint session with the key stored in the string resources.
        Mint.initAndStartSession( getApplication(), getString( R.string.splunk_mint_key ) );

        eventLogger = AppEventsLogger.newLogger( this.context );

        AppUtils.noop();

        // extras is null when the activity is launched with no extras.
        Bundle extras = getIntent().getExtras();
        if( extras != null ) {
            // Both casts expect the sender to have put exactly these serializable types under
            // these keys.
            this.userSession = (AppUpdateInfo) extras.getSerializable("user_session");
            this.serverUrl = (AppConfig) extras.getSerializable("server_url");
        }

        this.statusMessage = "";

        this.pagerLayout = (RelativeLayout) findViewById(R.id.idRelayPagerView);
        this.progressLayout = (RelativeLayout) findViewById(R.id.idRelayProgressBar);
        this.progressText = (TextView) findViewById(R.id.sysTvProgressText);
        this.fabButton = (FloatingActionButton) findViewById( R.id.sysFabBtn );

        this.statusMessage = "";
        // The pager and the button stay hidden until onReady makes them visible.
        this.pagerLayout.setVisibility( View.GONE );
        this.fabButton.setVisibility( View.GONE );
        this.connected = true;

        if( !this.networkChecker.isConnected( this.context ) ) {
            // fabButton is hidden but still serves as the Snackbar anchor; Snackbar.make looks up
            // a parent layout from that view.
            Snackbar snackbar = Snackbar.make( fabButton, "Please connect your internet", Snackbar.LENGTH_LONG );
            snackbar.setActionTextColor( Color.RED );
            View sbView = snackbar.getView();
            sbView.setBackgroundColor( ContextCompat.getColor( this.activity, R.color.colorPrimary ) );
            TextView textView = (TextView) sbView.findViewById( R.id.snackbar_text );
            textView.setTextColor( Color.WHITE );
            snackbar.show();
            this.connected = false;
            this.statusMessage = "Please Check Your Internet Connection";
        }

        // Shows the empty status, or the offline message set just above.
        this.progressText.setText( this.statusMessage );
        this.fabButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                AppApplication.getInstance().sendEvent("FAB BTN GOTO HOME: " + getCurrentDate(),"FAB GOTO HOME: " + getCurrentDate(), "FAB BTN GOTO HOME: " + getCurrentDate());
                eventLogger.logEvent("FAB BTN GOTO HOME: " + getCurrentDate());
                openActivity( context, ActDashboard.class );
            }
        } );

        this.viewPager = (ViewPager) findViewById(R.id.sysVpInstructions);

        // All pager setup runs inside onReady because AppConfig.instructionPages is read only after the
        // checker signals ready.
        this.dataLoader.start( new PollingChecker.Callback() {
            @Override
            public void onReady() {
                progressLayout.setVisibility( View.GONE );
                pagerLayout.setVisibility( View.VISIBLE );
                fabButton.setVisibility( View.VISIBLE );

                // The page list must be filled before the adapter is built. setupDots must follow
                // the adapter's creation because it reads the page count. setAdapter comes after
                // both.
                instructionPages.addAll( AppConfig.instructionPages );

                pagerAdapter = new InstructionsPagerAdapter( context, instructionPages );
                setupDots();
                viewPager.setAdapter( pagerAdapter );
                viewPager.setCurrentItem(0);
                // Runs last, so the dialog opens over the now-visible pager, using the static
                // update type and message from AppUpdateInfo.
                showUpdateDialog(AppUpdateInfo.isAppUpdateNeeded, AppUpdateInfo.appUpdateMessage);
            }
        } );

        // onPageSelected indexes dots by position and so relies on setupDots having created one
        // dot per page.
        this.viewPager.addOnPageChangeListener( new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected( int position ) {
                // Resets every dot to the unselected drawable first, so only the page at position
                // ends up highlighted.
                for (int i = 0; i < dotCount; i++) {
                    dots[i].setImageDrawable(ResourcesCompat.getDrawable( getResources(), R.drawable.xml_pager_nonselected_item_dot, null ));
                }
                dots[ position ].setImageDrawable(ResourcesCompat.getDrawable( getResources(), R.drawable.xml_pager_selected_item_dot, null ));
            }

            @Override
            public void onPageScrolled( int position, float positionOffset, int positionOffsetPixels ) {
            }

            @Override
            public void onPageScrollStateChanged( int state ) {
            }
        } );

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the activateApp call in onCreate.
        AppEventsLogger.deactivateApp( this );
    }
}
