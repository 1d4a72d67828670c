package ie.evtenia.rpa.luas;

import android.widget.TabHost;

import ie.evtenia.rpa.luas.data.TramLine;
import ie.evtenia.rpa.luas.screens.tabhost.LuasTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

import stubs.server.TramServer;

/**
 * The start (README): starts the stand-in server, launches the manifest's launcher activity under
 * Robolectric, follows it through the splash into the tabs and prints what shows. Not one of the
 * tests: run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.TabHostShadow.class, AppHost.ActivityShadow.class})
public class StartApp {

    @Test
    public void start() throws Exception {
        TramServer server = AppHost.startServer();
        System.out.println("Stand-in server: " + server.url());
        LuasTabActivity tabs = AppHost.startTabs().get();
        for (TramLine line : AppHost.app().getTramStopList().getLines()) {
            System.out.println("Line " + line.getName() + ": " + line.getStops().size() + " stops");
        }
        for (TabHost.TabSpec spec : AppHost.tabs(tabs).specs) {
            ShadowTabHost.ShadowTabSpec shadow = Shadow.extract(spec);
            System.out.println("Tab " + shadow.getIndicatorLabel() + " -> "
                    + shadow.getContentAsIntent().getComponent().getShortClassName());
        }
        System.out.println("Current tab: " + tabs.getTabHost().getCurrentTabTag());
        server.stop();
    }
}
