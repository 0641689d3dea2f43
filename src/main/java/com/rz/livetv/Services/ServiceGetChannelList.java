/*
 * Fetches the channel list over Volley once the app config has loaded, sorts the channels into
 * IPTV, YouTube, restricted and all lists on one Channel holder, and broadcasts that holder inside
 * the app. A runnable that keeps posting itself on the main-thread handler drives the work: it
 * waits for network and config, sends one POST per start, and once data is parsed it rebroadcasts
 * on each pass unless isBroadcastPaused is set. Volley's callbacks, which run on the main thread,
 * flip requestSent, dataReady and parsed, and the runnable reads them on its next pass. The static
 * context must be set before the service starts.
 */
package com.rz.livetv.Services;

import common.Logger;
import common.auth.AuthKeyManager;
import common.network.NetworkChecker;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.iid.FirebaseInstanceId;
import com.rz.livetv.config.AppConfig;
import com.rz.livetv.config.AppUpdateInfo;
import com.rz.livetv.model.Channel;
import com.rz.livetv.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceGetChannelList extends IntentService {

    private String className = this.getClass().getSimpleName();

    private int attempts = 0;

    public static Context context;

    private AppUpdateInfo appUpdateInfo = new AppUpdateInfo();
    private NetworkChecker networkChecker = NetworkChecker.getInstance();
    private AuthKeyManager authKeyManager = AuthKeyManager.getInstance();
    private Bundle extras = null;
    /**
     * 15000 ms, or 15 s, is how long a failed request waits before requestSent is cleared and the
     * poller may send again.
     */
    private long refreshIntervalMs = 15000;
    /**
     * Static, so other code can hold back broadcasts; while it is true the poller keeps posting
     * itself without sending anything.
     */
    public static boolean isBroadcastPaused = false;

    private static boolean initialized = false;
    // The poller of the latest start; an earlier start's poller stops at its next pass.
    private static volatile Thread currentPoll;
    private RequestQueue requestQueue;

    /**
     * These three typed lists are cleared and refilled on each parse and then attached to
     * channelList; allChannels also receives channels of any other type.
     */
    ArrayList<Channel> iptvChannels = new ArrayList<Channel>();
    ArrayList<Channel> youtubeChannels = new ArrayList<Channel>();
    ArrayList<Channel> restrictedChannels = new ArrayList<Channel>();
    private ArrayList<Channel> allChannels = new ArrayList<>();

    /**
     * Replaced with a fresh Channel at each parse and used only as the holder of the four lists,
     * sent as a serializable extra.
     */
    Channel channelList = new Channel();

    /**
     * requestSent stops a second request while one is pending; dataReady and parsed are set
     * together at the end of parseChannelList and cleared together on each start.
     */
    private boolean requestSent = false;
    private boolean dataReady = false;
    private boolean parsed = false;

    /**
     * Runs on the handler and posts itself again on every path, so it keeps polling until the
     * service is started again.
     */
    private Thread pollThread = new Thread(new Runnable() {
        @Override
        public void run() {
            // An older instance's poller sees a different currentPoll here and stops posting
            // itself.
            if (currentPoll != pollThread) {
                return;
            }
            // Without network or config each pass posts itself again at once with no delay, so the
            // check repeats on the main thread until both hold.
            if (networkChecker.isConnected(context)) {
                if (AppConfig.isConfigLoaded) {

                    // Sends one request per intent, and again refreshIntervalMs after a failure.
                    if (!requestSent && !parsed) {
                        try {
                            // apiUrlList is filled by ServiceReadStartURL from the server's
                            // api_url_list; while the channel_list entry is missing or empty the
                            // poller tries again on its next pass.
                            String url = AppConfig.apiUrlList.get("channel_list");
                            if (url != null && !url.isEmpty()) {
                                fetchChannelList(url);
                            } else {
                                handler.post(this);
                            }
                        } catch (Exception e) {
                            Logger.log(e.getMessage());
                            handler.post(this);
                        }
                    }

                    // Until a response has been parsed this branch falls through to the re-post
                    // below.
                    if (dataReady) {
                        if (isBroadcastPaused) {
                            handler.post(this);
                        } else {
                            Message msg = handler.obtainMessage();
                            Bundle b = new Bundle();
                            b.putString("message", "Get Channel List" + " " + this.getClass().getSimpleName());
                            msg.setData(b);

                            //broadcast the parsed channel list
                            String action = (getPackageName() + ".getChannelList").toLowerCase();
                            Intent intent = new Intent();
                            intent.setAction(action);
                            Bundle bundle = new Bundle();
                            // Receivers read the holder under the key channel_list.
                            bundle.putSerializable("channel_list", channelList);
                            intent.putExtras(bundle);
                            sendBroadcast(intent);

                            //poll again
                            handler.post(this);
                        }
                    } else {
                        handler.post(this);
                    }
                } else {
                    handler.post(this);
                }

            } else {
                handler.post(this);
            }
        }

    });

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            String str = msg.getData().getString("message");
            Toast.makeText(context, str, Toast.LENGTH_LONG).show();
        }
    };

    public ServiceGetChannelList() {
        super("ServiceGetChannelList");
    }

    /**
     * Sets requestSent before queueing so the poller sends no second request while this one is
     * pending; a success parses the body, and a failure clears the flag after refreshIntervalMs.
     */
    private void fetchChannelList(String url) {
        requestSent = true;
        Logger.log(className + ">>>" + url);
        // A POST whose form body comes from getParams below; Volley delivers both listeners on the
        // main thread.
        StringRequest jsonRequest = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.log(className + ">>>" + response);
                parseChannelList(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The poller sends the request again once refreshIntervalMs has passed.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestSent = false;
                    }
                }, refreshIntervalMs);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                FirebaseInstanceId.getInstance().getToken();

                // Volley calls getParams when it builds the body, so the static context must still
                // be set at that point.
                params.put("auth_key", authKeyManager.getAuthKey(context));
                params.put("package_name", context.getPackageName());
                params.put("app_version", AppUtils.getVersionName(context));


                return params;
            }
        };


        // One request queue serves this service's calls, using the static context.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        requestQueue.add(jsonRequest);
    }

    /**
     * Clears earlier results first, so a second response replaces the lists rather than adding to
     * them.
     */
    private void parseChannelList(String response) {
        iptvChannels.clear();
        youtubeChannels.clear();
        restrictedChannels.clear();
        allChannels.clear();
        channelList = new Channel();

        try {
            // A JSON error stops at the failing channel: channels parsed before it stay in the
            // lists, the setters on channelList are skipped, and dataReady and parsed are still
            // set below, so the broadcast then carries a holder whose lists were never set.
            JSONObject channelListObj = new JSONObject(response);
            JSONArray channelArray = channelListObj.getJSONArray("channel_list");
            for (int x = 0; x < channelArray.length(); x++) {
                JSONObject channelObj = channelArray.getJSONObject(x);
                //Create new object from class Channel in every iteration
                //Channel will be used to hold one channel information
                Channel channel = new Channel();
                //Set value for each property for channel object
                channel.setChannelId(channelObj.getString("channel_id"));
                channel.setChannelName(channelObj.getString("channel_name"));
                channel.setChannelLang(channelObj.getString("channel_lang"));
                channel.setChannelDesc(channelObj.getString("channel_desc"));

                HashMap<String, String> channelGenres = new HashMap<>();
                JSONArray channelGenre = channelObj.getJSONArray("channel_genre");
                for (int xx = 0; xx < channelGenre.length(); xx++) {
                    //Creating one spaced key values in the genres hashMap
                    String spacedKey = channelGenre.get(xx).toString().replaceAll("\\s+", " ");
                    // Runs of whitespace become one space for the value and an underscore in the
                    // lower-cased key: genre "Kids   Music" gives spacedKey "Kids Music" and the
                    // entry kids_music to Kids Music.
                    channelGenres.put(spacedKey.toLowerCase().replaceAll("\\s+", "_"), spacedKey);
                }
                channel.setGenres(channelGenres);
                channel.setChannelType(channelObj.getString("channel_type"));
                channel.setStreamUrl(channelObj.getString("channel_stream_url"));
                channel.setLogo(channelObj.getString("channel_logo"));
                channel.setViewers(channelObj.getString("channel_viewers"));
                channel.setAliveUser(channelObj.getString("alive_user"));

                // The type youtube matches in any case; its language prefixes x-, ww and mov also
                // match in any case, so a language MOVIE goes to restricted. The type iptv must
                // match exactly, so IPTV, like any other type, lands only in allChannels.
                if (channel.getChannelType().equalsIgnoreCase("youtube")) {
                    if (channel.getChannelLang().regionMatches(true, 0, "x-", 0, 2)
                            || channel.getChannelLang().regionMatches(true, 0, "ww", 0, 2)
                            || channel.getChannelLang().regionMatches(true, 0, "mov", 0, 3)) {

                        restrictedChannels.add(channel);

                    } else {

                        youtubeChannels.add(channel);
                    }

                } else if (channel.getChannelType().equals("iptv")) {
                    iptvChannels.add(channel);
                }

                allChannels.add(channel);

            }

            //Creating all categorized arrayList
            channelList.setIptvChannels(iptvChannels);
            channelList.setYoutubeChannels(youtubeChannels);
            channelList.setRestrictedChannels(restrictedChannels);
            channelList.setAllChannels(allChannels);

        } catch (JSONException err) {
            Logger.log("JSON ERROR:- " + err.getMessage());
        }
        Logger.log(className + "_JSON_HASH_MAP:- " + new JSONArray(allChannels));
        // Set even after a JSON error, so the poller stops sending and begins broadcasting.
        dataReady = true;
        parsed = true;
    }


    /**
     * Returns right after posting; the polling continues on the main thread after the worker
     * finishes the intent. The stored extras are not read elsewhere in this class.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            extras = intent.getExtras();
        }

        requestSent = false;
        dataReady = false;
        parsed = false;
        // Each start resets the three flags, so the running poller sends a fresh request; only a
        // new service instance, with its own pollThread, posts a new poller and takes over.
        if (currentPoll != pollThread) {
            currentPoll = pollThread;
            handler.post(pollThread);
        }
    }
}
