/*
 * A mutable holder whose keys start as null and whose drawer flag starts false until set; the
 * constructor stores none of its arguments. A.viewURL builds one with only the drawer flag set.
 */
package com.alnenor.droid.data;

import android.content.Context;

/**
 * What a screen hands on to the screens it opens: the ad keys and whether they show the
 * navigation drawer.
 */
public class PageInfo {
    private String bannerKey;
    private String interstitialKey;
    private boolean showNavigationDrawer;

    /** The screens here give neither a title nor a URL of the page. */
    public PageInfo(String title, Context context, String url) {
    }

    public String getBannerKey() {
        return bannerKey;
    }

    public void setBannerKey(String bannerKey) {
        this.bannerKey = bannerKey;
    }

    public String getInterstitialKey() {
        return interstitialKey;
    }

    public void setInterstitialKey(String interstitialKey) {
        this.interstitialKey = interstitialKey;
    }

    public boolean getShowNavigationDrawer() {
        return showNavigationDrawer;
    }

    public void setShowNavigationDrawer(boolean showNavigationDrawer) {
        this.showNavigationDrawer = showNavigationDrawer;
    }

    /** What FeedReader.start opens the feed screen with. */
    public static class ScreenStartup {
        /**
         * Public fields with no checks. Screens and the tests set only rssUrl, which may be a feed
         * URL or an array name, and leave the rest null and false.
         */
        public String rssUrl;
        public String adKey;
        public String feedContent;
        public String interstitialKey;
        public boolean showNavigationDrawer;
    }
}
