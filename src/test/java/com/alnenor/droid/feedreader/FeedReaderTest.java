/*
 * Runs the real feed screen against a JDK HttpServer on the loopback, started once for the class,
 * so fetches take the normal network path. feedFor builds small RSS documents by path to drive
 * each case: date order, title order, unreadable and empty feeds, refresh, and the three kinds of
 * tap. Each test opens the screen through Screens.openFeed, which waits for the fetch, and then
 * reads the list adapter.
 */
package com.alnenor.droid.feedreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;

import com.alnenor.droid.R;
import com.alnenor.droid.Screens;
import com.alnenor.droid.data.PageInfo;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The feed screen, opened through FeedReader.start, on feeds served on the loopback. */
@RunWith(RobolectricTestRunner.class)
public class FeedReaderTest {
    /** The port that R.array.feeds names; the server also serves the README's sample feeds. */
    private static final String BASE = "http://127.0.0.1:8765/";
    /**
     * Paths in arrival order. The server's threads add to it while the test thread reads, hence a
     * concurrent list. It is static and shared, so a test that checks it clears it first.
     */
    private static final List<String> REQUESTS = new CopyOnWriteArrayList<>();
    private static HttpServer server;

    @BeforeClass
    public static void serve() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            REQUESTS.add(path);
            byte[] body = feedFor(path);
            // A 404 with length -1 sends no body, which makes the fetch of an unknown path fail
            // and be skipped.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (body != null) {
                    out.write(body);
                }
            }
        });
        server.start();
    }

    @AfterClass
    public static void stop() {
        server.stop(0);
    }

    private static byte[] feedFor(String path) throws java.io.IOException {
        String items;
        switch (path) {
            case "/feed1.xml":
            case "/feed2.xml":
                // Read from the samples folder, relative to the working directory.
                return Files.readAllBytes(Paths.get("samples" + path));
            case "/dated.xml":
                // Served out of date order, with an undated item in the middle. February uses the
                // form without a weekday and with a numeric zone, so it exercises parseDate's
                // second pattern.
                items = item("March", "<link>http://x/3</link><pubDate>Tue, 03 Mar 2026 10:00:00 GMT</pubDate>")
                        + item("Undated", "<link>http://x/0</link>")
                        + item("January", "<link>http://x/1</link><pubDate>Thu, 01 Jan 2026 10:00:00 GMT</pubDate>")
                        + item("February", "<link>http://x/2</link><pubDate>02 Feb 2026 10:00:00 +0000</pubDate>");
                break;
            case "/undated.xml":
                // Two empty titles, which trim to empty strings, mixed in with unsorted ones.
                items = item("B", "") + item("", "") + item("A", "") + item("", "");
                break;
            case "/taps.xml":
                // One item per tap route. Linked also has a description, which its link is
                // expected to win over. Described's markup is escaped, so the parser hands back
                // real tags.
                items = item("Linked", "<link>http://example.com/linked</link><description>ignored</description>")
                        + item("Described", "<description>&lt;p&gt;Only words&lt;/p&gt;</description>")
                        + item("Event", "<eventlink>http://example.com/event</eventlink>");
                break;
            case "/empty.xml":
                items = "";
                break;
            default:
                return null;
        }
        // Every case shares the same RSS wrapper with a channel title, which parse passes over
        // because it lies outside any item.
        return ("<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>T</title>" + items + "</channel></rss>")
                .getBytes(StandardCharsets.UTF_8);
    }

    private static String item(String title, String rest) {
        return "<item><title>" + title + "</title>" + rest + "</item>";
    }

    private static FeedReader open(String rssUrl) {
        PageInfo.ScreenStartup startup = new PageInfo.ScreenStartup();
        startup.rssUrl = rssUrl;
        return Screens.openFeed(startup);
    }

    private static List<String> titles(FeedReader reader) {
        ListAdapter adapter = reader.getListAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(((SimpleRss.Channel.RssItem) adapter.getItem(i)).getTitle());
        }
        return titles;
    }

    @Test
    public void datedFeedIsListedEarliestFirstWithUndatedItemsLast() {
        FeedReader reader = open(BASE + "dated.xml");
        assertEquals(List.of("January", "February", "March", "Undated"), titles(reader));
        assertTrue(reader.findViewById(R.id.refresh).isEnabled());
    }

    @Test
    public void feedsArrayMergesItsFeeds() {
        // An array name, not a URL: the screen is expected to fetch every feed it lists and merge
        // their items.
        FeedReader reader = open("Feeds");
        assertEquals(List.of("Spring concert", "River clean-up", "Library reopens", "Harvest fair"), titles(reader));
    }

    @Test
    public void undatedFeedIsSortedByTitleWithEmptyTitlesLast() {
        assertEquals(List.of("A", "B", "", ""), titles(open(BASE + "undated.xml")));
    }

    @Test
    public void feedThatCannotBeReadIsSkipped() {
        FeedReader reader = open(BASE + "missing.xml");
        // missing.xml gets a 404, and FeedFetcher logs it and sends an empty list. The test then
        // expects no adapter and a visible empty view.
        assertNull(reader.getListAdapter());
        assertEquals(View.VISIBLE, reader.findViewById(android.R.id.empty).getVisibility());
    }

    @Test
    public void emptyUrlAndUnknownArrayCloseTheScreen() {
        assertTrue(open("").isFinishing());
        assertTrue(open("nosuchfeeds").isFinishing());
        // Neither fetches: no busy dialog was shown.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void emptyFeedShowsEmptyViewAndRefreshFetchesAgain() {
        // Clears requests left by earlier tests, so the check below sees only this test's
        // requests.
        REQUESTS.clear();
        FeedReader reader = open(BASE + "empty.xml");
        assertEquals(View.VISIBLE, reader.findViewById(android.R.id.empty).getVisibility());

        View refresh = reader.findViewById(R.id.refresh);
        refresh.performClick();
        // Refresh stays disabled while its fetch runs, until awaitFetch lets the fetch finish.
        assertTrue(!refresh.isEnabled());
        Screens.awaitFetch(reader);
        assertTrue(refresh.isEnabled());
        // Two fetches of the same path: one on open and one on refresh.
        assertEquals(List.of("/empty.xml", "/empty.xml"), REQUESTS);
    }

    @Test
    public void tapOpensLinkOutsideOrDescriptionInBrowserOrEventLink() {
        FeedReader reader = open(BASE + "taps.xml");
        // The items are undated, so they are sorted by title; positions 0, 1 and 2 are Described,
        // Event and Linked.
        assertEquals(List.of("Described", "Event", "Linked"), titles(reader));

        // Position 2 is Linked: its link opens outside the app even though it also has a
        // description.
        shadowOf(reader.getListView()).performItemClick(2);
        Intent linked = shadowOf(reader).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, linked.getAction());
        assertEquals("http://example.com/linked", linked.getDataString());

        shadowOf(reader.getListView()).performItemClick(1);
        assertEquals("http://example.com/event", shadowOf(reader).getNextStartedActivity().getDataString());

        // Described has only a description, which opens in InappBrowser with its entities already
        // turned into markup by the parser.
        shadowOf(reader.getListView()).performItemClick(0);
        InappBrowser browser = Screens.openStarted(InappBrowser.class);
        ShadowWebView webView = shadowOf(browser.mWebView);
        assertEquals("<p>Only words</p>", webView.getLastLoadDataWithBaseURL().data);
    }
}
