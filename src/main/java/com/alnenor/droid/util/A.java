/*
 * Static helpers for the screens: view lookup and click wiring, URL handling that opens either
 * InappBrowser or another app, and reading files from the APK's assets. The asset readers turn
 * failures into false or null instead of throwing.
 */
package com.alnenor.droid.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.alnenor.droid.data.PageInfo;
import com.alnenor.droid.feedreader.InappBrowser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Small helpers that the screens share.
 */
public final class A {

    private A() {
    }

    public static View fromId(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /**
     * Sets the same listener on every view given. An empty list does nothing, and a null view
     * throws.
     */
    public static void setOnClickListeners(View.OnClickListener listener, View... views) {
        for (View view : views) {
            view.setOnClickListener(listener);
        }
    }

    /** Puts http:// before a URL that names no scheme. */
    public static String httpizeUrl(String url) {
        // Any "://" counts, even one inside a query string, and such a URL is left as it is; a
        // null url throws.
        if (url.contains("://")) {
            return url;
        }
        return "http://" + url;
    }

    /** Opens the link outside the app. */
    public static void viewURL(Context context, String url, boolean showNavigationDrawer) {
        viewURL(context, url, false, showNavigationDrawer);
    }

    /**
     * Opens the link in InappBrowser, with the navigation drawer as showNavigationDrawer says,
     * when inApp is set; else outside the app, with an ACTION_VIEW intent.
     */
    public static void viewURL(Context context, String url, boolean inApp, boolean showNavigationDrawer) {
        if (inApp) {
            // The fresh PageInfo carries no ad keys, only the drawer flag.
            PageInfo page = new PageInfo(null, context, null);
            page.setShowNavigationDrawer(showNavigationDrawer);
            InappBrowser.showUrl(context, url, page, false);
        } else {
            // No new-task flag is added, so context should be an Activity. When no app handles the
            // URI, startActivity throws.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    public static boolean assetExistsInRoot(Context context, String name) {
        try {
            // Lists only the top level of the assets, so a name inside a subfolder is not found; a
            // listing failure reads as absent.
            return Arrays.asList(context.getAssets().list("")).contains(name);
        } catch (IOException e) {
            return false;
        }
    }

    /** The asset's text, read as UTF-8; null when it can't be read. */
    public static String readAssetText(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies in 4 KB chunks until read returns -1 at the end of the stream, holding the
            // whole asset in memory.
            for (int read; (read = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, read);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            L.p("Could not read asset " + name + ": " + e);
            return null;
        }
    }
}
