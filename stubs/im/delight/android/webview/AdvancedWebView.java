/*
 * Stand-in for im.delight.android.webview.AdvancedWebView, which no registry here serves: a small
 * WebView written from InappBrowser's calls. Its listener hears page starts, finishes, errors and
 * download requests from the view's own clients; a WebViewClient set on it still hears its calls.
 * It opens no file chooser, so it has no activity result to deliver.
 */
package im.delight.android.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class AdvancedWebView extends WebView {

    public interface Listener {
        void onPageStarted(String url, Bitmap favicon);

        void onPageFinished(String url);

        void onPageError(int errorCode, String description, String failingUrl);

        void onDownloadRequested(String url, String userAgent, String contentDisposition,
                                 String mimeType, long contentLength);

        /**
         * Nothing here ever calls this, whereas the library calls it for a link to a host outside
         * its allowed list.
         */
        void onExternalPageRequest(String url);
    }

    private Listener mListener;
    private WebViewClient mCustomWebViewClient;

    /**
     * No settings are changed here, unlike the library's view, which turns on JavaScript and DOM
     * storage when it is built.
     */
    public AdvancedWebView(Context context) {
        super(context);
        super.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (mListener != null) {
                    mListener.onPageStarted(url, favicon);
                }
                if (mCustomWebViewClient != null) {
                    mCustomWebViewClient.onPageStarted(view, url, favicon);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (mListener != null) {
                    mListener.onPageFinished(url);
                }
                if (mCustomWebViewClient != null) {
                    mCustomWebViewClient.onPageFinished(view, url);
                }
            }

            @SuppressWarnings("deprecation")
            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                if (mListener != null) {
                    mListener.onPageError(errorCode, description, failingUrl);
                }
                if (mCustomWebViewClient != null) {
                    mCustomWebViewClient.onReceivedError(view, errorCode, description, failingUrl);
                }
            }
        });
        setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimeType, long contentLength) {
                if (mListener != null) {
                    mListener.onDownloadRequested(url, userAgent, contentDisposition, mimeType,
                                                  contentLength);
                }
            }
        });
    }

    /**
     * The activity is ignored here; the library's view keeps it to open its file chooser and to
     * pass the chosen files back.
     */
    public void setListener(Activity activity, Listener listener) {
        mListener = listener;
    }

    /** Kept behind the view's own client, which passes each call on to it. */
    @Override
    public void setWebViewClient(WebViewClient client) {
        mCustomWebViewClient = client;
    }

    public void onDestroy() {
        destroy();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }

    /** Goes back in the history and returns false when it can; returns true when it can't. */
    public boolean onBackPressed() {
        if (canGoBack()) {
            goBack();
            return false;
        }
        return true;
    }
}
