package com.rz.livetv.config;

import java.util.HashMap;
import java.util.Map;

/**
 * The app_admob_info part of the start config: ad ids and states, and the interstitial interval.
 */
public class AdmobSettings {
    public static long interstitialTime = 300000;
    /**
     * Keys such as banner_status, inter_status and inter_id; a status of "1" turns that ad on.
     */
    public static Map<String, String> adProperties = new HashMap<String, String>();
}
