/*
 * Stand-in for the ad SDK's request. No ad network is reachable here: a load ends as an offline
 * load does, the listener (when one is set) hearing onAdFailedToLoad(ERROR_CODE_NO_FILL).
 */
package com.google.android.gms.ads;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.mediation.admob.AdMobExtras;

import java.util.function.Supplier;

public final class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    /**
     * Tells the ad's listener of the failed load on the main thread, as the SDK's callbacks come;
     * the listener is read then, so one removed before that hears nothing.
     */
    static void failLater(final Supplier<AdListener> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AdListener current = listener.get();
                if (current != null) {
                    current.onAdFailedToLoad(ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public static final class Builder {
        /**
         * The location is dropped here, unlike the SDK's builder, which sends it with the request.
         */
        public Builder setLocation(Location location) {
            return this;
        }

        /**
         * The extras are dropped too.
         */
        public Builder addNetworkExtras(AdMobExtras extras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
