/*
 * Drives the live info tab against a local TramServer whose clock is fixed, so due times can be
 * asserted. Setup starts the server, sets its clock to 12:00, follows the app into the tab
 * activity and opens tab_live_info. Tests pick Red Line and Heuston through the line buttons and
 * the stop chooser. They read forecast rows by building them from the list's adapter and wait on
 * the main looper for the server's replies. They also read InfoActivity's reload handler and task
 * by reflection; the last test parses stop XML with no screen.
 */
package ie.evtenia.rpa.luas;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import ie.evtenia.rpa.luas.data.TramInfo;
import ie.evtenia.rpa.luas.data.TramStopInfo;
import ie.evtenia.rpa.luas.parser.TramParser;
import ie.evtenia.rpa.luas.parser.TramStopInfoParserHandler;
import ie.evtenia.rpa.luas.screens.tabhost.LuasTabActivity;
import ie.evtenia.rpa.luas.screens.tabhost.tab_info.InfoActivity;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.time.Clock;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.TramServer;

/** The info tab, as the app starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.TabHostShadow.class, AppHost.ActivityShadow.class})
public class InfoTabTest {

    private TramServer server;
    // The controller is kept, not only the activity, because one test delivers a new intent to the
    // tab activity through it.
    private ActivityController<LuasTabActivity> tabs;
    private InfoActivity info;

    @Before
    public void startApp() throws Exception {
        server = AppHost.startServer();
        // The clock is set before the tabs start, so the first forecast is computed at 12:00.
        setClock(12, 0);
        tabs = AppHost.startTabs();
        info = AppHost.openTab(tabs.get(), "tab_live_info");
    }

    @After
    public void stopServer() {
        AppHost.stopServer(server);
    }

    private void setClock(int hour, int minute) {
        ZoneId zone = ZoneId.systemDefault();
        // A fixed date in the system zone; moving it from 12:00 to 12:02 turns the first tram's "3
        // mins" into "1 min" on refresh.
        server.clock = Clock.fixed(LocalDateTime.of(2026, 12, 17, hour, minute).atZone(zone).toInstant(), zone);
    }

    /** Taps Red in the line buttons and the Heuston row in the stop dialog. */
    private void chooseHeuston() {
        ViewGroup lines = info.findViewById(R.id.segm_btn_lines);
        // Child 0 is the Red Line button, and row 5 of the chooser that opens is Heuston, as the
        // HEU assert shows.
        lines.getChildAt(0).performClick();
        AppHost.chooseInDialog(5);
    }

    private PullToRefreshListView pullList() {
        return info.findViewById(R.id.pull_refresh_list);
    }

    private ListAdapter rows() {
        // The pull-to-refresh list wraps its adapter in a HeaderViewListAdapter, so the rows are
        // read from the wrapped one; it is null before any data arrives.
        ListAdapter adapter = pullList().getRefreshableView().getAdapter();
        return adapter == null ? null : ((HeaderViewListAdapter) adapter).getWrappedAdapter();
    }

    private String row(int position, int id) {
        View row = rows().getView(position, null, pullList().getRefreshableView());
        View view = row.findViewById(id);
        // Returns null for a view that is not visible, so an assertNull means the view is hidden
        // in that row.
        return view.getVisibility() != View.VISIBLE ? null : ((TextView) view).getText().toString();
    }

    private boolean rowSays(int position, String time) {
        // Checks for a missing adapter and for too few rows first, so it can be polled before the
        // forecast arrives.
        return rows() != null && rows().getCount() > position && time.equals(row(position, R.id.tv_time));
    }

    @Test
    public void choosingALineAndStopShowsItsTramsAndRefreshes() {
        chooseHeuston();
        assertEquals("HEU", AppHost.app().getCurrentStop().getAbrev());
        assertEquals("Heuston", ((TextView) info.findViewById(R.id.tv_tram_stop_name)).getText().toString());
        assertTrue(AppHost.waitFor(() -> rowSays(0, "3 mins"), 10000));

        // Six rows come back: row 0 opens the Outbound group and row 3 opens the Inbound group,
        // each with a header.
        assertEquals(6, rows().getCount());
        assertEquals("The Point", row(0, R.id.tv_destination));
        assertEquals("Outbound", row(0, R.id.tv_header));
        // The status line shows only on a group's first row.
        assertNull(row(1, R.id.view_status_line));
        assertEquals("9 mins", row(1, R.id.tv_time));
        assertEquals("Saggart", row(3, R.id.tv_destination));
        assertEquals("Inbound", row(3, R.id.tv_header));
        assertEquals("DUE", row(3, R.id.tv_time));
        String message = ((TextView) info.findViewById(R.id.tv_message)).getText().toString();
        // The server's message is shown after an HH:mm time and a full stop.
        assertTrue(message, message.matches("\\d\\d:\\d\\d\\. Red Line services operating normally"));
        assertEquals(View.VISIBLE, pullList().getVisibility());

        setClock(12, 2);
        // Starts a refresh in code as a pull would; with the clock two minutes later, the first
        // tram is due in one minute.
        pullList().setRefreshing(false);
        assertTrue(AppHost.waitFor(() -> rowSays(0, "1 min"), 10000));
    }

    @Test
    public void failedRequestHidesTheListAndSaysNoConnection() {
        // Stopping the server before the stop is chosen makes the forecast request fail.
        server.stop();
        chooseHeuston();
        TextView message = info.findViewById(R.id.tv_message);
        assertTrue(AppHost.waitFor(() -> "No internet connection".equals(message.getText().toString()), 10000));
        assertEquals(View.GONE, pullList().getVisibility());

        pullList().setRefreshing(false);
        // The refresh is in progress right after the call and must end on its own after the failed
        // request.
        assertTrue(pullList().isRefreshing());
        assertTrue(AppHost.waitFor(() -> !pullList().isRefreshing(), 10000));
    }

    @Test
    public void aClearedStopKeepsTheForecastHiddenOnTheNextReload() {
        chooseHeuston();
        assertTrue(AppHost.waitFor(() -> rowSays(0, "3 mins"), 10000));
        // Changing the app's current line clears the chosen stop, and the list hides at once.
        AppHost.app().setCurrentLineIdx(1);
        assertEquals(View.GONE, pullList().getVisibility());

        AppHost.controller(info).pause().resume();
        // For two seconds after resuming, the list must never become visible again.
        assertFalse(AppHost.waitFor(() -> pullList().getVisibility() == View.VISIBLE, 2000));
        assertEquals(info.getString(R.string.tv_choose_stop),
                ((TextView) info.findViewById(R.id.tv_tram_stop_name)).getText().toString());
    }

    @Test
    public void aReloadEndingWhilePausedQueuesNoOtherAndTheThreadEndsWithTheScreen() throws Exception {
        chooseHeuston();
        assertTrue(AppHost.waitFor(() -> rowSays(0, "3 mins"), 10000));
        // The field names must match InfoActivity's private fields, or getDeclaredField throws.
        Runnable reload = (Runnable) field("mScheduleTask");
        Handler schedule = (Handler) field("mHandler");
        AppHost.controller(info).pause();
        // Running the reload by hand while paused must not queue another one on the handler.
        reload.run();
        assertFalse(schedule.hasCallbacks(reload));

        AppHost.controller(info).stop().destroy();
        // The handler's looper runs on its own thread; after destroy, that thread must end within
        // five seconds.
        schedule.getLooper().getThread().join(5000);
        assertFalse(schedule.getLooper().getThread().isAlive());
    }

    private Object field(String name) throws Exception {
        Field field = InfoActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(info);
    }

    @Test
    public void showOnMapSelectsTheMapTabFocusedOnTheStop() {
        chooseHeuston();
        info.findViewById(R.id.btn_show_on_map).performClick();
        // Hands the intent started by the map button to the running tab activity as a new intent,
        // as the system would.
        tabs.newIntent(AppHost.lastStarted());
        assertEquals("tab_map", tabs.get().getTabHost().getCurrentTabTag());
        Intent map = shadowOf(AppHost.tabs(tabs.get()).getSpecByTag("tab_map")).getContentAsIntent();
        // The map tab's content intent carries the focus-on-one-stop extra set to true.
        assertTrue(map.getBooleanExtra(info.getString(R.string.extraTagFocusOnOneStop), false));
    }

    @Test
    public void getDirectionsByLocationState() {
        chooseHeuston();
        LocationManager locations = (LocationManager) info.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(53.3);
        here.setLongitude(-6.2);
        // GPS is enabled and given a fix, so the directions start from 53.3, -6.2.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).simulateLocation(here);
        info.findViewById(R.id.btn_get_directions).performClick();
        Intent directions = AppHost.lastStarted();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        // The saddr part comes from the simulated fix; the daddr part holds Heuston's coordinates
        // as the app has them.
        assertEquals("https://maps.google.com/maps?saddr=53.3,-6.2&daddr=53.34676,-6.29187",
                directions.getData().toString());

        // With every provider off, the button shows the location-unavailable dialog, whose
        // positive button opens the location settings.
        for (String provider : locations.getAllProviders()) {
            shadowOf(locations).setProviderEnabled(provider, false);
        }
        info.findViewById(R.id.btn_get_directions).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(info.getString(R.string.location_unavailable), shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, AppHost.lastStarted().getAction());

        // Without the fine-location permission, the button shows a toast instead of a dialog.
        shadowOf(AppHost.app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        info.findViewById(R.id.btn_get_directions).performClick();
        assertEquals(info.getString(R.string.toast_no_loc_permission), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void stopInfoParserGivesDirectionStateToTheFirstTramOnly() throws Exception {
        // Three trams are sent: the first has an empty destination, and the next two go to
        // Saggart.
        String xml = "<stopInfo created=\"2026-12-17T12:00:00\" stop=\"Heuston\" stopAbv=\"HEU\">"
                + "<message>All fine</message>"
                + "<direction name=\"Inbound\" statusMessage=\"Delays\" forecastsEnabled=\"true\" operatingNormally=\"false\">"
                + "<tram dueMins=\"2\" destination=\"\"/><tram dueMins=\"4\" destination=\"Saggart\"/>"
                + "<tram dueMins=\"9\" destination=\"Saggart\"/></direction></stopInfo>";
        TramStopInfo[] parsed = new TramStopInfo[1];
        TramStopInfoParserHandler handler = new TramStopInfoParserHandler();
        handler.addListener(stopInfo -> parsed[0] = stopInfo);
        new TramParser(handler).parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));

        assertEquals("All fine", parsed[0].getMessage());
        assertEquals("HEU", parsed[0].getStopAbbrev());
        List<TramInfo> trams = parsed[0].getTramInfos();
        // The tram with the empty destination is dropped, leaving two; the direction's name,
        // status and forecast flag land on the first kept tram only.
        assertEquals(2, trams.size());
        assertEquals("4", trams.get(0).getDueMins());
        assertEquals("Inbound", trams.get(0).getDirection());
        assertEquals("Delays", trams.get(0).getStatusMessage());
        assertTrue(trams.get(0).isForecastsEnabled());
        assertEquals("", trams.get(1).getDirection());
        assertTrue(!trams.get(1).isForecastsEnabled());
    }
}
