/*
 * A command-line runner for the app's two screens under Robolectric, plus the helpers that
 * FeedReaderTest shares. main hands its arguments to Host through a system property and runs Host
 * with JUnitCore. Host opens the feed screen or InappBrowser from a plain caller activity and
 * prints what shows. Opening always goes through start, then openStarted, then awaitFetch for a
 * feed, because the started intent must be replayed and the background fetch finished before the
 * screen is read.
 */
package com.alnenor.droid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.alnenor.droid.data.PageInfo;
import com.alnenor.droid.feedreader.FeedReader;
import com.alnenor.droid.feedreader.InappBrowser;
import com.alnenor.droid.feedreader.SimpleRss;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/**
 * The start: does the host's part of opening the two screens, as Android would, here under
 * Robolectric, and prints what they show. It is not a test: surefire does not run it, and it
 * asserts nothing. The tests open the screens through the same methods.
 */
public class Screens {
    private static final String ARGS = "screens.args";
    private static final String USAGE = "usage: feed URL|ARRAY_NAME [ROW] | url ADDRESS | html HTML [BASE_URL]";
    /**
     * The upper bound on how long awaitFetch waits for the busy dialog to close.
     */
    private static final long FETCH_WAIT_MS = 20000;

    public static void main(String[] args) {
        // Every command needs at least a second word; with fewer, usage is printed and the exit
        // code is 2.
        if (args.length < 2) {
            System.out.println(USAGE);
            System.exit(2);
        }
        // JUnitCore.run takes no arguments, so they travel as one newline-joined property and are
        // split back in Host.run. An argument that holds a newline splits into two.
        System.setProperty(ARGS, String.join("\n", args));
        Result result = new JUnitCore().run(Host.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Exits 0 when Host passed and 1 when it threw; an unknown command prints usage and still
        // exits 0.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Runs the screens inside Robolectric's Android. */
    @RunWith(RobolectricTestRunner.class)
    public static class Host {
        @Test
        public void run() {
            String[] args = System.getProperty(ARGS).split("\n");
            if (args[0].equals("feed")) {
                PageInfo.ScreenStartup startup = new PageInfo.ScreenStartup();
                startup.rssUrl = args[1];
                FeedReader reader = openFeed(startup);
                System.out.println(describe(reader));
                // ROW counts from 1 while the list counts from 0, so row 1 clicks position 0. A
                // screen that has already closed skips the tap.
                if (args.length > 2 && !reader.isFinishing()) {
                    int row = Integer.parseInt(args[2]);
                    System.out.println("Tapped row " + row + ".");
                    shadowOf(reader.getListView()).performItemClick(row - 1);
                    System.out.println(describeStart());
                }
            } else if (args[0].equals("url")) {
                InappBrowser.showUrl(caller(), args[1], null, false);
                System.out.println(describeStart());
            } else if (args[0].equals("html")) {
                // args[1] is the HTML, and the optional args[2] is its base URL.
                InappBrowser.showHtml(caller(), args.length > 2 ? args[2] : null, args[1], null);
                System.out.println(describeStart());
            } else {
                System.out.println(USAGE);
            }
        }
    }

    public static Application application() {
        return RuntimeEnvironment.getApplication();
    }

    /** A screen of the app's that opens these, as the app's other screens do. */
    public static Activity caller() {
        // Each call builds a new, fully set-up plain Activity, so each start comes from its own
        // caller.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Starts the activity that the app asked for last, as Android would, and takes it to resumed. */
    public static <T extends Activity> T openStarted(Class<T> activityClass) {
        // getNextStartedActivity takes the intent off the queue, so each started activity is
        // opened only once.
        Intent intent = shadowOf(application()).getNextStartedActivity();
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    /** Opens the feed screen through FeedReader.start and lets its fetch finish. */
    public static FeedReader openFeed(PageInfo.ScreenStartup startup) {
        FeedReader.start(caller(), startup);
        FeedReader reader = openStarted(FeedReader.class);
        awaitFetch(reader);
        return reader;
    }

    /** Runs the main looper until the busy dialog that a fetch shows is gone. */
    public static void awaitFetch(FeedReader reader) {
        long end = System.currentTimeMillis() + FETCH_WAIT_MS;
        // Taken once at the start; when no dialog was shown, the loop never runs and the method
        // returns at once.
        Dialog busy = ShadowDialog.getLatestDialog();
        while (!reader.isFinishing() && busy != null && busy.isShowing() && System.currentTimeMillis() < end) {
            // Idling the main looper delivers the fetch thread's message to the screen's handler,
            // and the sleep gives that thread time to run. At the deadline the method returns
            // without failing.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    private static String describe(FeedReader reader) {
        if (reader.isFinishing()) {
            return "The feed screen closed.";
        }
        ListAdapter adapter = reader.getListAdapter();
        if (adapter == null || adapter.isEmpty()) {
            return "Empty view: " + ((TextView) reader.findViewById(android.R.id.empty)).getText();
        }
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Numbered from 1 to match ROW; the date prints in Date's default form.
            SimpleRss.Channel.RssItem item = (SimpleRss.Channel.RssItem) adapter.getItem(i);
            rows.append(i + 1).append(". ").append(item.getTitle())
                    .append(item.getDate() == null ? "" : "  (" + item.getDate() + ")").append('\n');
        }
        return rows.toString().trim();
    }

    /** Where the app's last start went: outside the app, or an InappBrowser, opened here. */
    private static String describeStart() {
        // peek leaves the intent queued, so that openStarted can take it afterwards.
        Intent intent = shadowOf(application()).peekNextStartedActivity();
        if (intent == null) {
            return "Nothing was opened.";
        }
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            return "Opened outside the app: " + intent.getData();
        }
        InappBrowser browser = openStarted(InappBrowser.class);
        if (browser.isFinishing()) {
            return "The browser closed.";
        }
        ShadowWebView webView = shadowOf(browser.mWebView);
        String loaded;
        // A loaded URL takes precedence; otherwise the page was given as HTML through
        // loadDataWithBaseURL.
        if (webView.getLastLoadedUrl() != null) {
            loaded = "URL " + webView.getLastLoadedUrl();
        } else {
            ShadowWebView.LoadDataWithBaseURL data = webView.getLastLoadDataWithBaseURL();
            loaded = (data.baseUrl == null ? "HTML " : "HTML against " + data.baseUrl + ": ") + data.data;
        }
        boolean toolbar = browser.findViewById(R.id.sorting_buttons).getVisibility() == View.VISIBLE;
        return "InappBrowser loaded " + loaded + "\nToolbar: " + (toolbar ? "Back, Forward, Open, Reload, Stop" : "hidden");
    }
}
