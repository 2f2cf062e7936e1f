/*
 * Builds the drawer in code and lays it over the activity's content frame, so it works on a screen
 * whose layout holds no drawer. The list panel starts hidden, and the Menu button flips it. A tap
 * on a row hides the panel again before opening that row's URL.
 */
package com.alnenor.droid.data.uibuilders;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.alnenor.droid.R;
import com.alnenor.droid.util.A;

/**
 * The navigation drawer, from framework views: a panel over the left side of the content, listing
 * the app's top-level pages (R.array.navigation_titles and R.array.navigation_urls), opened and
 * closed by a Menu button. A tap opens the page in InappBrowser, the drawer kept on.
 */
public final class NavigationDrawer {
    private static final int PANEL_WIDTH_DP = 240;

    private NavigationDrawer() {
    }

    /** With show false the screen stays as it is. */
    public static void setup(final Activity activity, boolean show) {
        if (!show) {
            return;
        }
        // Titles and URLs are matched by position, so the two arrays must have the same length and
        // order; a title past the last URL would throw when tapped.
        final String[] urls = activity.getResources().getStringArray(R.array.navigation_urls);
        final ListView panel = new ListView(activity);
        panel.setBackgroundColor(Color.LTGRAY);
        panel.setVisibility(View.GONE);
        panel.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1,
                activity.getResources().getStringArray(R.array.navigation_titles)));
        panel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                panel.setVisibility(View.GONE);
                A.viewURL(activity, urls[position], true, true);
            }
        });

        Button toggle = new Button(activity);
        toggle.setText(R.string.navigation_drawer);
        toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between VISIBLE and GONE, so a hidden panel takes no touches meant for
                // the content beneath it.
                panel.setVisibility(panel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });

        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        // Converts dips to pixels: 240 at density 2.0 gives 480 px, and the cast drops any
        // fraction.
        int width = (int) (PANEL_WIDTH_DP * activity.getResources().getDisplayMetrics().density);
        // Added after the screen's layout, so the FrameLayout draws the panel and then the button
        // over it. The panel fills the height on the start edge, and the button sits at the top
        // end.
        content.addView(panel, new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.START));
        content.addView(toggle, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }
}
