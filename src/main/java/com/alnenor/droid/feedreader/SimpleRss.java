/*
 * Walks the XML once with a pull parser. It gathers each item element's known child tags into an
 * RssItem and adds that item to the Channel when its end tag arrives. Tags outside an item, such
 * as the channel's own title, are passed over. pubDate text becomes a Date through parseDate, and
 * text that can't be read leaves the date null rather than failing the feed.
 */
package com.alnenor.droid.feedreader;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Reads the items of an RSS 2.0 feed.
 */
public class SimpleRss {
    /** RFC 822 dates, with and without the day of the week. */
    private static final String[] DATE_PATTERNS = {"EEE, d MMM yyyy HH:mm:ss Z", "d MMM yyyy HH:mm:ss Z"};

    public static Channel parse(InputStream in) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        // A null encoding lets the parser take the encoding from the XML declaration or from the
        // stream itself.
        parser.setInput(in, null);
        Channel channel = new Channel();
        Channel.RssItem item = null;
        // A single loop over the events. nextText in RssItem.read moves the parser to the child's
        // end tag, so the loop's next() carries on after it.
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if ("item".equals(name)) {
                    // A second item start before the first item ends throws the unfinished item
                    // away.
                    item = new Channel.RssItem();
                } else if (item != null) {
                    item.read(name, parser);
                }
            } else if (event == XmlPullParser.END_TAG && "item".equals(parser.getName()) && item != null) {
                // Reached on a closing item tag while an item is open; a stray closing tag is
                // ignored.
                channel.items.add(item);
                item = null;
            }
        }
        return channel;
    }

    /** The date, or null when there is none or it can't be read. */
    static Date parseDate(String text) {
        // The patterns are tried in order. A pubDate with a weekday matches the first; one without
        // fails the first and matches the second. Empty text fails both and gives null.
        for (String pattern : DATE_PATTERNS) {
            try {
                // Locale.US lets English day and month names parse on any device, and a fresh
                // format per call shares no instance between threads. parse needs only a leading
                // match, so trailing text is ignored.
                return new SimpleDateFormat(pattern, Locale.US).parse(text);
            } catch (ParseException e) {
                // try the next form
            }
        }
        return null;
    }

    public static class Channel {
        /**
         * getItems returns this live list, not a copy.
         */
        private final List<RssItem> items = new ArrayList<>();

        public List<RssItem> getItems() {
            return items;
        }

        public static class RssItem implements SimpleFeedItem {
            private String title;
            private String link;
            private String description;
            private Date date;
            private String eventLink;

            /**
             * Tags other than these five are skipped, and a repeated tag overwrites the earlier
             * value. nextText throws when the tag holds child elements, which ends parse and so
             * loses the whole feed.
             */
            private void read(String name, XmlPullParser parser) throws XmlPullParserException, IOException {
                if ("title".equals(name)) {
                    // Trimming strips the whitespace around pretty-printed text; an empty element
                    // gives an empty title, not null.
                    title = parser.nextText().trim();
                } else if ("link".equals(name)) {
                    link = parser.nextText().trim();
                } else if ("description".equals(name)) {
                    description = parser.nextText().trim();
                } else if ("pubDate".equals(name)) {
                    date = parseDate(parser.nextText().trim());
                } else if ("eventlink".equals(name)) {
                    eventLink = parser.nextText().trim();
                }
            }

            public String getTitle() {
                return title;
            }

            @Override
            public String getLink() {
                return link;
            }

            @Override
            public String getDescription() {
                return description;
            }

            public Date getDate() {
                return date;
            }

            @Override
            public String getEventLink() {
                return eventLink;
            }

            @Override
            public String toString() {
                // A field that was never read shows as null here.
                return title + " <" + link + ">";
            }
        }
    }
}
