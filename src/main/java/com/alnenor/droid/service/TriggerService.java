/*
 * Always answers null, so every caller must cope with having no location.
 */
package com.alnenor.droid.service;

import android.location.Location;

public final class TriggerService {

    private TriggerService() {
    }

    /** The last location that the app has; nothing in these screens records one. */
    public static Location getLastKnownLocation() {
        return null;
    }
}
