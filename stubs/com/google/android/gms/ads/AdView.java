/*
 * Stand-in for the ad SDK's banner view: no ad network is reachable here, so every load ends as an
 * offline load does, with onAdFailedToLoad(ERROR_CODE_NO_FILL) on the main thread. Nothing is shown.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    private AdListener mListener;

    public AdView(Context context) {
        super(context);
    }

    /**
     * Size and unit id are ignored here; the SDK's view keeps both and needs them set before
     * loadAd.
     */
    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        mListener = listener;
    }

    public void loadAd(AdRequest request) {
        AdRequest.failLater(() -> mListener);
    }

    /** Nothing loads in the background here, so pausing and resuming have nothing to hold. */
    public void pause() {
    }

    public void resume() {
    }

    /** A load still under way tells no one once the view is destroyed. */
    public void destroy() {
        mListener = null;
    }
}
