/*
 * Hosts a full-screen in-app web view that opens either a remote URL or a supplied HTML string,
 * with optional banner and interstitial ads and a navigation drawer. Callers start it through
 * showUrl or showHtml, which pack intent extras that onCreate unpacks before choosing a load path.
 * Only the URL path sets up ads, the back/forward/refresh/stop buttons and a page-start watcher
 * that can close the screen once the page moves elsewhere. The pause, resume and destroy callbacks
 * pass lifecycle events on to the web view and the ad views, and they park the interstitial
 * listener while paused.
 */
package com.alnenor.droid.feedreader;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.alnenor.droid.R;
import com.alnenor.droid.app.DialogManager;
import com.alnenor.droid.data.BarzSettings;
import com.alnenor.droid.data.DataUtils;
import com.alnenor.droid.data.PageInfo;
import com.alnenor.droid.data.uibuilders.NavigationDrawer;
import com.alnenor.droid.service.TriggerService;
import com.alnenor.droid.util.A;
import com.alnenor.droid.util.L;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;

import im.delight.android.webview.AdvancedWebView;

/**
 * Activity that also serves as the web view's listener and as the click handler for the toolbar
 * buttons; every AdvancedWebView.Listener callback is left empty, so page events are handled by
 * the anonymous clients set up in onCreate.
 */
@SuppressWarnings("deprecation")
public class InappBrowser extends Activity implements View.OnClickListener, AdvancedWebView.Listener {
    /**
     * Built in code rather than inflated, then added to the webw holder; every lifecycle method
     * below dereferences it without a null check, so onCreate must always create it.
     */
    public AdvancedWebView mWebView;
    /**
     * Interstitial ad, non-null only after setInterstitialAds ran with ads enabled; onPause and
     * onResume swap its listener.
     */
    public InterstitialAd mAdView;
    /**
     * Set once in onCreate and never updated by navigation, so the action button always opens the
     * starting URL, not the page shown now.
     */
    private String mUrl;
    private boolean showNavigationDrawer;
    private String bannerKey;
    private String interstitialKey;
    private FrameLayout mWebViewHolder;
    WebSettings webSettings;
    private boolean returnWhenUrlChanges;
    private AdView mBannerView;
    /**
     * Holds the interstitial listener between onPause and onResume; it stays null until the first
     * pause.
     */
    private AdListener mAdListener;

    /**
     * The extra keys written here must match the ones read in onCreate exactly. With a null page,
     * no ad keys are sent and onCreate falls back to asset files and a hidden drawer flag of
     * false.
     */
    public static void showUrl(Context context, String url, PageInfo page, boolean returnWhenUrlChanges) {
        Intent myIntent = new Intent(context, InappBrowser.class);
        myIntent.putExtra("com.alnenor.droid.data.EXTRA_URL", url);
        if (page != null) {
            myIntent.putExtra("EXTRA_AD_KEY@com.alnenor.droid.data", page.getBannerKey());
            myIntent.putExtra("EXTRA_INTERSTITIAL_KEY@com.alnenor.droid.data", page.getInterstitialKey());
            myIntent.putExtra("EXTRA_SHOW_NAVIGATION_DRAWER@com.alnenor.droid.data", page.getShowNavigationDrawer());
        }
        myIntent.putExtra("EXTRA_RETURN_WHEN_URL_CHANGES@com.alnenor.droid.data", returnWhenUrlChanges);

        context.startActivity(myIntent);
    }

    /**
     * Leaves out the return-when-URL-changes extra, so onCreate reads it as false; the URL becomes
     * the base URL for the HTML's relative links.
     */
    public static void showHtml(Context context, String url, String html, PageInfo page) {
        Intent myIntent = new Intent(context, InappBrowser.class);
        myIntent.putExtra("com.alnenor.droid.data.EXTRA_URL", url);
        myIntent.putExtra("EXTRA_HTML@com.alnenor.droid.data", html);
        if (page != null) {
            myIntent.putExtra("EXTRA_AD_KEY@com.alnenor.droid.data", page.getBannerKey());
            myIntent.putExtra("EXTRA_INTERSTITIAL_KEY@com.alnenor.droid.data", page.getInterstitialKey());
            myIntent.putExtra("EXTRA_SHOW_NAVIGATION_DRAWER@com.alnenor.droid.data", page.getShowNavigationDrawer());
        }

        context.startActivity(myIntent);
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_internal_browser);

        mWebView = new AdvancedWebView(this);
        mWebView.setListener(this, this);

        mWebViewHolder = (FrameLayout) A.fromId(this, R.id.webw);
        mWebViewHolder.addView(mWebView);
        // Zero asks the web view to use its default initial scale.
        mWebView.setInitialScale(0);

