package com.rz.livetv.config;

import java.io.Serializable;

/**
 * The app_info part of the start config: which versions must or may update, and the message.
 */
public class AppUpdateInfo implements Serializable {
    /**
     * Installs below this version get the update dialog, compared as numbers, so 1.10 counts above
     * 1.9.
     */
    public static String underAppVersion = "";
    public static long aliveTime = 0;
    public static String isAppUpdateNeeded = "";
    public static String appUpdateMessage = "";
}
