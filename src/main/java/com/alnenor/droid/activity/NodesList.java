/*
 * Loads an interstitial ad from the Google Mobile Ads SDK for a screen. It is gated first by
 * BarzSettings and then by a non-empty ad-unit key. Loading is asynchronous: the method returns at
 * once, and the listener shows the ad when it arrives.
 */
package com.alnenor.droid.activity;

import android.app.Activity;

import com.alnenor.droid.data.BarzSettings;
import com.alnenor.droid.data.DataUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public final class NodesList {

    private NodesList() {
    }

    /**
     * When settings allow ads and interstitials and the key is not empty, loads an interstitial
     * for that key that shows as soon as it loads, and returns it so that the caller can detach
     * its listener; else returns null.
     */
    public static InterstitialAd setupAdsInterstitial(Activity activity, String key) {
        if (!BarzSettings.INSTANCE.shouldShowAds() || !BarzSettings.INSTANCE.shouldShowInterstitialAds()
                || DataUtils.isEmpty(key)) {
            return null;
        }
        final InterstitialAd ad = new InterstitialAd(activity);
        ad.setAdUnitId(key);
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                ad.show();
            }
        });
        // A plain request with no extras. A load that fails never reaches onAdLoaded, so nothing
        // is shown.
        ad.loadAd(new AdRequest.Builder().build());
        return ad;
    }
}
