/*
 * Drives InappBrowser under Robolectric: each test opens the screen through its static showUrl or
 * showHtml entry and takes back the started instance from Screens.openStarted. It then checks what
 * reached the shadowed WebView, the toolbar buttons, the ad wrapper, the dialogs and the
 * navigation drawer. PageInfo objects built by page() carry the ad keys and the drawer flag to the
 * screen. Every ad load here fails through a post to the main looper, so tests that check the
 * outcome of a failed load or a dialog click idle that looper before asserting.
 */
package com.alnenor.droid.feedreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.Button;
import android.widget.ListView;

import com.alnenor.droid.R;
import com.alnenor.droid.Screens;
import com.alnenor.droid.data.PageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** The in-app browser, opened through showUrl and showHtml as the app opens it. */
@RunWith(RobolectricTestRunner.class)
public class InappBrowserTest {

    /**
     * Shortcut for the URL entry: it launches from Screens.caller() and returns the InappBrowser
     * that this call started, so each test checks its own instance.
     */
    private static InappBrowser showUrl(String url, PageInfo page, boolean returnWhenUrlChanges) {
        InappBrowser.showUrl(Screens.caller(), url, page, returnWhenUrlChanges);
        return Screens.openStarted(InappBrowser.class);
    }

    /**
     * Both ad keys get the same value, so a non-null key asks for a banner and an interstitial at
     * once; the flag decides whether the drawer list and its button are added.
     */
    private static PageInfo page(String bannerKey, boolean showNavigationDrawer) {
        PageInfo page = new PageInfo(null, null, null);
        page.setBannerKey(bannerKey);
        page.setInterstitialKey(bannerKey);
        page.setShowNavigationDrawer(showNavigationDrawer);
        return page;
    }

    @Test
    public void urlLoadsAndToolbarDrivesTheWebView() {
        InappBrowser browser = showUrl("example.com/page", null, false);
        ShadowWebView webView = shadowOf(browser.mWebView);
        assertEquals("http://example.com/page", webView.getLastLoadedUrl());
        // Without a drawer, the content frame holds only the browser layout, one child; compare
        // the drawer test, where indexes 1 and 2 are taken.
        assertEquals(1, ((ViewGroup) browser.findViewById(android.R.id.content)).getChildCount());

        // Two history entries give a page to go back to, so the left click reaches goBack.
        webView.pushEntryToHistory("http://example.com/page");
        webView.pushEntryToHistory("http://example.com/next");
        browser.findViewById(R.id.left).performClick();
        browser.findViewById(R.id.right).performClick();
        browser.findViewById(R.id.refresh).performClick();
        // Stop has no assertion of its own; the action button hands the first loaded URL to
        // another app as an ACTION_VIEW intent.
        browser.findViewById(R.id.stop).performClick();
        browser.findViewById(R.id.action).performClick();
        assertEquals(1, webView.getGoBackInvocations());
        assertEquals(1, webView.getGoForwardInvocations());
        assertEquals(1, webView.getReloadInvocations());
        Intent outside = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("http://example.com/page", outside.getDataString());
    }

    @Test
    public void htmlLoadsAgainstItsBaseWithoutToolbarOrAds() {
        // Even with a banner key, HTML content gets no toolbar (sorting_buttons is gone) and no ad
        // in the wrapper.
        InappBrowser.showHtml(Screens.caller(), "http://example.com/", "<p>Hi</p>", page("banner", false));
        InappBrowser browser = Screens.openStarted(InappBrowser.class);
        ShadowWebView.LoadDataWithBaseURL loaded = shadowOf(browser.mWebView).getLastLoadDataWithBaseURL();
        assertEquals("http://example.com/", loaded.baseUrl);
        assertEquals("<p>Hi</p>", loaded.data);
        assertEquals(View.GONE, browser.findViewById(R.id.sorting_buttons).getVisibility());
        assertEquals(0, ((ViewGroup) browser.findViewById(R.id.adwhirlwrapper)).getChildCount());
        assertNull(browser.mAdView);

        // A second load with no base and no page checks that markup with quotes, # and % reaches
        // loadDataWithBaseURL unchanged.
        String html = "<p style=\"color:#f00\">50% off</p><p>after</p>";
        InappBrowser.showHtml(Screens.caller(), null, html, null);
        loaded = shadowOf(Screens.openStarted(InappBrowser.class).mWebView).getLastLoadDataWithBaseURL();
        assertNull(loaded.baseUrl);
        assertEquals(html, loaded.data);
    }

    @Test
    public void imageUrlIsWrappedInAPage() {
        // A .jpeg with a trailing ? does not count as an image, so it loads as a plain URL with no
        // data; a plain .png is wrapped in an img tag at 95% width.
        InappBrowser browser = showUrl("http://example.com/pic.jpeg?", null, false);
        assertNull(shadowOf(browser.mWebView).getLastLoadDataWithBaseURL());
        browser = showUrl("http://example.com/pic.png", null, false);
        assertTrue(shadowOf(browser.mWebView).getLastLoadDataWithBaseURL().data
                .contains("<img width=\"95%\" src=\"http://example.com/pic.png\" />"));
    }

