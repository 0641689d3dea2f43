/*
 * Serializable channel record with string fields, a genre map and four channel lists. The same
 * class serves as a single channel and as a holder whose lists carry a whole channel list through
 * an intent extra. Every field has a plain getter and setter that store or return the reference as
 * is, and getCategory derives a display string from the genres.
 */
package com.rz.livetv.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * One channel of the server's list; the holder that is broadcast carries the four lists.
 */
public class Channel implements Serializable {
    /**
     * String fields start as empty strings, so getters give "" rather than null unless a setter
     * was handed null.
     */
    private String channelId = "";
    private String channelName = "";
    private String channelLang = "";
    private String channelDesc = "";
    /**
     * Typed as HashMap rather than Map so the field is serializable along with the object; its
     * values are the display names that getCategory joins.
     */
    private HashMap<String, String> genres = new HashMap<String, String>();
    private String channelType = "";
    private String streamUrl = "";
    private String logo = "";
    private String viewers = "";
    private String aliveUser = "";

    /**
     * Each list starts empty rather than null, so a holder whose setter was never called reports
     * zero channels; ArrayList keeps the holder serializable.
     */
    private ArrayList<Channel> iptvChannels = new ArrayList<Channel>();
    private ArrayList<Channel> youtubeChannels = new ArrayList<Channel>();
    private ArrayList<Channel> restrictedChannels = new ArrayList<Channel>();
    private ArrayList<Channel> allChannels = new ArrayList<Channel>();

    /**
     * The genres' display names, for example "News, Sports".
     */
    public String getCategory() {
        // With two or more genres the order is the HashMap's iteration order, not insertion order;
        // no genres gives an empty string, and a map set to null through setGenres makes this
        // throw.
        return TextUtils.join(", ", genres.values());
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getChannelLang() {
        return channelLang;
    }

    public void setChannelLang(String channelLang) {
        this.channelLang = channelLang;
    }

    public String getChannelDesc() {
        return channelDesc;
    }

    public void setChannelDesc(String channelDesc) {
        this.channelDesc = channelDesc;
    }

    /**
     * Returns the stored map itself, so putting into it changes this channel's category.
     */
    public HashMap<String, String> getGenres() {
        return genres;
    }

    public void setGenres(HashMap<String, String> genres) {
        this.genres = genres;
    }

    public String getChannelType() {
        return channelType;
    }

    public void setChannelType(String channelType) {
        this.channelType = channelType;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getViewers() {
        return viewers;
    }

    public void setViewers(String viewers) {
        this.viewers = viewers;
    }

    public String getAliveUser() {
        return aliveUser;
    }

    public void setAliveUser(String aliveUser) {
        this.aliveUser = aliveUser;
    }

    public ArrayList<Channel> getIptvChannels() {
        return iptvChannels;
    }

    public void setIptvChannels(ArrayList<Channel> iptvChannels) {
        this.iptvChannels = iptvChannels;
    }

    public ArrayList<Channel> getYoutubeChannels() {
        return youtubeChannels;
    }

    public void setYoutubeChannels(ArrayList<Channel> youtubeChannels) {
        this.youtubeChannels = youtubeChannels;
    }

    public ArrayList<Channel> getRestrictedChannels() {
        return restrictedChannels;
    }

    public void setRestrictedChannels(ArrayList<Channel> restrictedChannels) {
        this.restrictedChannels = restrictedChannels;
    }

    public ArrayList<Channel> getAllChannels() {
        return allChannels;
    }

    public void setAllChannels(ArrayList<Channel> allChannels) {
        this.allChannels = allChannels;
    }
}
