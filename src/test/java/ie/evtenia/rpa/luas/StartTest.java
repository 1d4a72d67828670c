/*
 * Checks the app's start: the launcher path through the splash into six tabs with the stop list
 * loaded, and what happens when the server is down or the splash is paused. It also covers the
 * pieces that start rests on: SimpleCrypto decryption, the stop-list XML parser, and the
 * application's current stop and line with its listeners. Each test that needs a server starts its
 * own into the shared field, and stopServer passes that field to AppHost.stopServer after every
 * test.
 */
package ie.evtenia.rpa.luas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import ie.evtenia.rpa.luas.data.TramLine;
import ie.evtenia.rpa.luas.data.TramStop;
import ie.evtenia.rpa.luas.data.TramStopList;
import ie.evtenia.rpa.luas.parser.TramParser;
import ie.evtenia.rpa.luas.parser.TramStopListParserHandler;
import ie.evtenia.rpa.luas.screens.SplashScreenActivity;
import ie.evtenia.rpa.luas.screens.tabhost.LuasTabActivity;
import ie.evtenia.rpa.luas.utils.SimpleCrypto;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.TramServer;

/** The start through the splash into the tabs, and the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.TabHostShadow.class, AppHost.ActivityShadow.class})
public class StartTest {

    // Set only by tests that start a server; the parser test starts none, so it stays null there.
    private TramServer server;

    @After
    public void stopServer() {
        AppHost.stopServer(server);
    }

    @Test
    public void launcherLoadsStopListAndOpensTabs() throws Exception {
        server = AppHost.startServer();
        LuasTabActivity tabs = AppHost.startTabs().get();

        TramStopList list = AppHost.app().getTramStopList();
        assertEquals("Red Line", list.getLines().get(0).getName());
        assertEquals("Green Line", list.getLines().get(1).getName());
        // Red Line's stop count must equal the server's first line, so parsing lost no stops.
        assertEquals(server.lines.get(0).stops.size(), list.getLines().get(0).getStops().size());
        TramStop saggart = list.getLines().get(0).getStops().get(0);
        assertEquals("SAG", saggart.getAbrev());
        assertEquals("Saggart", saggart.getName());
        assertTrue(saggart.isParkRide());
        // Latitude is a float, so it is compared within 1e-5.
        assertEquals(53.28467f, saggart.getLatitude(), 1e-5);

        List<String> tags = new ArrayList<>();
        AppHost.tabs(tabs).specs.forEach(spec -> tags.add(spec.getTag()));
        // Six tabs in this order, with live info the one shown first.
        assertEquals(List.of("tab_live_info", "tab_map", "tab_times", "tab_news", "tab_report", "tab_fares"), tags);
        assertEquals("tab_live_info", tabs.getTabHost().getCurrentTabTag());
    }

    @Test
    public void serverDownShowsConnectionDialogWhoseButtonClosesBoth() throws Exception {
        server = AppHost.startServer();
        // Stopped before anything loads; the tab activity built next starts the splash, which
        // AppHost.start brings up from that started intent.
        server.stop();
        Activity waiting = Robolectric.buildActivity(LuasTabActivity.class).setup().get();
        Activity splash = AppHost.start(shadowOf(AppHost.app()).getNextStartedActivity());

        assertTrue(AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null, 10000));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The positive button finishes both the splash and the waiting tab activity, and no stop
        // list is stored.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        assertTrue(waiting.isFinishing());
        assertNull(AppHost.app().getTramStopList());
    }

    @Test
    public void aListThatArrivesWhileTheSplashIsPausedOpensTheTabsOnResume() throws Exception {
        server = AppHost.startServer();
        // Permission is granted up front, so pausing right after setup is what holds back the
        // load: no list within 3000 and no activity started.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        splash.pause();
        assertFalse(AppHost.waitFor(() -> AppHost.app().getTramStopList() != null, 3000));
        assertNull(shadowOf(AppHost.app()).getNextStartedActivity());

        // Resuming lets the list arrive and the tab activity start.
        splash.resume();
        assertTrue(AppHost.waitFor(() -> AppHost.app().getTramStopList() != null, 10000));
        assertEquals(LuasTabActivity.class.getName(), AppHost.lastStarted().getComponent().getClassName());
    }

    @Test
    public void simpleCryptoDecryptsWhatTheStandInEncrypts() throws Exception {
        server = AppHost.startServer();
        Context context = AppHost.app();
        String xml = server.stopList();
        // Round trip of the server's own stop-list XML; the second input decrypts to an empty
        // string rather than throwing.
        assertEquals(xml, SimpleCrypto.decrypt(context, server.encrypt(xml)));
        assertEquals("", SimpleCrypto.decrypt(context, "bm90IGVuY3J5cHRlZA=="));
    }

    @Test
    public void stopListParserBuildsTwoLines() throws Exception {
        // Attributes come in varied orders and some are missing. The fourth line has no name and
        // is dropped, leaving two lines, and a missing statusMessage reads as "".
        String xml = "<stops><line statusMessage=\"ok\" name=\"Red Line\">"
                + "<stop isParkRide=\"1\" lat=\"53.5\" abrev=\"AAA\" isCycleRide=\"0\" long=\"-6.25\">Alpha</stop>"
                + "<stop isCycleRide=\"1\" abrev=\"BBB\">Beta</stop></line>"
                + "<line name=\"Green Line\"><stop abrev=\"CCC\" isCycleRide=\"1\">Gamma</stop></line>"
                + "<line statusMessage=\"nameless\"><stop abrev=\"DDD\">Dropped</stop></line></stops>";
        TramStopList[] parsed = new TramStopList[1];
        TramStopListParserHandler handler = new TramStopListParserHandler();
        // The handler hands the finished list to its listeners, and the array captures it for the
        // assertions.
        handler.addListener(list -> parsed[0] = list);
        new TramParser(handler).parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));

        List<TramLine> lines = parsed[0].getLines();
        assertEquals(2, lines.size());
        assertEquals(2, lines.get(0).getStops().size());
        TramStop alpha = lines.get(0).getStops().get(0);
        assertEquals("Alpha", alpha.getName());
        assertTrue(alpha.isParkRide());
        assertEquals(53.5f, alpha.getLatitude(), 0);
        assertEquals(-6.25f, alpha.getLongitude(), 0);
        assertFalse(alpha.isCycleRide());
        assertTrue(lines.get(0).getStops().get(1).isCycleRide());
        // mStatusMessage is read by reflection: "ok" from the attribute, "" when absent.
        Field status = TramLine.class.getDeclaredField("mStatusMessage");
        status.setAccessible(true);
        assertEquals("ok", status.get(lines.get(0)));
        assertEquals("", status.get(lines.get(1)));
        assertEquals("Gamma", lines.get(1).getStops().get(0).getName());
        assertTrue(lines.get(1).getStops().get(0).isCycleRide());
        // With two lines, index 2 is past the end and getLineByIdx returns null.
        assertNull(parsed[0].getLineByIdx(2));
    }

    @Test
    public void applicationKeepsCurrentStopAndLineAndTellsListeners() throws Exception {
        server = AppHost.startServer();
        TramScheduleApplication app = AppHost.app();
        TramStopListParserHandler handler = new TramStopListParserHandler();
        // Parses the server's list straight into the application, so setCurrentStop can find stops
        // without running the splash.
        handler.addListener(app::setTramStopList);
        new TramParser(handler).parse(new ByteArrayInputStream(server.stopList().getBytes("UTF-8")));
        List<String> calls = new ArrayList<>();
        app.addListener(new TramScheduleApplication.TramCurrentValuesListener() {
            @Override
            public void onStopSelected(TramStop oldStop, TramStop newStop) {
                calls.add("stop " + (oldStop == null ? null : oldStop.getAbrev()) + ">" + (newStop == null ? null : newStop.getAbrev()));
            }

            @Override
            public void onLineChanged(TramLine oldLine, TramLine newLine) {
                calls.add("line " + oldLine.getName() + ">" + newLine.getName());
            }
        });

        // Selecting DUN with no current stop reports the stop change first, then the line change
        // to Green Line at index 1. It also stores the abbreviation in preferences named after the
        // application class.
        app.setCurrentStop("DUN");
        assertEquals(List.of("stop null>DUN", "line Red Line>Green Line"), calls);
        assertEquals(1, app.getCurrentLineIdx());
        assertEquals("DUN", app.getSharedPreferences(TramScheduleApplication.class.getName(), 0)
                .getString("current_stop_abbr", null));

        calls.clear();
        // An unknown abbreviation changes nothing and calls no listener.
        app.setCurrentStop("NOPE");
        assertTrue(calls.isEmpty());
        assertEquals("DUN", app.getCurrentStop().getAbrev());

        app.setCurrentLineIdx(0);
        assertEquals(List.of("line Green Line>Red Line", "stop DUN>null"), calls);
        assertNull(app.getCurrentStop());
        assertNotNull(app.getCurrentLine());
    }
}
