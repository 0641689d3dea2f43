/*
 * Shows a grid of live TV channels filled from a channel-list broadcast, plays a tapped YouTube
 * channel through the standalone player, and offers a Facebook share dialog for a channel.
 * onCreateView sets everything up in sequence: Facebook SDK objects, an offline snackbar, the grid
 * with its computed column count, the adapter with its share handler, the grid click handler and
 * the broadcast receiver. The receiver is attached to the activity in onResume and detached in
 * onPause, so list updates arrive only between them. The channels list is shared: the receiver
 * replaces its contents and both click handlers read it by position. Outcomes are reported to the
 * app's event sender and the Facebook event logger with the day from currentDate.
 */
package com.rz.livetv.Activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.CallbackManager;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.youtube.player.YouTubeApiServiceUtil;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.rz.livetv.Application.AppApplication;
import com.rz.livetv.R;
import com.rz.livetv.Services.ServiceGetChannelList;
import com.rz.livetv.adapter.ChannelAdapter;
import com.rz.livetv.config.AppConfig;
import com.rz.livetv.config.AppUpdateInfo;
import com.rz.livetv.model.Channel;
import com.rz.livetv.receiver.ChannelReceiver;
import com.rz.livetv.util.DisplayUtils;
import common.Logger;
import common.auth.AuthKeyManager;
import common.network.NetworkChecker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class DashboardFragmentBackup extends Fragment {

    /* variables for global constants */
    private String tag = this.getClass().getSimpleName();

    /* variables for objects creation and configuration */
    private NetworkChecker networkChecker = NetworkChecker.getInstance();
    /**
     * Replaced by the "user_session" argument when arguments exist; getSerializable returns null
     * for an absent key, so the default can be lost.
     */
    private AppUpdateInfo userSession = new AppUpdateInfo();
    private AppConfig serverUrl = new AppConfig();
    private AuthKeyManager authKeyManager = AuthKeyManager.getInstance();

    /* variables for android widgets */
    private RelativeLayout progressBar;
    private Activity activity;
    private Context context;
    private DisplayUtils screenUtils;
    private GridView channelGrid;
    private ChannelAdapter channelAdapter;


    /* variables for global values */
    private Channel channelInfo = new Channel();
    /**
     * Rows shown by the grid. The receiver clears and refills this object, and both click handlers
     * call channels.get(position), so positions index into it.
     */
    private ArrayList<Channel> channels = new ArrayList<>();
    private String youtubeApiKey = "YOUR_YOUTUBE_API_KEY";
    private String videoId = "";
    /**
     * Both are overwritten on each grid click; videoId is taken from the channel's stream URL
     * value and used as the YouTube video id.
     */
    private String channelType = "";


    /**
     * Built in onCreateView, then registered and unregistered with the activity in onResume and
     * onPause.
     */
    private ChannelReceiver channelReceiver;

    /*Facebook SDK*/
    private CallbackManager callbackManager;
    private ShareDialog shareDialog;
    private AppEventsLogger appEventsLogger;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_dashboard, container, false);

        activity = getActivity(); // get activity
        context = getContext(); // get context

        /*Configuration for initializing FB SDK*/
        FacebookSdk.sdkInitialize(FacebookSdk.getApplicationContext());
        // Repeated each time the view is created; deactivateApp in onPause is its counterpart.
        AppEventsLogger.activateApp(activity.getApplication());


        /*Creating CallbackManager for FB SDK*/
        callbackManager = CallbackManager.Factory.create();
        // Bound to this fragment, so the dialog's result comes back through onActivityResult and
        // reaches callbackManager from there, which is what triggers the callbacks below.
        shareDialog = new ShareDialog(this);

        appEventsLogger = AppEventsLogger.newLogger(context);


        // Every outcome produces one event for the app's tracker and one for the Facebook logger;
        // labels hold only the date, so shares on the same day log identical strings.
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {

                /*Send a tracking event*/
                AppApplication appApplication = AppApplication.getInstance();
                appApplication.sendEvent("FB SHARE SUCCESS: " + currentDate(), "FB SHARE SUCCESS: " + currentDate(), "FB SHARE SUCCESS: " + currentDate());

                /*Facebook logEvent*/
                appEventsLogger.logEvent("FB SHARE SUCCESS: " + currentDate());
            }

            @Override
            public void onCancel() {

                /*Send a tracking event*/
                AppApplication appApplication = AppApplication.getInstance();
                appApplication.sendEvent("FB SHARE CANCEL: " + currentDate(), "FB SHARE CANCEL: " + currentDate(), "FB SHARE CANCEL: " + currentDate());

                /*Facebook logEvent*/
                appEventsLogger.logEvent("FB SHARE CANCEL: " + currentDate());
            }

            @Override
            public void onError(FacebookException error) {

                /*Send a tracking event*/
                AppApplication appApplication = AppApplication.getInstance();
                appApplication.sendEvent("FB SHARE ERROR: " + currentDate(), "FB SHARE ERROR: " + currentDate(), "FB SHARE ERROR: " + currentDate());


                /*Facebook logEvent*/
                appEventsLogger.logEvent("FB SHARE ERROR: " + currentDate());

            }
        });



        // Evaluated once at view creation; the snackbar is a hint only, and setup continues
        // whether or not the device is connected.
        if (!networkChecker.isConnected(context)) {

            Snackbar snackbar = Snackbar.make(view.findViewById(R.id.sysViewSnackBarRoot),
                    "Please connect your internet", Snackbar.LENGTH_LONG);
            snackbar.setActionTextColor(Color.RED);

            /* set snack bar colors */
            View snackBarView = snackbar.getView();
            snackBarView.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorPrimary));
            // snackbar_text is the support library's message view inside the Snackbar; it is made
            // white to contrast with the primary-colour background.
            TextView textView = (TextView) snackBarView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);

            snackbar.show();
        }


        Bundle bundle = getArguments();
        if (bundle != null) {
            // Values are cast directly from getSerializable, so an object of another type under
            // either key throws ClassCastException.
            userSession = (AppUpdateInfo) bundle.getSerializable("user_session");
            serverUrl = (AppConfig) bundle.getSerializable("server_url");

            Logger.log("____DATA:- " + AppConfig.dataValue);

        }


        screenUtils = DisplayUtils.getInstance(context);
        channelGrid = (GridView) view.findViewById(R.id.sysGridChannelList);
        final Point screenSize = screenUtils.getScreenSize();


        HashMap<String, Integer> layouts = computeColumnLayout(screenSize);
        // The same map gives the grid its column count and the adapter its tile sizes;
        // onConfigurationChanged resets the column count only.
        channelGrid.setNumColumns(layouts.get("num_of_columns"));

        /* Initialize grid view and adapter */
        channelAdapter = new ChannelAdapter(context, 0, channels, layouts, new ChannelAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {


                // Link share for the tapped channel: the channel name is the title, one sentence
                // with name and category serves as both description and quote, the content URL is
                // this app's store details page by package name, and the logo string becomes the
                // image URI.
                ShareLinkContent shareContent = new ShareLinkContent.Builder()
                        .setContentTitle(channels.get(position).getChannelName())
                        .setContentDescription("Watching \"" + channels.get(position).getChannelName() + "\" (" + channels.get(position).getCategory() + ") TV using (Live TV) mobile application. And what about you?")
                        .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()))
                        .setImageUrl(Uri.parse(channels.get(position).getLogo()))
                        .setQuote("Watching \"" + channels.get(position).getChannelName() + "\" (" + channels.get(position).getCategory() + ") TV using (Live TV) mobile application. And what about you?")
                        .setShareHashtag(new ShareHashtag.Builder().setHashtag("#RZLiveTV").build())
                        .build();

                // The result is not known here; it arrives later through the registered callbacks,
                // and this handler logs only that the dialog opened.
                shareDialog.show(shareContent);

                /*Send a tracking event*/
                AppApplication appApplication = AppApplication.getInstance();
                appApplication.sendEvent("FB SHARE DIALOG: " + currentDate(), "FB SHARE DIALOG OPEN: " + currentDate(), "FB SHARE DIALOG OPEN: " + currentDate());

                /*Facebook logEvent*/
                appEventsLogger.logEvent("FB SHARE DIALOG OPEN: " + currentDate());

            }
        });
        channelGrid.setAdapter(channelAdapter);

        channelGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Kept in a static field on AppConfig, so the chosen id is shared process-wide
                // instead of living in this fragment.
                AppConfig.selectedChannelId = channels.get(position).getChannelId();
                videoId = channels.get(position).getStreamUrl();
                channelType = channels.get(position).getChannelType();

                // Case-insensitive comparison, so "YOUTUBE" matches too; unmatched channel types
                // do nothing.
                if (channelType.equalsIgnoreCase("youtube")) {
                    // SUCCESS starts playback, CLIENT_LIBRARY_UPDATE_REQUIRED shows a toast,
                    // anything else is ignored; the second branch calls the availability check
                    // again.
                    if (YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(context).equals(YouTubeInitializationResult.SUCCESS)) {

                        // Start position 0 ms, autoplay true and lightbox false, so the video
                        // opens full screen.
                        Intent intent = YouTubeStandalonePlayer.createVideoIntent(activity, youtubeApiKey, videoId, 0, true, false);
                        startActivity(intent);


                        /*Send a tracking event*/
                        AppApplication appApplication = AppApplication.getInstance();
                        String track_value = "CHANNEL: " + channels.get(position).getChannelName() + " " + currentDate();
                        String track_value_2 = "ID: " + channels.get(position).getChannelId() + " VIDEO ID: " + videoId + " " + currentDate();
                        // Reached only after the player was launched, so unavailable-service cases
                        // send no tracking event.
                        appApplication.sendEvent("LIVE TV: " + currentDate(), track_value, track_value_2);

                    } else if (YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(context).equals(YouTubeInitializationResult.CLIENT_LIBRARY_UPDATE_REQUIRED)) {
                        Toast.makeText(context, "Please update your youtube player", Toast.LENGTH_LONG).show();
                    }
                }
                else if (channelType.equalsIgnoreCase("iptv")) {

                }


            }
        });


        progressBar = (RelativeLayout) view.findViewById(R.id.idRelayProgressBar);
        /* Set up the broadcast receiver */
        String intent_filter_action = context.getPackageName().toLowerCase() + ".getChannelList".toLowerCase();
        Logger.log(">>>>>>>>>>>>>>>>>>>>LOG:- " + intent_filter_action);

        /* run broadcast receiver */
        ServiceGetChannelList.isBroadcastPaused = false;

        // ServiceGetChannelList.isBroadcastPaused is cleared just before; each delivery sets it to
        // true again.
        channelReceiver = new ChannelReceiver(intent_filter_action, new ChannelReceiver.ChannelReceiverListener() {
            @Override
            public void onReceived(Context context, Intent mIntent, String responseType, String responseMessage) {
                // Runs on every delivery, so the progress bar hides even when no extras arrive and
                // the grid keeps its previous rows.
                ServiceGetChannelList.isBroadcastPaused = true;
                progressBar.setVisibility(View.GONE);

                Bundle data = mIntent.getExtras();
                if (data != null) {

                    // The adapter's list is refilled in place, not swapped for a new one; the
                    // received Channel is a container whose getAllChannels provides the rows, and
                    // notifyDataSetChanged redraws the grid.
                    channels.clear();
                    channelInfo = (Channel) data.getSerializable("channel_list");
                    channels.addAll(channelInfo.getAllChannels());

                    Logger.log(tag + "____DATA_RECEiVER:- " + channels.size());

                    channelAdapter.notifyDataSetChanged();
                }
            }
        });


        return view;
    }

    /*For FB SDK work*/

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passing the result on is required; otherwise the share callbacks registered in
        // onCreateView never run.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }


    /*Getting current date*/
    private String currentDate() {
        // Produces a date with no time of day, zero-padded month and day, in the default time
        // zone; a fresh formatter is created per call.
        SimpleDateFormat dateFor = new SimpleDateFormat("yyyy-MM-dd");
        java.sql.Date datetime = new java.sql.Date(new java.util.Date().getTime());
        String curr_date = dateFor.format(datetime);
        return curr_date;
    }


    /**
     * Chooses a column count for square 200dp tiles: full tiles across the width, plus one when
     * the remainder is more than half a tile, then splits the width evenly. With 200dp = 300px on
     * a 720px screen: 720 % 300 = 120, not above 150, so span is 0 and columns = 2; width = 720 /
     * 2 = 360px and height = 300 * 360 / 300 = 360px.
     */
    private HashMap<String, Integer> computeColumnLayout(Point screenSize) {

        HashMap<String, Integer> config = new HashMap<>();

        // the tile size [we consider tile layout square]
        int tile_width_dp = 200;
        int tile_height_dp = 200;


        // tiles width and height expected in pixels
        int tile_width_pixel = screenUtils.dpToPx(tile_width_dp);
        int tile_height_pixel = screenUtils.dpToPx(tile_height_dp);

        // get screen width and height
        int screen_width_pixel = screenSize.x;
        int screen_height_pixel = screenSize.y;

        // compute num of column possible for screen
        int span = (screen_width_pixel % tile_width_pixel) > (tile_width_pixel / 2) ? 1 : 0;
        int columns = (screen_width_pixel / tile_width_pixel) + span;

        // finding tile layout parameters
        int new_tile_width_px = screen_width_pixel / columns;
        // new_tile_dp is a pixel value: the original tile height scaled by the new width over the
        // original width, keeping the tile's proportions.
        int new_tile_dp = tile_height_pixel * new_tile_width_px / tile_width_pixel;

        // set and return values
        config.put("num_of_columns", columns);
        config.put("col_width_px", new_tile_width_px);
        config.put("col_height_px", new_tile_dp);
        // The dp values are converted back from the pixel results with pxToDp; all five keys go
        // into the returned map.
        config.put("col_width_dp", screenUtils.pxToDp(new_tile_width_px));
        config.put("col_height_dp", screenUtils.pxToDp(new_tile_dp));

        return config;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // get grid specification based on screen size and resolutions
        final Point screenSize = screenUtils.getScreenSize();
        // Uses the current screen size, so the column count follows rotation; tile sizes in the
        // adapter remain those computed in onCreateView.
        HashMap<String, Integer> layouts = computeColumnLayout(screenSize);
        channelGrid.setNumColumns(layouts.get("num_of_columns"));

        super.onConfigurationChanged(newConfig);
    }


    @Override
    public void onResume() {
        String intent_filter_action = context.getPackageName().toLowerCase() + ".getChannelList".toLowerCase();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(intent_filter_action);
        // Registered on the activity, so it stays registered after the fragment pauses unless
        // onPause removes it; each resume relies on that prior removal.
        activity.registerReceiver(channelReceiver, intentFilter);

        Logger.log(tag + "_ACTIVITY_INTENT_FILTER:- " + intent_filter_action);
        super.onResume();
    }

    @Override
    public void onPause() {
        // Undoes the registration from onResume; unregistering an unregistered receiver throws
        // IllegalArgumentException, so resume and pause must stay paired.
        activity.unregisterReceiver(channelReceiver);
        super.onPause();


        /*Deactivate FB */
        AppEventsLogger.deactivateApp(activity.getApplication());

    }

}
