/*
 * Downloads the app's start configuration and spreads it into static settings: server and API URLs
 * in AppConfig, update fields in AppUpdateInfo, ad IDs and timing in AdmobSettings, and drawer
 * switches. onHandleIntent loops on the IntentService worker, sending a POST through Volley
 * whenever no request is pending, and leaves once AppConfig.isConfigLoaded is true. Volley's
 * callbacks on the main thread either parse the response or, on error, clear requestSent after
 * retryIntervalMs so the loop sends again. The channel-list poller waits on isConfigLoaded and
 * reads the apiUrlList filled here.
 */
package com.rz.livetv.Services;

import common.Logger;
import common.auth.AuthKeyManager;
import common.network.NetworkChecker;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.iid.FirebaseInstanceId;
import com.rz.livetv.config.AdmobSettings;
import com.rz.livetv.config.AppConfig;
import com.rz.livetv.config.AppUpdateInfo;
import com.rz.livetv.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceReadStartURL extends IntentService {
    private Intent initIntent;

    private String simpleName = getClass().getSimpleName();

    private AppUpdateInfo updateInfo = new AppUpdateInfo();
    private NetworkChecker networkChecker = NetworkChecker.getInstance();
    private AuthKeyManager authKeyManager = AuthKeyManager.getInstance();
    /**
     * Static and true at start; setting it false from other code ends the loop in onHandleIntent.
     */
    public static boolean isRunning = true;
    public static Context context;

    private boolean initialized = false;
    private boolean parsed = false;
    private boolean stopped = false;
    /**
     * Volatile because the worker loop reads it while the request path and the handler's delayed
     * reset write it on the main thread.
     */
    private volatile boolean requestSent = false;
    /**
     * 5000 ms, or 5 s, between a failed request and the next attempt.
     */
    private long retryIntervalMs = 5000;
    /**
     * Created with the service on the main thread, so the delayed reset of requestSent runs there.
     */
    private Handler handler = new Handler();
    private RequestQueue requestQueue;

    /**
     * Receives one configUrl per intent; urlIndex cycles through it when a response is not JSON.
     */
    private List<String> urlList = new ArrayList<String>();
    private int urlIndex = 0;

    public static boolean urlFetched = false;

    /**
     * The address of the start config; the start and the tests point it at a server of their own.
     */
    public static String configUrl = "https://config-host.example/app-url.php";

    public ServiceReadStartURL() {
        super("ServiceReadStartURL");
    }

    /**
     * Sets requestSent before queueing, so the worker loop does not send again while this request
     * is pending.
     */
    private void requestStartUrl(String url) {
        requestSent = true;
        Logger.log(simpleName + ">>>" + url);
        StringRequest jsonRequest = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.log(simpleName + ">>>" + response);
                parseResponse(response);
                // Set after every response, valid or not, so the worker loop can exit at its next
                // check even while a resend from parseResponse is still pending.
                AppConfig.isConfigLoaded = true;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The worker loop sends the request again once retryIntervalMs has passed.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestSent = false;
                    }
                }, retryIntervalMs);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                FirebaseInstanceId.getInstance().getToken();
                // Volley calls getParams on its own thread when building the body, so the static
                // context must be set before any request.
                params.put("auth_key", authKeyManager.getAuthKey(context));
                params.put("package_name", context.getPackageName());
                params.put("app_version", AppUtils.getVersionName(context));

                return params;
            }
        };

        // One queue is created lazily and reused for every attempt of this instance.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        requestQueue.add(jsonRequest);
    }

    /**
     * Text that is not JSON moves to the next URL and resends at once; with one URL the index goes
     * 0, then 1, which is not below size 1, and back to 0.
     */
    private void parseResponse (String response) {
        // isValidJson also accepts an array, which then fails as an object in the try below and
        // lands in its catch.
        if(!isValidJson(response)){
            urlIndex++;
            if(urlIndex >= urlList.size()){
                urlIndex = 0;
            }
            Logger.log(":::::::::::::::::::::JSONError");
            requestStartUrl(urlList.get(urlIndex));
        } else {
            JSONObject jsonObj;
            try {
                //create object from json response
                jsonObj = new JSONObject(response);
                //Parse the json object and set the value for variables
                jsonObj.getString("status");
                JSONObject appData = jsonObj.getJSONObject("app_data");
                //Fetching server url
                JSONObject serverUrl = appData.getJSONObject("server_url");

                AppConfig.rootUrl = serverUrl.getString("root_url");
                AppConfig.baseUrl = serverUrl.getString("base_url");
                AppConfig.urlListUrl = serverUrl.getString("url_list_url");
                AppConfig.urlWriteToFile = serverUrl.getString("url_write_to_file");

                // Order matters: base_url is joined to root_url first, and the other two then
                // build on the joined base; root r, base b and list l give baseUrl r/b and
                // urlListUrl r/b/l.
                AppConfig.baseUrl = AppConfig.rootUrl + "/" + AppConfig.baseUrl;
                AppConfig.urlListUrl = AppConfig.baseUrl + "/" + AppConfig.urlListUrl;
                AppConfig.urlWriteToFile = AppConfig.baseUrl + "/" + AppConfig.urlWriteToFile;

                //Fetching app information
                JSONObject appInfo = appData.getJSONObject("app_info");
                AppUpdateInfo.underAppVersion = appInfo.getString("under_app_version");
                try {
                    // A bad number keeps the earlier aliveTime; isAppUpdateNeeded is read below
                    // all the same, and a missing one keeps its earlier value.
                    AppUpdateInfo.aliveTime = Long.valueOf(appInfo.getString("alive_time"));
                } catch (NumberFormatException nex) {
                    Logger.log(nex.getMessage());
                } catch (Exception ex) {
                    Logger.log(ex.getMessage());
                }
                AppUpdateInfo.isAppUpdateNeeded = appInfo.optString("is_app_update_needed", AppUpdateInfo.isAppUpdateNeeded);
                AppUpdateInfo.appUpdateMessage = appInfo.getString("app_update_msg");
                //Fetching instruction page field
                JSONArray instructionPageJson = appData.getJSONArray("app_instruction_page");
                ArrayList<String> instructionPage = new ArrayList<>();

                for (int x = 0; x < instructionPageJson.length(); x++) {
                    instructionPage.add(instructionPageJson.get(x).toString());
                }
                //Clean the previous page array.
                AppConfig.instructionPages.clear();
                //Populate the page array with new pages.
                AppConfig.instructionPages.addAll(instructionPage);

                //Fetching api urls field
                JSONObject apiObj = appData.getJSONObject("api_url_list");
                Map<String, String> apiUrlHM = new HashMap<>();
                Iterator<String> keys = apiObj.keys();
                //Looping through all the keys of the api object
                while(keys.hasNext() ){
                    String key = keys.next();
                    Object value = apiObj.get(key);
                    //Map each api key to its full url under the base url
                    apiUrlHM.put(key, AppConfig.baseUrl + "/" + value.toString());
                }

                //Populating master apiUrl list with our map
                AppConfig.apiUrlList.putAll(apiUrlHM);

                //Fetching admob info
                JSONObject admobInfo = appData.getJSONObject("app_admob_info");
                try {
                    // A value that is not a number keeps the earlier interstitialTime.
                    AdmobSettings.interstitialTime = Long.valueOf(admobInfo.getString("interstitial_time"));
                } catch (NumberFormatException nex) {
                    Logger.log(nex.getMessage());
                } catch (Exception ex) {
                    Logger.log(ex.getMessage());
                }

                //Fetching interstitial info
                JSONObject interstitialProperty = admobInfo.getJSONObject("interstitial_property");
                // Interstitial and banner share one map, told apart by the inter_ and banner_
                // prefixes.
                AdmobSettings.adProperties.put("inter_id", interstitialProperty.getString("ad_id"));
                AdmobSettings.adProperties.put("inter_status", interstitialProperty.getString("ad_status"));

                //Fetching banner info
                JSONObject bannerProperty = admobInfo.getJSONObject("banner_property");
                AdmobSettings.adProperties.put("banner_id", bannerProperty.getString("ad_id"));
                AdmobSettings.adProperties.put("banner_status", bannerProperty.getString("ad_status"));

                //Fetching drawer control data
                JSONObject drawerControl = appData.getJSONObject("app_ctrl_drawer");
                // getInt accepts a number or a numeric string; anything else throws and ends the
                // parse with the earlier steps already applied.
                AppConfig.drawerControl.put("dashboard", drawerControl.getInt("dashboard"));
                AppConfig.drawerControl.put("ip_tv", drawerControl.getInt("ip_tv"));
                AppConfig.drawerControl.put("youtube_tv", drawerControl.getInt("youtube_tv"));
                AppConfig.drawerControl.put("youtube_movie", drawerControl.getInt("youtube_movie"));

                Logger.log(">>>>>>>>>>>>>>>>>>JSON_DATA:- " + admobInfo);
                Logger.log(">>>>>>>>>>>>>>>>>>MAP:- " + new JSONObject(AdmobSettings.adProperties));

            } catch (JSONException e) {
                e.printStackTrace();
            }

            parsed = true;
            AppConfig.isConfigLoaded = true;
        }

    }

    /**
     * Tries an object first, then an array; "[1,2]" returns true and "<html>" returns false.
     */
    public boolean isValidJson(String json)
    {
        try
        {
            new JSONObject(json);
        }
        catch(JSONException ex)
        {
            try
            {
                new JSONArray(json);
            }
            catch(JSONException ex1)
            {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        initIntent = new Intent("ServiceGetInitURL");

        // Each intent appends configUrl again, so a second start leaves two entries for urlIndex
        // to cycle through.
        urlList.add(configUrl);

        // Runs on the IntentService worker; sleep(0) returns at once, so while offline the loop
        // re-checks the network without a pause.
        while (isRunning) {
            if (!networkChecker.isConnected(context)) {
                SystemClock.sleep(0);
            } else {
                if (!requestSent) {
                    // requestStartUrl sets requestSent before it returns, so the next pass takes
                    // the else branch instead of sending twice.
                    String url = urlList.get(urlIndex);

                    requestStartUrl(url);
                } else {
                    // Exits only when the config has loaded; a failed request is sent again.
                    if (AppConfig.isConfigLoaded && (requestSent)) {
                        // stopSelf then break returns from onHandleIntent; requests Volley still
                        // has queued stay on its queue.
                        stopSelf();
                        break;
                    }
                }
            }
        }
    }
}
