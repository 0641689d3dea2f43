/*
 * Process-wide store for the start config: all fields are static, so a value written anywhere is
 * read everywhere, and instances hold no state of their own.
 */
package com.rz.livetv.config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The start config that ServiceReadStartURL fills; the fields are static, so every instance
 * reads the same values.
 */
public class AppConfig implements Serializable {
    /**
     * Volatile so a flag written on one thread is seen by reads on another without locking.
     */
    public static volatile boolean isStarted = false;
    public static volatile boolean isConfigLoaded = false;

    public static String rootUrl = "";
    public static String baseUrl = "";
    public static String urlListUrl = "";
    public static String urlWriteToFile = "";

    public static List<String> instructionPages = new ArrayList<String>();
    /**
     * API addresses looked up by name, such as viewer_counter.
     */
    public static Map<String, String> apiUrlList = new HashMap<String, String>();
    public static Map<String, Integer> drawerControl = new HashMap<String, Integer>();

    public static String selectedChannelId = "";
    public static String dataValue = "";
}
