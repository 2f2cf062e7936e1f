/*
 * Shows an RSS feed as a tappable list, with optional banner and interstitial ads. start() packs a
 * PageInfo.ScreenStartup into intent extras, and onCreate reads them back, sets up ads and builds
 * the list of feed URLs to fetch. reload() shows a busy dialog and starts a FeedFetcher; the
 * static mHandler later receives a HandlerResult whose caller is this activity and hands the items
 * to handleResult, which sorts them, installs the adapter and hides the dialog. A click on an item
 * opens its link or its description HTML, chosen by a string resource and then by the feed-content
 * mode.
 */
package com.alnenor.droid.feedreader;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alnenor.droid.R;
import com.alnenor.droid.activity.NodesList;
import com.alnenor.droid.app.DialogManager;
import com.alnenor.droid.data.BarzSettings;
import com.alnenor.droid.data.DataUtils;
import com.alnenor.droid.data.HandlerMessenger;
import com.alnenor.droid.data.HandlerResult;
import com.alnenor.droid.data.PageInfo;
import com.alnenor.droid.service.TriggerService;
import com.alnenor.droid.util.A;
import com.alnenor.droid.util.L;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class FeedReader extends ListActivity {

    /**
     * Feed URLs passed to every FeedFetcher: a single entry when the extra parses as a URL,
     * otherwise the entries of the string-array resource it names.
     */
    private List<String> mUrls;
    private static final String DEFAULT_FEED_CONTENT = "preferlink";
    private FeedAdapter mAdapter;
    private String mRssUrl;
    /**
     * Click mode, compared case-insensitively with alwaysdescription, alwayslink and
     * preferdescription; any other value, including null, falls through to the preferlink branch.
     */
    private String mFeedContent;

    private String bannerKey;
    private String interstitialKey;
    private boolean showNavigationDrawer;
    private InterstitialAd interstitialAd;

    private PageInfo pageInfo;

    private AdView bAdView;
    /**
     * Holds the interstitial listener between onPause and onResume while it is detached.
     */
    private AdListener adListener;

    /**
     * The extra keys written here must match the ones onCreate reads, or the activity gets nulls
     * and, for an empty URL, finishes at once.
     */
    public static void start(Context context, final PageInfo.ScreenStartup ss){
        Intent intent = new Intent(context, FeedReader.class);
        intent.putExtra("EXTRA_RSS_URL@com.alnenor.droid.data", ss.rssUrl);
        intent.putExtra("EXTRA_AD_KEY@com.alnenor.droid.data", ss.adKey);
        intent.putExtra("EXTRA_RSS_FEEDCONTENT@com.alnenor.droid.data", ss.feedContent);
        intent.putExtra("EXTRA_INTERSTITIAL_KEY@com.alnenor.droid.data", ss.interstitialKey);
        intent.putExtra("EXTRA_SHOW_NAVIGATION_DRAWER@com.alnenor.droid.data", ss.showNavigationDrawer);
        context.startActivity(intent);
    }

    private void hideDialogs(){
        DialogManager.hideDialogs(this);
    }

    /**
     * Stops at the first item with a non-null date; an empty list gives false.
     */
    private boolean anyRssItemHasDate(List<SimpleRss.Channel.RssItem> rssItems){
        boolean anyRssItemHasDate = false;
        for(SimpleRss.Channel.RssItem item : rssItems){
            if(item.getDate() != null){
                anyRssItemHasDate = true;
                break;
            }
        }
        return anyRssItemHasDate;
    }

    /**
     * Date sorting needs both a dated item and the earliest-first flag; if either is missing, the
     * alphabetical flag is checked next, so both sorts never run together. An empty result shows
     * the empty view and keeps any previous adapter. The refresh button is re-enabled in every
     * case because its click handler disabled it.
     */
    private void handleResult(List<SimpleRss.Channel.RssItem> rssItems){
        if(!rssItems.isEmpty()) {
            boolean anyRssItemHasDate = anyRssItemHasDate(rssItems);
            if(anyRssItemHasDate && getResources().getBoolean(R.bool.rss_sort_earliest_first)){
                Collections.sort(rssItems, new RssDateComparator());
            }
            else
            if(getResources().getBoolean(R.bool.rss_sort_alphabetical)){
                Collections.sort(rssItems, new RssAlphabeticalComparator(false));
            }

            mAdapter = new FeedAdapter(this, rssItems);
            setListAdapter(mAdapter);
        }
        else
            A.fromId(this, android.R.id.empty).setVisibility(View.VISIBLE);
        A.fromId(this, R.id.refresh).setEnabled(true);
    }

    /**
     * Static handler that reaches the activity through result.caller instead of holding it as an
     * outer instance; messages with any other what code are ignored, so the busy dialog is only
     * hidden for MESSAGE_ITEMS.
     */
    private static Handler mHandler = new Handler(){
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            HandlerResult result = (HandlerResult) msg.obj;
            FeedReader act = (FeedReader) result.caller;
            switch (msg.what) {
            case FeedFetcher.MESSAGE_ITEMS:
                // Unchecked cast: relies on the fetcher putting a List of RssItem into the result
                // for this message code.
                act.handleResult((List<SimpleRss.Channel.RssItem>) result.result);
                act.hideDialogs();
                break;
            }
        }
    };
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout._act_rss_reader);

        L.p("");

        mRssUrl = getIntent().getStringExtra("EXTRA_RSS_URL@com.alnenor.droid.data");
        bannerKey = getIntent().getStringExtra("EXTRA_AD_KEY@com.alnenor.droid.data");
        interstitialKey = getIntent().getStringExtra("EXTRA_INTERSTITIAL_KEY@com.alnenor.droid.data");
        mFeedContent = getIntent().getStringExtra("EXTRA_RSS_FEEDCONTENT@com.alnenor.droid.data");
        showNavigationDrawer = getIntent().getBooleanExtra("EXTRA_SHOW_NAVIGATION_DRAWER@com.alnenor.droid.data", false);

        // PageInfo carries the ad keys and drawer flag into InappBrowser when an item is clicked.
        pageInfo = new PageInfo(null, this, null);
        pageInfo.setBannerKey(bannerKey);
        pageInfo.setInterstitialKey(interstitialKey);
        pageInfo.setShowNavigationDrawer(showNavigationDrawer);

        // Without a URL there is nothing to load, so the activity closes before any ad is created.
        if(DataUtils.isEmpty(mRssUrl)) {
            finish();
            return;
        }
        
        setupAds();
        
        // Constructing a URL only tests whether the extra is well formed; a plain name such as
        // "myfeeds" throws and is treated as a resource name instead.
        boolean isLocalRss = false;
        try {
            new URL(mRssUrl);
            isLocalRss = false;
        }
        catch(Exception e){
            isLocalRss = true;
        }

        if(isLocalRss){
            // The name is lowercased and looked up as a string-array in this package;
            // getIdentifier returns 0 when no such resource exists, which leads to finish().
            int arrayId = getResources().getIdentifier(mRssUrl.toLowerCase(), "array", getPackageName());
            L.p("Trying to get resource "+mRssUrl+", gotten: "+arrayId);
            if(arrayId > 0)
                mUrls = Arrays.asList(getResources().getStringArray(arrayId));
            else {
                finish();
                return;
            }
        }
        else
            mUrls = Arrays.asList(new String[] { mRssUrl });

        // The first fetch starts here; the refresh listener below triggers further fetches.
        reload();

        A.fromId(this, R.id.refresh).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Disabling the button stops a second fetch from starting until handleResult
                // re-enables it.
                v.setEnabled(false);
                reload();
            }
        });
    }

      @Override
    protected void onPause() {
        super.onPause();

        // Detaches the interstitial listener so its callbacks stop while the activity is paused;
        // onResume sets it back.
        if(interstitialAd != null) {
            adListener = interstitialAd.getAdListener();
            interstitialAd.setAdListener(null);
        }
        if(bAdView != null)
            bAdView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores only a listener saved by onPause; if the interstitial had none, nothing is set.
        if(interstitialAd != null && adListener != null)
            interstitialAd.setAdListener(adListener);
        if(bAdView != null)
            bAdView.resume();
    }

    @Override
    protected void onDestroy() {
        // The banner is destroyed before the activity's own teardown.
        if(bAdView != null)
            bAdView.destroy();
        super.onDestroy();
    }

    // HELPER FUNCTIONS
    private void setupAds() {
        final LinearLayout adWrapper = findViewById(R.id.adWrapper);
        
        // When ads are off, the wrapper is hidden and interstitialAd and bAdView stay null, so the
        // lifecycle methods skip them.
        if(BarzSettings.INSTANCE.shouldShowAds()) {
        
        // An empty banner key from the intent falls back to the key in the string resources.
        String adUnitId = bannerKey;
            if (DataUtils.isEmpty(adUnitId)) {
                adUnitId = getString(R.string.adwhirlkey);
            }

            if(L.debug) L.p("Banner Key is: " + adUnitId);

            bAdView = new AdView(this);
            bAdView.setAdSize(AdSize.BANNER);
            bAdView.setAdUnitId(adUnitId);

            // Add the AdView to the view hierarchy.
            adWrapper.addView(bAdView);

            bAdView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    L.p("Ad failed to show, hiding adWrapper. Error code: " + errorCode);
                    // Hiding the whole wrapper on a failed load leaves no blank strip where the
                    // banner would be.
                    adWrapper.setVisibility(View.GONE);
                }
            });

            // Create an ad request.
            AdRequest.Builder adBuilder = new AdRequest.Builder();

            // Location is added only when the settings allow it and a last known location exists.
            if(BarzSettings.INSTANCE.supportsLocationAwareAds() && TriggerService.getLastKnownLocation() != null)
                adBuilder = adBuilder.setLocation( TriggerService.getLastKnownLocation() );

            Bundle extrasBundle = new Bundle();
            String coppacompliance = "";

            // The resource value "true" tags the request as child-directed (1) and "false" as not
            // (0); any other value leaves the extras bundle empty, so no tag is sent.
            coppacompliance = bAdView.getResources().getString(R.string.admob_coppa_compliance);
            if(coppacompliance.equals("true"))
            {
                extrasBundle.putInt("tag_for_child_directed_treatment", 1);
            }
            coppacompliance = bAdView.getResources().getString(R.string.admob_coppa_compliance);
            if(coppacompliance.equals("false"))
            {
                extrasBundle.putInt("tag_for_child_directed_treatment", 0);
            }
            adBuilder.addNetworkExtras(new AdMobExtras(extrasBundle));

            // Start loading the ad.
            bAdView.loadAd(adBuilder.build());

            // The interstitial is only prepared on the ads path, using the key from the intent.
            interstitialAd = NodesList.setupAdsInterstitial(this, interstitialKey);
        }
        else{
            adWrapper.setVisibility(View.GONE);
            L.p("Not showing ads. shouldShowAds == false");
        }
    }

    /**
     * Each call shows the busy dialog, which the handler hides once items arrive, and starts a new
     * FeedFetcher on the current URL list and mode.
     */
    private void reload() {
        DialogManager.showSimpleBusyDialog(this, R.string.busy_title, R.string.busy_getting_data);
        (new FeedFetcher(mUrls, mFeedContent, HandlerMessenger.make(this, this, mHandler))).start();
    }

    private String getBaseUrl(String url) {
        if (!DataUtils.isEmpty(url)) {
            try {
                URL uurl = new URL(url);
                url = uurl.getProtocol() + "://" + uurl.getHost();
            } catch (MalformedURLException e) {
            }
        }
        return url;
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // mAdapter stays null until a non-empty result arrives, so clicks before then do nothing.
        if (mAdapter != null) {
            SimpleFeedItem item = mAdapter.getItem(position);

            L.p("Clicked Item: " + item);

            String description = item.getDescription();
            String link = item.getLink();
            String eventLink = item.getEventLink();
            // An item without a link falls back to its event link, if it has one.
            if(DataUtils.isEmpty(link) && DataUtils.isNotEmpty(eventLink)){
                link = eventLink;
            }

            // A non-empty resource overrides mFeedContent. "external" opens the link outside the
            // app; any other value opens it in InappBrowser. Either way, an item with no link
            // shows its description HTML instead.
            String whereToShowRss = getString(R.string.force_rss_to_show_where);
            if(DataUtils.isNotEmpty(whereToShowRss)){
                if(whereToShowRss.equalsIgnoreCase("external")){
                    if (DataUtils.isEmpty(link)) {
                        InappBrowser.showHtml(this, null, description, pageInfo);
                    } else {
                        A.viewURL(this, link, showNavigationDrawer);
                    }

                    return;
                }
                else{

                    if (DataUtils.isEmpty(link)) {
                        InappBrowser.showHtml(this, null, description, pageInfo);
                    } else {
                        InappBrowser.showHtml(this, link, null, pageInfo);
                    }

                    return;
                }
            }

            // alwaysdescription shows only the description and does nothing when it is empty;
            // alwayslink likewise needs a link.
            if("alwaysdescription".equalsIgnoreCase(mFeedContent)){
                if (!DataUtils.isEmpty(description)) {
                    InappBrowser.showHtml(this, null, description, pageInfo);
                }
            }
            else
            if("alwayslink".equalsIgnoreCase(mFeedContent)){
                if (!DataUtils.isEmpty(link)) {
                    A.viewURL(this, link, showNavigationDrawer);
                }
            }
            else
            if("preferdescription".equalsIgnoreCase(mFeedContent)){
                if (!DataUtils.isEmpty(description)) {
                    InappBrowser.showHtml(this, null, description, pageInfo);
                } else if (!DataUtils.isEmpty(link)) {
                    A.viewURL(this, link, showNavigationDrawer);
                }
            }
            else{
                //preferlink (default)
                if (!DataUtils.isEmpty(link)) {
                    A.viewURL(this, link, false);
                } else if (!DataUtils.isEmpty(description)) {
                    InappBrowser.showHtml(this, null, description, pageInfo);
                }
            }
        }
    }
    
    /**
     * Earliest date first; undated items after every dated one, and equal to each other.
     */
    private class RssDateComparator implements Comparator<SimpleRss.Channel.RssItem>{
        /**
         * For example, dates 5 May, none and 1 May sort as 1 May, 5 May, then the undated item,
         * because a null date on the left returns 1.
         */
        public int compare(SimpleRss.Channel.RssItem item0, SimpleRss.Channel.RssItem item1) {
            int result = 0;
            
            Date date0 = item0.getDate();
            Date date1 = item1.getDate();
            
            if(date0 == null && date1 != null)
                result = 1;
            else
            if(date0 != null && date1 == null)
                result = -1;
            else
            if(date0 == null && date1 == null)
                result = 0;
            else
                result = date0.compareTo(date1);
            
            return result;
        }
    }

    /**
     * Empty titles sort last (first with reverseAlpha), and two empty titles are equal. Two
     * non-empty titles use case-sensitive String.compareTo.
     */
    private class RssAlphabeticalComparator implements Comparator<SimpleRss.Channel.RssItem>{
        private boolean reverseAlpha = false;

        RssAlphabeticalComparator(boolean reverseAlpha){
            this.reverseAlpha = reverseAlpha;
        }

        /**
         * With reverseAlpha false, the titles "b", "A" and "" sort as "A", "b", "" because
         * String.compareTo puts uppercase code points before lowercase ones and empty titles go
         * last. handleResult only builds this comparator with false.
         */
        public int compare(SimpleRss.Channel.RssItem item0, SimpleRss.Channel.RssItem item1) {
            int result = 0;
            String title0 = item0.getTitle();
            String title1 = item1.getTitle();

            if(DataUtils.isEmpty(title0) && DataUtils.isNotEmpty(title1))
                result = (reverseAlpha ? -1 : 1);
            else
            if(DataUtils.isNotEmpty(title0) && DataUtils.isEmpty(title1))
                result = (reverseAlpha ? 1 : -1);
            else
            if(DataUtils.isEmpty(title0) && DataUtils.isEmpty(title1))
                result = 0;
            else{
                // Reverse order swaps the operands rather than negating the result.
                if(reverseAlpha)
                    result = title1.compareTo(title0);
                else
                    result = title0.compareTo(title1);
            }

            return result;
        }
    }

}
