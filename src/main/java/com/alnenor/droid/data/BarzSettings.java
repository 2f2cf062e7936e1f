/*
 * A single enum constant gives one shared instance. NodesList.setupAdsInterstitial asks
 * shouldShowAds and shouldShowInterstitialAds before loading anything.
 */
package com.alnenor.droid.data;

/**
 * The app's ad settings: ads, banners and interstitials on; location-aware ads off.
 */
public enum BarzSettings {
    INSTANCE;

    public boolean shouldShowAds() {
        return true;
    }

    public boolean shouldShowBannerAds() {
        return true;
    }

    public boolean shouldShowInterstitialAds() {
        return true;
    }

    public boolean supportsLocationAwareAds() {
        return false;
    }
}