    @Test
    public void returnWhenUrlChangesConfirmsAndClosesOnAnotherPage() {
        // The launchapp=yes parameter is cut from the loaded URL, leaving the & before it; true
        // makes a move to another page end the screen.
        InappBrowser browser = showUrl("http://example.com/form?a=1&launchapp=yes", null, true);
        ShadowWebView webView = shadowOf(browser.mWebView);
        assertEquals("http://example.com/form?a=1&", webView.getLastLoadedUrl());

        // The server redirects the form to the address with a slash; reloading it stays there.
        webView.getWebViewClient().onPageStarted(browser.mWebView, "http://example.com/form/?a=1&", null);
        webView.getWebViewClient().onPageStarted(browser.mWebView, "http://example.com/form/?a=1&", null);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Only a different path, not the added slash, brings up the success dialog.
        webView.getWebViewClient().onPageStarted(browser.mWebView, "http://example.com/thanks", null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(browser.getString(R.string.webform_submission_succeed),
                shadowOf(dialog).getMessage().toString());
        // The looper is idled after the click so that any work queued by the dialog runs before
        // isFinishing is checked.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(browser.isFinishing());
    }

    @Test
    public void loadingDialogShowsBelow20AndClosesAbove80() {
        InappBrowser browser = showUrl("http://example.com/", null, false);
        WebChromeClient chrome = shadowOf(browser.mWebView).getWebChromeClient();
        // Progress 10 opens the loading dialog; 80 keeps it open, because closing needs a value
        // above 80; 90 closes it.
        chrome.onProgressChanged(browser.mWebView, 10);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        chrome.onProgressChanged(browser.mWebView, 80);
        assertTrue(loading.isShowing());
        chrome.onProgressChanged(browser.mWebView, 90);
        assertFalse(loading.isShowing());
    }

    /** src/test/assets pairs HTTP://EXAMPLE.COM/ADS with an id; example.com/none stands unpaired. */
    @Test
    public void adsComeFromIntentKeyOrMatchingAssetPair() {
        // A banner key from the page adds an AdView even though this URL has no asset pair; the
        // load fails on the main looper, and after idling the wrapper is hidden.
        InappBrowser keyed = showUrl("http://example.com/none", page("banner", false), false);
        ViewGroup wrapper = (ViewGroup) keyed.findViewById(R.id.adwhirlwrapper);
        assertEquals(1, wrapper.getChildCount());
        assertNotNull(keyed.mAdView);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, wrapper.getVisibility());

        InappBrowser matched = showUrl("example.com/ads", null, false);
        assertEquals(1, ((ViewGroup) matched.findViewById(R.id.adwhirlwrapper)).getChildCount());
        assertNotNull(matched.mAdView);

        // The same unpaired URL without a key gives no ad view at all.
        InappBrowser unmatched = showUrl("http://example.com/none", null, false);
        assertEquals(0, ((ViewGroup) unmatched.findViewById(R.id.adwhirlwrapper)).getChildCount());
        assertNull(unmatched.mAdView);
    }

    @Test
    public void backGoesBackInHistoryThenCloses() {
        InappBrowser browser = showUrl("http://example.com/1", null, false);
        shadowOf(browser.mWebView).pushEntryToHistory("http://example.com/1");
        shadowOf(browser.mWebView).pushEntryToHistory("http://example.com/2");
        // The first press steps back from /2 to /1; with nothing left behind /1, the second press
        // finishes the screen.
        browser.onBackPressed();
        assertFalse(browser.isFinishing());
        assertEquals(1, shadowOf(browser.mWebView).getGoBackInvocations());
        browser.onBackPressed();
        assertTrue(browser.isFinishing());
    }

    @Test
    public void neitherUrlNorHtmlClosesTheScreen() {
        // With both the URL and the HTML null, the screen finishes itself as it starts.
        InappBrowser.showHtml(Screens.caller(), null, null, null);
        assertTrue(Screens.openStarted(InappBrowser.class).isFinishing());
    }

    @Test
    public void drawerListsPagesAndOpensOneKeepingTheDrawer() {
        InappBrowser browser = showUrl("http://example.com/", page(null, true), false);
        ViewGroup content = (ViewGroup) browser.findViewById(android.R.id.content);
        // The drawer list and its toggle button follow the layout in the content frame at indexes
        // 1 and 2; the list starts hidden.
        ListView drawer = (ListView) content.getChildAt(1);
        assertEquals(View.GONE, drawer.getVisibility());
        ((Button) content.getChildAt(2)).performClick();
        assertEquals(View.VISIBLE, drawer.getVisibility());
        assertEquals("Sample feeds", drawer.getAdapter().getItem(0));

        // Picking an item hides the list and starts a new browser for that entry's address,
        // passing the drawer flag on as true under the extra keys shown.
        shadowOf(drawer).performItemClick(0);
        assertEquals(View.GONE, drawer.getVisibility());
        Intent opened = shadowOf(browser).getNextStartedActivity();
        assertEquals("http://127.0.0.1:8765/", opened.getStringExtra("com.alnenor.droid.data.EXTRA_URL"));
        assertTrue(opened.getBooleanExtra("EXTRA_SHOW_NAVIGATION_DRAWER@com.alnenor.droid.data", false));
    }
}
