/*
 * Shows a news page in a WebView and keeps link navigation inside the activity. The start URL
 * comes from ServerUrl.NewsUrlBuilder and is loaded at creation and again by the header button.
 * mCounter holds the navigation depth: each followed link raises it and shows the header, and each
 * in-page back step lowers it. onPageFinished reads that depth to pick the zoom, and at depth zero
 * it clears history, so the start page is the root of the back stack. A progress view is shown
 * from page start to page finish.
 */
package ie.evtenia.rpa.luas.screens.tabhost.tab_news;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;

import ie.evtenia.rpa.luas.R;
import ie.evtenia.rpa.luas.utils.Log;
import ie.evtenia.rpa.luas.utils.ServerUrl;

public class NewsActivity extends Activity {

    private static final FrameLayout.LayoutParams ZOOM_PARAMS = new FrameLayout.LayoutParams(
    ViewGroup.LayoutParams.MATCH_PARENT,
    ViewGroup.LayoutParams.WRAP_CONTENT,
    Gravity.BOTTOM
    );

    private WebView mWebView; //internet browser
    private View mHeader; // header with the back button
    private View mProgress;
    private Button mBackButton;
    /**
     * Number of links followed from the start page, where 0 means the start page is showing; the
     * header is visible only while this is above 0.
     */
    private int mCounter = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_news);

        mHeader = findViewById(R.id.header);
        mProgress = findViewById(R.id.progress);
        mWebView = findViewById(R.id.webview);
        mWebView.getSettings().setJavaScriptEnabled(true);

        // back button
        mBackButton = findViewById(R.id.btn_news);
        mBackButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Resetting to 0 before the reload makes onPageFinished take its depth-zero
                // branch, which sets MEDIUM zoom and clears history so the reloaded start page is
                // again the bottom of the back stack.
                mCounter = 0;
                mHeader.setVisibility(View.GONE);
                mWebView.loadUrl(new ServerUrl.NewsUrlBuilder().build().getCurrentUrl());
                mWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
            }

        });

        // The client is set before the first load so that this load also gets the progress view
        // and the history clearing in onPageFinished.
        mWebView.setWebViewClient(new NewsWebViewClient());
        mWebView.loadUrl(new ServerUrl.NewsUrlBuilder().build().getCurrentUrl());
    }

    // catch back button
    @Override
    public void onBackPressed() {
        // After two link taps the counter is 2, and two back presses bring it to 0 and hide the
        // header; at the start page, history was cleared, so canGoBack is false and the activity
        // handles the press.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            mCounter--;
            if (mCounter == 0) {
                mHeader.setVisibility(View.GONE);
                mWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
            }
        } else {
            super.onBackPressed();
        }


    }

    // Web view client that keeps navigation inside the activity
    private class NewsWebViewClient extends WebViewClient {

        /**
        * Loads the link in this WebView, counts the navigation depth and shows the header.
        * Returns true so the system does not handle the URL itself.
        * */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps the page in this WebView and lets each
            // followed link be counted.
            view.loadUrl(url);
            Log.d("shouldOverrideUrlLoading");
            mCounter++;
            mHeader.setVisibility(View.VISIBLE);
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Log.d("onReceivedError");
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            mProgress.setVisibility(View.VISIBLE);
            Log.d("onPageStarted");
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            mProgress.setVisibility(View.GONE);
            // For example, on the start page (0) the zoom is MEDIUM and history is cleared, and
            // after one link (1) the zoom is FAR.
            if (mCounter > 0) {
                mWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
            } else {
                mWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
                mWebView.clearHistory();
            }
            Log.d("onPageFinished");
        }
    }
}
