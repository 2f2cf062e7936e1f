/* Stand-in for the ad SDK's listener: what a banner or an interstitial tells of its load. */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
