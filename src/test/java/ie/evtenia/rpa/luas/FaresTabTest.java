/*
 * Drives the fares tab through AppHost against a local TramServer. Before each test the server and
 * the tab activity are started; each UI test then sets the current stop, opens the tab and taps
 * views and chooser-dialog rows. It waits on the main looper until the server's fares reach the
 * labels. The last two tests check FareCalcParserHandler and FareCalcParams directly, with no
 * screen.
 */
package ie.evtenia.rpa.luas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import ie.evtenia.rpa.luas.data.FareCalcInfo;
import ie.evtenia.rpa.luas.data.FareCalcParams;
import ie.evtenia.rpa.luas.data.TramStop;
import ie.evtenia.rpa.luas.parser.FareCalcParserHandler;
import ie.evtenia.rpa.luas.parser.TramParser;
import ie.evtenia.rpa.luas.screens.tabhost.LuasTabActivity;
import ie.evtenia.rpa.luas.screens.tabhost.tab_fares.FaresActivity;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.TramServer;

/** The fares tab, as the app starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.TabHostShadow.class, AppHost.ActivityShadow.class})
public class FaresTabTest {

    // Started before each test and stopped after it; one test stops it early so that the fare
    // request fails.
    private TramServer server;
    private LuasTabActivity tabs;

    @Before
    public void startApp() throws Exception {
        server = AppHost.startServer();
        tabs = AppHost.startTabs().get();
    }

    @After
    public void stopServer() {
        AppHost.stopServer(server);
    }

    // Reads the text of a TextView in the fares screen by its id.
    private static String text(FaresActivity fares, int id) {
        return ((TextView) fares.findViewById(id)).getText().toString();
    }

    @Test
    public void choosingStopsAndPassengersShowsTheServersPrices() {
        // Set before the tab opens, so the screen shows Saggart as the start point when it is
        // created.
        AppHost.app().setCurrentStop("SAG");
        FaresActivity fares = AppHost.openTab(tabs, "tab_fares");
        assertEquals("Saggart", text(fares, R.id.tv_start_point));
        // With no destination chosen yet, the fare stays at zero.
        assertEquals("€0.00", text(fares, R.id.tv_peak));

        fares.findViewById(R.id.view_choose_destination).performClick();
        // Row 11 of the destination chooser is The Point, as the next assert shows.
        AppHost.chooseInDialog(11);
        assertEquals("The Point", text(fares, R.id.tv_destination));
        // The fare comes back from the server asynchronously; waitFor runs the main looper until
        // the label changes or 10 seconds pass.
        assertTrue(AppHost.waitFor(() -> text(fares, R.id.tv_peak).equals("€3.20"), 10000));

        fares.findViewById(R.id.btn_adults_count).performClick();
        // Row 2 gives two adults and row 1 one child; the new counts make the screen ask again and
        // show the higher fares.
        AppHost.chooseInDialog(2);
        fares.findViewById(R.id.btn_children_count).performClick();
        AppHost.chooseInDialog(1);
        assertEquals("Adults: 2", text(fares, R.id.btn_adults_count));
        assertTrue(AppHost.waitFor(() -> text(fares, R.id.tv_peak).equals("€7.70"), 10000));
        assertEquals("€7.10", text(fares, R.id.tv_offpeak));
    }

    @Test
    public void lineButtonsSwitchTheStopListsAndResetTheStops() {
        AppHost.app().setCurrentStop("SAG");
        FaresActivity fares = AppHost.openTab(tabs, "tab_fares");
        ((ViewGroup) fares.findViewById(R.id.segm_btn_lines)).getChildAt(1).performClick();

        // Switching to the second line clears the start point and opens the start chooser for that
        // line.
        assertEquals("Choose start", text(fares, R.id.tv_start_point));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Green Line", ((TextView) dialog.findViewById(R.id.list_title)).getText().toString());
        ListView list = dialog.findViewById(R.id.list_chooser);
        // Builds row 0 from the adapter directly, since the dialog's list is never laid out here.
        TextView first = list.getAdapter().getView(0, null, list).findViewById(R.id.title);
        assertEquals("Brides Glen", first.getText().toString());

        // the chosen line and stops stay when the user leaves the tab and comes back
        AppHost.chooseInDialog(0);
        fares.findViewById(R.id.view_choose_destination).performClick();
        AppHost.chooseInDialog(3);
        // Pausing and resuming acts like leaving the tab and coming back; the chosen stops and the
        // pushed line button must survive it.
        AppHost.controller(fares).pause().resume();
        assertEquals("Brides Glen", text(fares, R.id.tv_start_point));
        assertEquals("Sandyford", text(fares, R.id.tv_destination));
        assertTrue(((ViewGroup) fares.findViewById(R.id.segm_btn_lines)).getChildAt(1).isSelected());
    }

    @Test
    public void failedRequestShowsTheErrorDialogAndResetsTheLabels() {
        // Stopping the server before any request makes the fare request fail.
        server.stop();
        AppHost.app().setCurrentStop("SAG");
        FaresActivity fares = AppHost.openTab(tabs, "tab_fares");
        fares.findViewById(R.id.view_choose_destination).performClick();
        AppHost.chooseInDialog(3);
        // Waits for an AlertDialog that has no chooser list, which tells the error dialog apart
        // from the stop choosers.
        assertTrue(AppHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().findViewById(R.id.list_chooser) == null, 10000));
        // After the failure even the start point set from SAG is reset, along with the destination
        // and the fares.
        assertEquals("Choose start", text(fares, R.id.tv_start_point));
        assertEquals("Choose destination", text(fares, R.id.tv_destination));
        assertEquals("€0.00", text(fares, R.id.tv_offpeak));
    }

    @Test
    public void fareCalcParserReadsParamsAndResult() throws Exception {
        // The reply holds the parameters it was asked with and the result: peak, off-peak and
        // zones travelled.
        String xml = "<farecalc created=\"2026-12-17T12:00:00\"><params from=\"SAG\" to=\"TPT\" adults=\"2\" children=\"1\"/>"
                + "<result peak=\"7.70\" offpeak=\"7.10\" zonesTravelled=\"4\"/></farecalc>";
        FareCalcInfo[] parsed = new FareCalcInfo[1];
        FareCalcParserHandler handler = new FareCalcParserHandler();
        handler.addListener(info -> parsed[0] = info);
        new TramParser(handler).parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));

        // The created stamp is kept as the raw string, not converted to a Date.
        assertEquals("2026-12-17T12:00:00", parsed[0].getDate());
        assertEquals("TPT", parsed[0].getFareCalcParams().getTo().getAbrev());
        assertEquals(2, parsed[0].getFareCalcParams().getAdultsCount());
        // Prices are floats, so they are compared within 1e-6.
        assertEquals(7.7f, parsed[0].getFareCalcResult().getPeak(), 1e-6);
        assertEquals(7.1f, parsed[0].getFareCalcResult().getOffpeak(), 1e-6);
        assertEquals(4, parsed[0].getFareCalcResult().getZonesTravelled());
    }

    @Test
    public void fareCalcParamsIsFullOnlyWithBothStopsAndCountsAndTellsEachChange() {
        FareCalcParams params = new FareCalcParams();
        List<String> reasons = new ArrayList<>();
        List<FareCalcParams> seen = new ArrayList<>();
        params.addListener((changed, reason) -> {
            reasons.add(reason + (changed.isDataFull() ? " full" : ""));
            seen.add(changed);
        });
        // Setting both stops at once reports one change, named after the method.
        params.setFromAndTo(new TramStop("SAG"), new TramStop("TPT"));
        params.setAdultsCount(0);
        // Data becomes full only once both stops and both counts are set; counts of zero still
        // count as set.
        params.setChildrenCount(0);
        // Clearing the destination makes the data no longer full.
        params.setTo(null);
        assertEquals(List.of("setFromAndTo", "setAdultsCount", "setChildrenCount full", "setTo"), reasons);
        // The listener receives a separate object, not the params themselves, so later changes do
        // not alter what it saw.
        assertNotSame(params, seen.get(2));
        assertFalse(params.isDataFull());
    }
}
