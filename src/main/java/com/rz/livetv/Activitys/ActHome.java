/*
 * The app's home screen: it shows a grid of live TV channels and starts playback of the one the
 * user taps. The channel list arrives by broadcast; the receiver is built in onCreate, registered
 * in onResume and unregistered in onPause, and it refills the shared channels list that the grid's
 * adapter reads. A grid tap posts a view count through Volley, then opens the YouTube standalone
 * player or ActRSVPlayer depending on the channel type. The adapter's own item listener opens a
 * Facebook share dialog. Banner and interstitial ads are switched by AdmobSettings.adProperties,
 * and closing an interstitial reopens the last tapped YouTube channel.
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
import android.os.PersistableBundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.youtube.player.YouTubeApiServiceUtil;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.google.firebase.iid.FirebaseInstanceId;
import com.rz.ads.InterstitialManager;
import com.rz.livetv.Application.AppApplication;
import com.rz.livetv.R;
import com.rz.livetv.Services.ServiceAdvert;
import com.rz.livetv.Services.ServiceGetChannelList;
import com.rz.livetv.adapter.ChannelAdapter;
import com.rz.livetv.config.AdmobSettings;
import com.rz.livetv.config.AppConfig;
import com.rz.livetv.config.AppUpdateInfo;
import com.rz.livetv.model.Channel;
import com.rz.livetv.receiver.ChannelReceiver;
import com.rz.livetv.util.AppUtils;
import com.rz.livetv.util.DisplayUtils;
import com.splunk.mint.Mint;

import common.Logger;
import common.auth.AuthKeyManager;
import common.network.NetworkChecker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ActHome extends AppCompatActivity {
	private String logTag = getClass().getSimpleName();
	private NetworkChecker connectivityChecker = NetworkChecker.getInstance();
	/**
	 * Type of the last tapped channel, read again by the interstitial close listener; starting as
	 * an empty string makes that listener's "youtube" test false until a channel is tapped.
	 */
	private String channelSource = "";
	private Context context;
	private GridView gridView;
	/**
	 * One list instance backs the adapter for the activity's life; the receiver clears and refills
	 * it in place, so notifyDataSetChanged is enough to show new data.
	 */
	private ArrayList<Channel> channels = new ArrayList<>();
	private RelativeLayout progressBarLayout;
	/**
	 * These two defaults are replaced in onCreate by the launching intent's extras when any extras
	 * are present.
	 */
	private AppUpdateInfo userSession = new AppUpdateInfo();
	private AppConfig serverUrl = new AppConfig();
	private Channel channelList = new Channel();
	private Activity activity;
	private DisplayUtils screenUtils;
	private ChannelAdapter channelAdapter;
	private ChannelReceiver channelReceiver;
	private Toolbar toolbar;
	private CallbackManager callbackManager;
	private AppEventsLogger eventsLogger;
	private ShareDialog shareDialog;
	private InterstitialManager adManager;
	private InterstitialAd interstitialAd;
	/**
	 * videoId holds the stream URL of the last tapped channel, which is passed to the YouTube
	 * player as the video ID.
	 */
	private String youtubeApiKey = "YOUR_YOUTUBE_API_KEY", videoId = "";
	/**
	 * Created lazily by postViewedItem and stopped in onDestroy.
	 */
	private RequestQueue requestQueue;

	private AuthKeyManager authKeyProvider = AuthKeyManager.getInstance();

	/**
	 * Picks a column count near a 200dp cell and scales the cell to fill the width; if dpToPx(200)
	 * gives 400 and the width is 1080, then 1080/400 = 2 with 280 left, 280 > 200 adds a column,
	 * so 3 columns of 360px, height 400*360/400 = 360.
	 */
	private HashMap<String, Integer> computeColumnLayout(Point displaySize) {
		HashMap<String, Integer> layoutConfig = new HashMap<>();
		int cell_width_in_px = screenUtils.dpToPx(200);
		int cell_height_in_px = screenUtils.dpToPx(200);
		int screen_width_in_px = displaySize.x;
		int screen_height_in_px = displaySize.y;
		// Rounds to the nearest whole column: a leftover larger than half a cell adds one column;
		// for a width of 1000 the leftover is exactly 200, not more than 200, so 2 columns of
		// 500px.
		int number_of_columns = (screen_width_in_px / cell_width_in_px) + ((screen_width_in_px % cell_width_in_px) > (cell_width_in_px / 2) ? 1 : 0);
		int column_width_in_px = screen_width_in_px / number_of_columns;
		// Scales the height by the same ratio as the width, so the square 200x200 cell stays
		// square.
		int column_height_in_px = (cell_height_in_px * column_width_in_px) / cell_width_in_px;
		// The adapter receives this whole map, and callers read "num_of_columns" for
		// setNumColumns.
		layoutConfig.put("num_of_columns", number_of_columns);
		layoutConfig.put("col_width_px", column_width_in_px);
		layoutConfig.put("col_height_px", column_height_in_px);
		layoutConfig.put("col_width_dp", screenUtils.pxToDp(column_width_in_px));
		layoutConfig.put("col_height_dp", screenUtils.pxToDp(column_height_in_px));
		return layoutConfig;
	}

	/**
	 * Sends a form POST for the viewed item; the reply is only logged, and on error the method
	 * calls itself with one fewer retry, so a first call with 3 makes at most 4 attempts.
	 */
	private void postViewedItem(final String url, final String viewedItemId, final int retriesLeft) {
		Logger.log(">>>>>URL: " + url);
		StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String data) {
				Logger.log(logTag + ">>>" + data);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (retriesLeft > 0) {
					postViewedItem(url, viewedItemId, retriesLeft - 1);
				}
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<>();
				FirebaseInstanceId.getInstance().getToken();
				params.put("auth_key", authKeyProvider.getAuthKey(context));
				params.put("package_name", context.getPackageName());
				params.put("app_version", AppUtils.getVersionName(context));
				params.put("viewed_item_id", viewedItemId);
				return params;
			}
		};
		// Created on first use and then shared by every retry and later view post.
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(context);
		}
		requestQueue.add(request);
	}

	/**
	 * Shows or hides the banner depending on "banner_status", where "0" means off, and sizes the
	 * channel area to match.
	 */
	private void setupBannerAd() {
		RelativeLayout idRelayRecyclerView = (RelativeLayout) findViewById(R.id.idRelayRecyclerView);
		RelativeLayout idRelayAdView = (RelativeLayout) findViewById(R.id.idRelayAdView);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		AdView adView = (AdView) findViewById(R.id.adView);

		// A missing or empty status is written back as "0", so later readers of the shared map
		// also treat the banner as off.
		if (AdmobSettings.adProperties.get("banner_status") == null || AdmobSettings.adProperties.get("banner_status").isEmpty()) {
			AdmobSettings.adProperties.put("banner_status", "0");
		}

		if (!AdmobSettings.adProperties.get("banner_status").equalsIgnoreCase("0")) {
			// Leaves 150px at the bottom of the channel area for the banner.
			params.setMargins(0, 0, 0, 150);
			idRelayRecyclerView.setLayoutParams(params);
			MobileAds.initialize(getApplicationContext(), AdmobSettings.adProperties.get("banner_id"));
			Bundle extras = new Bundle();
			extras.putBoolean("is_designed_for_families", true);

			// addTestDevice makes the emulator and the one listed device receive test ads.
			AdRequest adRequest = new AdRequest.Builder()
					.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
					.addTestDevice("C11A43E5B3083D9E88ED6894CCB6758A")
					.build();
			adView.loadAd(adRequest);
		} else {
			params.setMargins(0, 0, 0, 0);
			idRelayRecyclerView.setLayoutParams(params);
			idRelayAdView.setVisibility(View.GONE);
			adView.setVisibility(View.GONE);
		}
	}

	/**
	 * Off unless "inter_status" is other than "0": loads an interstitial, hands it to
	 * ServiceAdvert and, each time it closes, logs the close, replays the last YouTube channel and
	 * loads the next ad.
	 */
	private void setupInterstitialAd() {
		if (AdmobSettings.adProperties.get("inter_status") == null || AdmobSettings.adProperties.get("inter_status").isEmpty()) {
			AdmobSettings.adProperties.put("inter_status", "0");
		}

		if (!AdmobSettings.adProperties.get("inter_status").equalsIgnoreCase("0")) {
			adManager = InterstitialManager.getInstance(context);
			interstitialAd = adManager
					.setAdUnitId(AdmobSettings.adProperties.get("inter_id"))
					.loadAd();
			Intent it = new Intent(this.context, ServiceAdvert.class);
			// The service's static fields are assigned before startService, so they are already in
			// place when the service starts.
			ServiceAdvert.context = this.context;
			ServiceAdvert.adInterval = AdmobSettings.interstitialTime;
			ServiceAdvert.interstitialAd = interstitialAd;
			Bundle args = new Bundle();
			args.putSerializable("user_session", userSession);
			it.putExtras(args);
			startService(it);

			interstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {
					super.onAdClosed();
					AppApplication.getInstance().sendEvent("ADMOB INTERSTITIAL CLOSE: " + currentDate(), "ADMOB INTERSTITIAL CLOSE: " + currentDate(), "ADMOB INTERSTITIAL CLOSE: " + currentDate());
					eventsLogger.logEvent("ADMOB INTERSTITIAL CLOSE: " + currentDate());

					// Reopens the player for the channel tapped last, but only when that channel
					// was a YouTube one with a non-empty ID.
					if (channelSource.equalsIgnoreCase("youtube")) {
						if (videoId != null && !videoId.isEmpty()) {
							Intent intent = YouTubeStandalonePlayer.createVideoIntent(activity, youtubeApiKey, videoId, 0, true, false);
							startActivity(intent);
						}
					}

					// An interstitial can be shown only once, so a new one is requested after
					// every close.
					adManager.loadAd();
				}
			});
		}
	}

	/**
	 * Builds a new formatter on each call and returns today's date as year-month-day in the
	 * default time zone; every event name below appends it.
	 */
	private String currentDate() {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		return df.format(new Date());
	}

	/**
	 * Passes results on to callbackManager so the share dialog callbacks registered in onCreate
	 * get called.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Only the column count is recomputed on rotation; the adapter keeps the layout map it was
	 * given in onCreate.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Point session_screen_size = screenUtils.getScreenSize();
		HashMap<String, Integer> grid_layout = computeColumnLayout(session_screen_size);
		gridView.setNumColumns(grid_layout.get("num_of_columns"));
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The SDK is initialized before the ShareDialog and CallbackManager below are used.
		FacebookSdk.sdkInitialize(getApplicationContext());
		AppEventsLogger.activateApp(getApplication());
		callbackManager = CallbackManager.Factory.create();
		shareDialog = new ShareDialog(this);
		setContentView(R.layout.act_home);
		// activity and context are set here, before the ad setup, screenUtils and listeners that
		// read them.
		this.activity = this;
		this.context = this;

			/*
			Implementing splunk mint
		 */
		Mint.initAndStartSession(getApplication(), getString(R.string.splunk_mint_key));
		eventsLogger = AppEventsLogger.newLogger(context);

		toolbar = (Toolbar) findViewById(R.id.sysToolbar);
		setSupportActionBar(toolbar);
		AppUtils.noop();

		// Each share outcome is sent both to the app's own event tracker and to the Facebook
		// events logger.
		shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
			@Override
			public void onSuccess(Sharer.Result result) {
				AppApplication.getInstance().sendEvent("FB SHARE SUCCESS: " + currentDate(), "FB SHARE SUCCESS: " + currentDate(), "FB SHARE SUCCESS: " + currentDate());
				eventsLogger.logEvent("FB SHARE SUCCESS: " + currentDate());
			}

			@Override
			public void onCancel() {
				AppApplication.getInstance().sendEvent("FB SHARE CANCEL: " + currentDate(), "FB SHARE CANCEL: " + currentDate(), "FB SHARE CANCEL: " + currentDate());
				eventsLogger.logEvent("FB SHARE CANCEL: " + currentDate());
			}

			@Override
			public void onError(FacebookException error) {
				AppApplication.getInstance().sendEvent("FB SHARE ERROR: " + currentDate(), "FB SHARE ERROR: " + currentDate(), "FB SHARE ERROR: " + currentDate());
				eventsLogger.logEvent("FB SHARE ERROR: " + currentDate());
			}
		});

		// Must be set before computeColumnLayout below, which reads it.
		screenUtils = DisplayUtils.getInstance(context);
		// Going offline only shows a notice; setup continues and the grid stays empty until a
		// channel broadcast arrives.
		if (!connectivityChecker.isConnected(context)) {
			Snackbar snackbar = Snackbar.make(findViewById(R.id.sysViewSnackBarRoot), "Please connect your internet", Snackbar.LENGTH_LONG);
			snackbar.setActionTextColor(Color.RED);
			View sbView = snackbar.getView();
			sbView.setBackgroundColor(ContextCompat.getColor(this.activity, R.color.colorPrimary));
			TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
			textView.setTextColor(Color.WHITE);
			snackbar.show();
		}

		// When extras are present both fields take their values from it; keys not in the bundle
		// leave them null.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			userSession = (AppUpdateInfo) extras.getSerializable("user_session");
			serverUrl = (AppConfig) extras.getSerializable("server_url");
			Logger.log("____DATA:- " + AppConfig.dataValue);
		}

		// Runs after the extras are read because setupInterstitialAd sends userSession to
		// ServiceAdvert.
		setupBannerAd();
		setupInterstitialAd();

		gridView = (GridView) findViewById(R.id.sysGridChannelList);
		Point session_screen_size = screenUtils.getScreenSize();
		HashMap<String, Integer> grid_layout = computeColumnLayout(session_screen_size);
		gridView.setNumColumns(grid_layout.get("num_of_columns"));
		// This listener comes from the adapter, separate from the grid's item click; it shares a
		// link to the app's store page with the channel's name, category and logo.
		channelAdapter = new ChannelAdapter(this, 0, channels, grid_layout, new ChannelAdapter.ItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				ShareLinkContent shareContent = new ShareLinkContent.Builder()
						.setContentTitle(channels.get(position).getChannelName())
						.setContentDescription("Watching \"" + channels.get(position).getChannelName() + "\" (" + channels.get(position).getCategory() + ") TV using (Live TV) mobile application. And what about you?")
						.setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()))
						.setImageUrl(Uri.parse(channels.get(position).getLogo()))
						.setQuote("Watching \"" + channels.get(position).getChannelName() + "\" (" + channels.get(position).getCategory() + ") TV using (Live TV) mobile application. And what about you?")
						.setShareHashtag(new ShareHashtag.Builder().setHashtag("#LiveBanglaTV").build())
						.build();
				shareDialog.show(shareContent);
				AppApplication.getInstance().sendEvent("FB SHARE DIALOG: " + currentDate(), "FB SHARE DIALOG OPEN: " + currentDate(), "FB SHARE DIALOG OPEN: " + currentDate());
				eventsLogger.logEvent("FB SHARE DIALOG OPEN: " + currentDate());
			}
		});

		gridView.setAdapter(channelAdapter);
		// Stores the tapped channel's ID in the static AppConfig.selectedChannelId and keeps its
		// stream URL and type for the interstitial listener, then posts a view count with 3
		// retries before choosing a player.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				AppConfig.selectedChannelId = channels.get(position).getChannelId();
				videoId = channels.get(position).getStreamUrl();
				channelSource = channels.get(position).getChannelType();
				postViewedItem(AppConfig.apiUrlList.get("viewer_counter"), AppConfig.selectedChannelId, 3);
				// Channel types other than "youtube" and "iptv" are counted but open nothing.
				if (channelSource.equalsIgnoreCase("youtube")) {
					YouTubeInitializationResult playerStatus = YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(context);
					// Player results other than SUCCESS and CLIENT_LIBRARY_UPDATE_REQUIRED do
					// nothing and show nothing.
					if (playerStatus
							.equals(YouTubeInitializationResult.SUCCESS)) {
						Intent intent = YouTubeStandalonePlayer.createVideoIntent(activity, youtubeApiKey, videoId, 0, true, false);
						startActivity(intent);
						String channelName = channels.get(position).getChannelName();
						String channelInfo = "ID: " + channels.get(position).getChannelId() + " VIDEO ID: " + videoId;
						AppApplication.getInstance().sendEvent("LIVE TV: " + currentDate(), "CHANNEL: " + channelName + " " + currentDate(), channelInfo + " " + currentDate());
						eventsLogger.logEvent("CHANNEL: " + channelName + " " + currentDate());
					} else if (playerStatus
							.equals(YouTubeInitializationResult.CLIENT_LIBRARY_UPDATE_REQUIRED)) {
						Toast.makeText(context, "Please update your youtube player", Toast.LENGTH_LONG).show();
					}
				} else if (channelSource.equalsIgnoreCase("iptv")) {
					String streamUrl = channels.get(position).getStreamUrl();
					Intent intent = new Intent(context, ActRSVPlayer.class);
					intent.putExtra("stream_url", streamUrl);
					startActivity(intent);
				}
			}
		});

		progressBarLayout = (RelativeLayout) findViewById(R.id.idRelayProgressBar);
		// The lowercased package name plus ".getchannellist"; onResume builds the same string, and
		// both must match for the receiver to get broadcasts.
		String ACTION_RESP = getPackageName().toLowerCase() + ".getChannelList".toLowerCase();
		Logger.log(">>>>>>>>>>>>>>>>>>>>LOG:- " + ACTION_RESP);

		// Marks the list service's broadcast as paused, hides the progress bar and swaps in the
		// received channels; a broadcast with no extras only hides the progress bar.
		channelReceiver = new ChannelReceiver(ACTION_RESP, new ChannelReceiver.ChannelReceiverListener() {
			@Override
			public void onReceived(Context context, Intent intent, String action, String message) {
				ServiceGetChannelList.isBroadcastPaused = true;
				progressBarLayout.setVisibility(View.GONE);
				Bundle extras = intent.getExtras();
				if (extras != null) {
					channels.clear();
					channelList = (Channel) extras.getSerializable("channel_list");
					channels.addAll(channelList.getAllChannels());
					Logger.log(logTag + "____DATA_RECEiVER:- " + channels.size());
					channelAdapter.notifyDataSetChanged();
				}
			}
		});

	}

	@Override
	protected void onPause() {
		// Pairs with registerReceiver in onResume; broadcasts sent while the screen is paused are
		// not received.
		this.unregisterReceiver(channelReceiver);
		super.onPause();
		AppEventsLogger.deactivateApp(this);
	}

	@Override
	protected void onResume() {
		String ACTION_RESP = getPackageName().toLowerCase() + ".getChannelList".toLowerCase();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_RESP);
		// Registered on every resume so the receiver listens only while the screen is in front.
		this.registerReceiver(channelReceiver, intentFilter);
		Logger.log(logTag + "_ACTIVITY_INTENT_FILTER:- " + ACTION_RESP);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Stopping the queue means queued view posts and pending retries are not sent after the
		// screen closes.
		if (requestQueue != null) {
			requestQueue.stop();
		}
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
		super.onSaveInstanceState(outState, outPersistentState);
	}

}
