/*
 * Full-screen activity without a title bar that inflates its layout and points the web view at the
 * address produced by the ServerUrl times builder.
 */
package ie.evtenia.rpa.luas.screens.tabhost.tab_times;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

import ie.evtenia.rpa.luas.R;
import ie.evtenia.rpa.luas.utils.ServerUrl;

/**
 * Shows the Luas times page in a web view.
 */
public class TimesActivity extends Activity {

    private WebView mWebView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hide title bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Runs after the title request because window features must be requested before any
        // content is set.
        setContentView(R.layout.activity_times);
        mWebView = findViewById(R.id.webview);
        mWebView.loadUrl(new ServerUrl.TimesUrlBuilder().build().getCurrentUrl());
    }
}
