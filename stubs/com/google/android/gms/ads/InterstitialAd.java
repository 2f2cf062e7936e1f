/*
 * Stand-in for the ad SDK's interstitial: a load fails as an offline load does (see AdRequest), so
 * it never loads, and show() has nothing to show.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    private AdListener mListener;

    public InterstitialAd(Context context) {
    }

    /**
     * Ignored here; the SDK's interstitial needs this id before loading.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        mListener = listener;
    }

    public AdListener getAdListener() {
        return mListener;
    }

    public void loadAd(AdRequest request) {
        AdRequest.failLater(() -> mListener);
    }

    public void show() {
    }
}
