/*
 * Binds feed items to the platform's two-line list row: text1 gets the title and text2 the date in
 * the device's short date format. ArrayAdapter holds the list it was given, and getView only
 * formats a row.
 */
package com.alnenor.droid.feedreader;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

/**
 * One row an item: its title, and its date when it has one.
 */
public class FeedAdapter extends ArrayAdapter<SimpleRss.Channel.RssItem> {

    public FeedAdapter(Context context, List<SimpleRss.Channel.RssItem> items) {
        super(context, android.R.layout.simple_list_item_2, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // Reuses a recycled row when the list offers one. Inflating with attachToRoot false leaves
        // adding the row to the list view.
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        SimpleRss.Channel.RssItem item = getItem(position);
        // An undated item still sets text2, to an empty string, so a recycled row never keeps an
        // older item's date.
        Date date = item.getDate();
        ((TextView) row.findViewById(android.R.id.text1)).setText(item.getTitle());
        ((TextView) row.findViewById(android.R.id.text2)).setText(
                date == null ? "" : DateFormat.getDateFormat(getContext()).format(date));
        return row;
    }
}