        webSettings = mWebView.getSettings();
        webSettings.setDefaultFontSize(16);
        webSettings.setJavaScriptEnabled(true);// enable javascript
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Wide viewport and overview mode start off and are switched on only for the wrapped image
        // page below.
        webSettings.setUseWideViewPort(false);
        webSettings.setLoadWithOverviewMode(false);
        webSettings.setPluginState(WebSettings.PluginState.ON);

        mUrl = getIntent().getStringExtra("com.alnenor.droid.data.EXTRA_URL");
        String html = getIntent().getStringExtra("EXTRA_HTML@com.alnenor.droid.data");
        showNavigationDrawer = getIntent().getBooleanExtra("EXTRA_SHOW_NAVIGATION_DRAWER@com.alnenor.droid.data", false);
        bannerKey = getIntent().getStringExtra("EXTRA_AD_KEY@com.alnenor.droid.data");
        interstitialKey = getIntent().getStringExtra("EXTRA_INTERSTITIAL_KEY@com.alnenor.droid.data");
        returnWhenUrlChanges = getIntent().getBooleanExtra("EXTRA_RETURN_WHEN_URL_CHANGES@com.alnenor.droid.data", false);

        // if the link is of type image, then wrap the image in a html container
        if (mUrl != null && (mUrl.endsWith(".png") || mUrl.endsWith(".jpg") || mUrl.endsWith(".jpeg"))) {
            // Matching is case-sensitive and ignores query strings, so "x.JPG" or "x.png?w=1"
            // still load as plain URLs. The & and " are escaped so the URL stays inside the src
            // attribute: "a.jpg?x=1&y=2" becomes "a.jpg?x=1&amp;y=2".
            html = new StringBuilder()
                    .append("<html><head><title>")
                    .append("Example")
                    .append("</title>")
                    .append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">")
                    .append("</head><body><center><img width=\"95%\" src=\"")
                    .append(mUrl.replace("&", "&amp;").replace("\"", "&quot;"))
                    .append("\" /></center></body></html>")
                    .toString();
            // Clearing mUrl loads the wrapped page without a base URL, and it skips ads and the
            // navigation button listeners.
            mUrl = null;
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
        }

        // Just ensuring : this is definitely a return when the given url changes activity
        if (returnWhenUrlChanges && mUrl != null) {
            mUrl = mUrl.replace("launchapp=yes", "");
        }

        L.p("InApp Browser URL: " + mUrl);
        L.p("InApp Browser Data: " + html);

        // Supplied or wrapped HTML wins over a URL. In this branch the sorting buttons are removed
        // and the holder is re-anchored below linearLayout1 down to the bottom edge, taking the
        // freed space.
        if (DataUtils.notEmpty(html)) {
            A.fromId(this, R.id.sorting_buttons).setVisibility(View.GONE);
            RelativeLayout.LayoutParams newLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            newLayoutParams.addRule(RelativeLayout.BELOW, R.id.linearLayout1);
            newLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            newLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            mWebViewHolder.setLayoutParams(newLayoutParams);

            if (DataUtils.notEmpty(mUrl)) {
                // Using mUrl as the base URL makes relative links and images in the HTML resolve
                // against that site.
                mWebView.loadDataWithBaseURL(mUrl, html, "text/html", "utf-8", null);
            } else {
                // Not loadData, which reads the HTML as a URL: "#" would end it and "%" escape.
                mWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
            }
        } else if (DataUtils.notEmpty(mUrl)) {
            // Must run before setupAds and loadUrl, because the asset lookup and the load both use
            // this normalized mUrl.
            mUrl = A.httpizeUrl(mUrl);

            // Ads are set up only on this URL path, never for HTML content.
            setupAds();

            mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }
            // The client is attached right after this call, which is still before any start
            // callback for this load can run on the UI thread.
            mWebView.loadUrl(mUrl);
            mWebView.setWebViewClient(new WebViewClient() {
                // URL of the first page start, used as the reference that later starts are
                // compared against.
                private String firstStartedUrl;

                public void onReceivedError(WebView view, int errorCode, String description,
                                            String failingUrl) {
                    // Handle the error
                    L.p("ERROR... " + errorCode + ". Desc: " + description + ". Failing url: "
                                + failingUrl);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {

                    if (firstStartedUrl == null) {
                        // The first start is mUrl itself, as the web view normalised or the
                        // server redirected it.
                        firstStartedUrl = url;
                    } else if (returnWhenUrlChanges && !firstStartedUrl.equals(url)) {
                        // Show feedback!
                        Runnable closeBrowser = new Runnable() {

                            @Override
                            public void run() {
                                finish();
                            }
                        };
                        DialogManager.showSimpleOkDialog(InappBrowser.this,
                                                         getString(R.string.ok),
                                                         getString(R.string.webform_submission_succeed),
                                                         null,
                                                         closeBrowser);
                    }
                }
            });

            // Button listeners exist only for the URL path, so in HTML mode the buttons do
            // nothing.
            A.setOnClickListeners(this, A.fromId(this, R.id.left), A.fromId(this, R.id.right), A
                    .fromId(this, R.id.action), A.fromId(this, R.id.refresh), A.fromId(this,
                                                                                       R.id.stop));
        } else {
            // Neither HTML nor a URL was given; the rest of onCreate still runs, because finish
            // does not return early.
            finish();
        }

        mWebView.setWebChromeClient(new WebChromeClient() {
            // Keeps the loading dialog from being shown twice or hidden when it was never shown.
            private boolean isShowingWaitDialog = false;

            public boolean onConsoleMessage(ConsoleMessage cmsg) {
                L.p("Console: " + cmsg.message());
                return super.onConsoleMessage(cmsg);
            }

            // Shows the dialog on an early report below 20 and hides it once progress passes 80.
            // Example: 10 shows it, 55 does nothing, 100 hides it; a load whose first report is
            // already 20 or more never shows it.
            public void onProgressChanged(WebView view, int progress) {
                L.p("WebView Progress: " + progress);
                if (!isShowingWaitDialog && progress < 20) {
                    isShowingWaitDialog = true;
                    DialogManager.showLoadingDialog(InappBrowser.this);
                }

                if (isShowingWaitDialog && progress > 80) {
                    isShowingWaitDialog = false;
                    DialogManager.hideDialogs(InappBrowser.this);
                }
            }
        });

    	/* Setup navigation drawer */
        NavigationDrawer.setup(this, showNavigationDrawer);
    }

    /**
     * An explicit key from the page always takes priority; the asset files are read only when that
     * key is empty, so banner and interstitial each choose their source independently.
     */
    private void setupAds() {
        // Start: setup Web Ad
        if (!DataUtils.isEmpty(bannerKey)) {
            setBannerAd(bannerKey);
        } else if (A.assetExistsInRoot(this, "web_banner.txt")) {
            String banner = A.readAssetText(this, "web_banner.txt");
            if (DataUtils.notEmpty(banner)) {
                // Asset lines come in pairs: url, then ad id
                String[] split = banner.split("\\r?\\n");
                int size = split.length;
                for (int i = 0; i + 1 < size; i += 2) {
                    // The whole line must equal the normalized mUrl, ignoring case only; a pair
                    // whose id line is empty is passed over, and the search goes on to later
                    // pairs.
                    if (split[i] != null && split[i].equalsIgnoreCase(mUrl)) {
                        String next = split[i + 1];
                        if (DataUtils.notEmpty(next)) {
                            setBannerAd(next);
                            break;
                        }
                    }
                }
            }
        }

        if (!DataUtils.isEmpty(interstitialKey)) {
            setInterstitialAds(interstitialKey);
        } else if (A.assetExistsInRoot(this, "web_interstitial.txt")) {
            String interstitial = A.readAssetText(this, "web_interstitial.txt");
            if (DataUtils.notEmpty(interstitial)) {
                String[] split = interstitial.split("\\r?\\n");
                int size = split.length;
                for (int i = 0; i + 1 < size; i += 2) {
                    if (split[i] != null && split[i].equalsIgnoreCase(mUrl)) {
                        String next = split[i + 1];
                        if (DataUtils.notEmpty(next)) {
                            setInterstitialAds(next);
                            return;
                        }
                    }
                }
            }
        }
    }

    private void setBannerAd(final String adid) {
        L.p("Setting up Banner ad with id: " + adid);
        // The wrapper is looked up before the settings check, but it is used only when ads are
        // allowed; the new banner is added to it.
        final ViewGroup adWrapper = (ViewGroup) A.fromId(this, R.id.adwhirlwrapper);
        if (BarzSettings.INSTANCE.shouldShowAds() && BarzSettings.INSTANCE
                .shouldShowBannerAds()) {
            AdView adView = new AdView(this);
            mBannerView = adView;
            adView.setAdUnitId(adid);
            adView.setAdSize(AdSize.BANNER);
            adWrapper.addView(adView);

            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    L.p("Ad failed to show, hiding adWrapper. Error code: " + errorCode);
                    // Hides the whole wrapper so a failed banner leaves no empty strip.
                    adWrapper.setVisibility(View.GONE);
                }
            });

            AdRequest.Builder adBuilder = new AdRequest.Builder();

            Bundle extrasBundle = new Bundle();
            // The resource maps to the child-directed tag: "true" sends 1, "false" sends 0, and
            // any other value sends no tag at all.
            if (getResources().getString(R.string.admob_coppa_compliance).equals("true")) {
                extrasBundle.putInt("tag_for_child_directed_treatment", 1);
            }
            if (getResources().getString(R.string.admob_coppa_compliance).equals("false")) {
                extrasBundle.putInt("tag_for_child_directed_treatment", 0);
            }

            AdMobExtras extras = new AdMobExtras(extrasBundle);
            adBuilder.addNetworkExtras(extras);

            // Add the location of the user in the ad request
            if (BarzSettings.INSTANCE.supportsLocationAwareAds() && TriggerService
                    .getLastKnownLocation() != null) {
                adBuilder.setLocation(TriggerService.getLastKnownLocation());
            }

            adView.loadAd(adBuilder.build());
        }
    }

    private void setInterstitialAds(final String adid) {
        L.p("Setting up Interstitial ad with id: " + adid);
        if (BarzSettings.INSTANCE.shouldShowAds() && BarzSettings.INSTANCE
                .shouldShowInterstitialAds()) {
            // Each call replaces mAdView with a new ad, which is shown as soon as it loads.
            mAdView = new InterstitialAd(this);
            mAdView.setAdUnitId(adid);

            AdRequest.Builder adBuilder = new AdRequest.Builder();

            // Add the location of the user in the ad request
            if (BarzSettings.INSTANCE.supportsLocationAwareAds() && TriggerService
                    .getLastKnownLocation() != null) {
                adBuilder.setLocation(TriggerService.getLastKnownLocation());
            }

            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // Shows immediately on load; while the activity is paused, this listener is
                    // detached, so a load then does not show it.
                    mAdView.show();
                }
            });

            Bundle extrasBundle = new Bundle();
            if (getResources().getString(R.string.admob_coppa_compliance).equals("true")) {
                extrasBundle.putInt("tag_for_child_directed_treatment", 1);
            }
            if (getResources().getString(R.string.admob_coppa_compliance).equals("false")) {
                extrasBundle.putInt("tag_for_child_directed_treatment", 0);
            }
            AdMobExtras extras = new AdMobExtras(extrasBundle);
            adBuilder.addNetworkExtras(extras);
            mAdView.loadAd(adBuilder.build());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Back and forward move through the web view's history; refresh and stop act on the
        // current page.
        if (mWebView != null) {
            if (id == R.id.left) {
                mWebView.goBack();
            } else if (id == R.id.right) {
                mWebView.goForward();
            } else if (id == R.id.action) {
                // Opens mUrl, the starting URL, passing on the drawer flag.
                A.viewURL(this, mUrl, false, showNavigationDrawer);
            } else if (id == R.id.refresh) {
                mWebView.reload();
            } else if (id == R.id.stop) {
                mWebView.stopLoading();
            }
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onPause() {
        super.onPause();
        if (mAdView != null) {
            // Dropping the listener keeps an interstitial that loads during the pause from being
            // shown; onResume sets it back.
            mAdListener = mAdView.getAdListener();
            mAdView.setAdListener(null);
        }
        if (mBannerView != null) {
            // Banner and web view are paused along with the activity and resumed in onResume.
            mBannerView.pause();
        }
        mWebView.onPause();
    }

    @SuppressLint("NewApi")
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBannerView != null) {
            mBannerView.destroy();
        }
        // Runs even when finish was called from onCreate, which is why mWebView is always created
        // first.
        mWebView.onDestroy();
    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {
    }

    @Override
    public void onPageFinished(String url) {
    }

    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {
    }

    @Override
    public void onDownloadRequested(String url, String userAgent, String contentDisposition,
                                    String mimeType, long contentLength) {
    }

    @Override
    public void onExternalPageRequest(String url) {
    }

    @SuppressLint("NewApi")
    @Override
    protected void onResume() {
        super.onResume();
        // Only restores after a pause has saved a listener; on the first resume mAdListener is
        // still null, and the listener set at creation stays in place.
        if (mAdView != null && mAdListener != null) {
            mAdView.setAdListener(mAdListener);
        }
        if (mBannerView != null) {
            mBannerView.resume();
        }
        mWebView.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Passes results on to the web view, which handles the results of actions it started
        // itself.
        mWebView.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        // A false return means the web view handled back itself, for example by going back a page,
        // so the activity stays open; only true lets the default handling close it.
        if (!mWebView.onBackPressed()) {
            return;
        } else {
            super.onBackPressed();
        }
    }
}
