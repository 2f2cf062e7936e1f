/*
 * Implemented by SimpleRss.Channel.RssItem; any getter may return null when the feed left out that
 * tag.
 */
package com.alnenor.droid.feedreader;

/**
 * What a tap on a feed row reads.
 */
public interface SimpleFeedItem {
    String getDescription();

    String getLink();

    String getEventLink();
}
