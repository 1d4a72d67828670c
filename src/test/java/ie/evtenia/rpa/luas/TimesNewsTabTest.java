/*
 * Starts the tram server and then the tab host before each test, and stops the server after it.
 * The times test checks that the times tab opens the server's times page. The news test walks
 * links, back presses and the news button, and checks that the header shows only while the web
 * view is past the news start page.
 */
package ie.evtenia.rpa.luas;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ie.evtenia.rpa.luas.screens.tabhost.LuasTabActivity;
import ie.evtenia.rpa.luas.screens.tabhost.tab_news.NewsActivity;
import ie.evtenia.rpa.luas.screens.tabhost.tab_times.TimesActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.TramServer;

/** The times and news tabs, as the app starts them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.TabHostShadow.class, AppHost.ActivityShadow.class})
public class TimesNewsTabTest {

    private TramServer server;
    private LuasTabActivity tabs;

    // The server is started before the tabs because both tests expect each tab's first load to use
    // this server's address.
    @Before
    public void startApp() throws Exception {
        server = AppHost.startServer();
        tabs = AppHost.startTabs().get();
    }

    @After
    public void stopServer() {
        AppHost.stopServer(server);
    }

    @Test
    public void timesTabLoadsTheTimesPageOfTheServerSetting() {
        TimesActivity times = AppHost.openTab(tabs, "tab_times");
        WebView webView = times.findViewById(R.id.webview);
        assertEquals(server.url() + "/mobilecontent/times.ashx", shadowOf(webView).getLastLoadedUrl());
    }

    private static void follow(WebView webView, String url) {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.shouldOverrideUrlLoading(webView, url);
        shadowOf(webView).pushEntryToHistory(url);
    }

    @Test
    public void newsLinksCountDepthAndBackWalksToTheStartPage() {
        NewsActivity news = AppHost.openTab(tabs, "tab_news");
        WebView webView = news.findViewById(R.id.webview);
        View header = news.findViewById(R.id.header);
        String start = server.url() + "/mobilecontent/news.ashx";
        assertEquals(start, shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.GONE, header.getVisibility());

        // the stand-in WebView keeps no history of its own: each page loaded enters it, as in a browser
        shadowOf(webView).pushEntryToHistory(start);
        // Two links past the start page make three history entries, so one back press should still
        // leave an article showing.
        follow(webView, start + "?item=1");
        follow(webView, start + "?item=2");
        assertEquals(start + "?item=2", shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, header.getVisibility());

        // The first back press goes from item 2 to item 1, so the header stays visible. The second
        // press reaches the start page and hides it.
        news.onBackPressed();
        assertEquals(View.VISIBLE, header.getVisibility());
        news.onBackPressed();
        assertEquals(View.GONE, header.getVisibility());

        follow(webView, start + "?item=3");
        // The news button must return to the start page and hide the header even with an article
        // still in the history.
        news.findViewById(R.id.btn_news).performClick();
        assertEquals(View.GONE, header.getVisibility());
        assertEquals(start, shadowOf(webView).getLastLoadedUrl());
    }
}
