/*
 * Runs on its own thread, so it must be started with start() rather than run(); the network reads
 * then stay off the caller's thread. Results travel back only through the HandlerMessenger, whose
 * handler receives one HandlerResult holding the item list. Items keep the order in which they
 * were read, and no sorting happens here.
 */
package com.alnenor.droid.feedreader;

import com.alnenor.droid.data.HandlerMessenger;
import com.alnenor.droid.util.L;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the feeds in turn and sends their items, in feed order, as message 100; a feed that
 * can't be read is logged and skipped, and the list is empty when none could be read.
 */
public class FeedFetcher extends Thread {
    public static final int MESSAGE_ITEMS = 100;

    private final List<String> mUrls;
    private final HandlerMessenger mMessenger;

    /** feedContent says how a tap shows an item; fetching is the same for every mode. */
    public FeedFetcher(List<String> urls, String feedContent, HandlerMessenger messenger) {
        mUrls = urls;
        mMessenger = messenger;
    }

    @Override
    public void run() {
        List<SimpleRss.Channel.RssItem> items = new ArrayList<>();
        for (String url : mUrls) {
            // try-with-resources closes each stream whether parsing succeeds or fails.
            try (InputStream in = new URL(url).openStream()) {
                // A feed that fails partway, for example with malformed XML, adds none of its
                // items, because addAll runs only after parse returns.
                items.addAll(SimpleRss.parse(in).getItems());
            } catch (Exception e) {
                L.p("Could not read feed " + url + ": " + e);
            }
        }
        // Sent once, after every feed has been tried, even when the list is empty, so a receiver
        // can count on exactly one message per run.
        mMessenger.send(MESSAGE_ITEMS, items);
    }
}
