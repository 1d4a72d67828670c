/*
 * Drives the report tab: the identify poll that prefills the report form, sending reports to a
 * local server, validation and error dialogs, location updates tied to the lifecycle, a test mode,
 * and a few private rules called directly. startApp places the device at Heuston with a simulated
 * GPS fix. It then routes RxJava's new-thread scheduler to a TestScheduler and its io scheduler to
 * trampoline before opening the tab, so a poll fires only when poll() advances virtual time. The
 * hooks are installed before openTab so the tab's Rx work uses them, and RxJavaPlugins.reset in
 * teardown removes them. The helpers view, next and send act on whichever fragment currently fills
 * the container.
 */
package ie.evtenia.rpa.luas;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import ie.evtenia.rpa.luas.data.ReportIncidentData;
import ie.evtenia.rpa.luas.screens.tabhost.LuasTabActivity;
import ie.evtenia.rpa.luas.screens.tabhost.tab_report.ReportActivity;
import ie.evtenia.rpa.luas.screens.tabhost.tab_report.ReportDataFragment;
import ie.evtenia.rpa.luas.screens.tabhost.tab_report.ReportMessageFragment;
import ie.evtenia.rpa.luas.screens.tabhost.tab_report.TestModeMainFragment;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.schedulers.TestScheduler;

import stubs.server.TramServer;

/** The report tab, as the app starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.TabHostShadow.class, AppHost.ActivityShadow.class})
public class ReportTabTest {

    private TramServer server;
    private LuasTabActivity tabs;
    private ReportActivity report;
    // Virtual clock for the polls; nothing scheduled on it runs until advanceTimeBy moves it.
    private final TestScheduler polls = new TestScheduler();

    @Before
    public void startApp() throws Exception {
        server = AppHost.startServer();
        tabs = AppHost.startTabs().get();
        // on a tram at Heuston, Red Line
        LocationManager locations = (LocationManager) AppHost.app().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        // The GPS provider is enabled and given this fix before the tab opens, so the tab's
        // location requests have a position to report.
        here.setLatitude(53.3468);
        here.setLongitude(-6.2919);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).simulateLocation(here);
        // The stations load and each 2-s poll runs on this thread, a tick only when the test calls it.
        RxJavaPlugins.setNewThreadSchedulerHandler(scheduler -> polls);
        // Trampoline runs io work inline on the calling thread, so no real background thread is
        // involved in loads or sends.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        // Opened only after both hooks are set, so the Rx work the tab starts picks up the test
        // schedulers.
        report = AppHost.openTab(tabs, "tab_report");
    }

    @After
    public void stopServer() {
        AppHost.stopServer(server);
        // Clears the scheduler hooks so later tests get RxJava's defaults, not this instance's
        // TestScheduler.
        RxJavaPlugins.reset();
    }

    private Fragment shown() {
        // The report flow swaps message, data and test-mode fragments into this one container;
        // this returns whichever is there now.
        return report.getSupportFragmentManager().findFragmentById(R.id.fragment_container_view);
    }

    private <T extends android.view.View> T view(int id) {
        return shown().requireView().findViewById(id);
    }

    /** One 2-s poll, then the main looper runs past its reply and its 10-ms location posts. */
    private void poll() {
        // Advancing exactly 2 s fires one tick of the 2-s poll; 4 s would run two polls in a row.
        polls.advanceTimeBy(2, TimeUnit.SECONDS);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Types the message and taps Next after an identify reply, with no post of the poll pending. */
    private void next(String message) {
        // Polls first so that the identify reply is in before Next, since the data form is
        // prefilled from it.
        poll();
        EditText text = view(R.id.report_message);
        text.setText(message);
        view(R.id.next_button).performClick();
        // Runs the fragment transaction the click posted, so shown() afterwards returns the next
        // screen.
        shadowOf(getMainLooper()).idle();
    }

    private void send(String tramNumber) {
        ((EditText) view(R.id.travelling_number_edittext)).setText(tramNumber);
        ((SwitchCompat) view(R.id.report_switch)).setChecked(true);
        view(R.id.send_button).performClick();
    }

    private AlertDialog dialogFragment(String tag) {
        AppHost.waitFor(() -> report.getSupportFragmentManager().findFragmentByTag(tag) != null, 10000);
        // Waits for a DialogFragment with this tag; requireDialog throws if it has no dialog, and
        // the cast fails unless the dialog is an appcompat AlertDialog.
        return (AlertDialog) ((DialogFragment) report.getSupportFragmentManager().findFragmentByTag(tag)).requireDialog();
    }

    private static String selected(Spinner spinner) {
        // String.valueOf turns a null selection into "null" instead of throwing.
        return String.valueOf(spinner.getSelectedItem());
    }

    @Test
    public void reportPrefilledFromIdentifyIsSentAndStored() {
        next("Fight on the tram");
        assertTrue(shown() instanceof ReportDataFragment);
        assertEquals("Red Line", selected(view(R.id.travelling_on_spinner)));
        assertEquals("3006", ((EditText) view(R.id.travelling_number_edittext)).getText().toString());
        assertEquals("The Point", selected(view(R.id.travelling_to_spinner)));
        assertEquals("Smithfield", selected(view(R.id.next_stop_spinner)));
        // Send starts disabled; send() sets the tram number and checks the report switch before it
        // clicks.
        assertFalse(view(R.id.send_button).isEnabled());

        // The line icon opens a popup window; only its appearing within the wait is checked.
        view(R.id.travelling_on_icon).performClick();
        assertTrue(AppHost.waitFor(() -> shadowOf(AppHost.app()).getLatestPopupWindow() != null
                && shadowOf(AppHost.app()).getLatestPopupWindow().isShowing(), 2000));

        send("3006");
        AlertDialog success = dialogFragment("SuccessDialog");
        assertEquals(1, server.reports.size());
        Map<String, String> stored = server.reports.get(0);
        assertEquals("Fight on the tram", stored.get("Description"));
        assertEquals("3006", stored.get("TramId"));
        assertEquals("1", stored.get("LineId"));
        assertEquals("Red Line", stored.get("LineManualText"));
        assertEquals("The Point", stored.get("DestinationStopManualText"));
        assertEquals(AppHost.app().getSessionUUID(), stored.get("SessionId"));
        // Source id 1 on every field means each value kept the identified one, matching
        // getSourceType returning 1 for equal values in sourceTypesAutoEditedManual.
        for (String source : new String[] {"LineSourceId", "TramIdSourceId", "DestinationStopSourceId", "NextStopSourceId"}) {
            assertEquals(source, "1", stored.get(source));
        }

        // Confirming success resets to an empty message form and starts the tab activity with the
        // info value in the tab-to-open extra.
        success.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(shown() instanceof ReportMessageFragment);
        assertEquals("", ((EditText) view(R.id.report_message)).getText().toString());
        Intent info = AppHost.lastStarted();
        assertEquals(LuasTabActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("info", info.getStringExtra(report.getString(R.string.extraTagTabToOpen)));
    }

    @Test
    public void shortTramNumberIsRefusedAndAFailedSendCanBeLeftOrRepeated() throws Exception {
        next("Stones thrown");
        // A two-digit number is refused before sending, with a dialog whose message is
        // field_validation_error.
        send("12");
        Dialog validation = ShadowDialog.getLatestDialog();
        assertTrue(validation.isShowing());
        assertEquals(report.getString(R.string.field_validation_error),
                ((TextView) validation.findViewById(android.R.id.message)).getText().toString());

        // The server is stopped before the valid send, so the send ends in ReportErrorDialog and
        // stores nothing.
        server.stop();
        validation.dismiss();
        send("3010");
        AlertDialog error = dialogFragment("ReportErrorDialog");
        assertTrue(server.reports.isEmpty());

        // A fresh server is started, but the negative button abandons the report and returns to
        // the message form.
        server = AppHost.startServer();
        error.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(shown() instanceof ReportMessageFragment);

        // Second pass: the positive button resends to the restarted server. TramIdSourceId is 3
        // because the typed 3010 differs from the identified 3006, the value getSourceType gives
        // for a changed field.
        next("Stones thrown");
        server.stop();
        send("3010");
        error = dialogFragment("ReportErrorDialog");
        server = AppHost.startServer();
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.waitFor(() -> server.reports.size() == 1, 10000));
        assertEquals("3010", server.reports.get(0).get("TramId"));
        assertEquals("3", server.reports.get(0).get("TramIdSourceId"));
    }

    @Test
    public void leavingTheFormWhileItsReportIsSentStillSendsIt() {
        List<Runnable> sends = new ArrayList<>();
        // AsyncTask bodies are collected here instead of run, so the send is held back while the
        // test leaves the form.
        ShadowPausedAsyncTask.overrideExecutor(sends::add);
        next("Fight on the tram");
        send("3006");
        // Back returns to the message form while the send is still pending in the list.
        report.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertTrue(shown() instanceof ReportMessageFragment);

        // Running the held send only after the form is gone still stores the report.
        sends.get(0).run();
        shadowOf(getMainLooper()).idle();
        assertEquals(1, server.reports.size());
        assertEquals("3006", server.reports.get(0).get("TramId"));
    }

    private List<LocationListener> locationUpdates() {
        // Listeners currently registered with the shadow LocationManager; an empty list means
        // updates were removed.
        return shadowOf((LocationManager) AppHost.app().getSystemService(Context.LOCATION_SERVICE))
                .getLocationUpdateListeners();
    }

    @Test
    public void leavingAPollingScreenEndsItsLocationUpdates() {
        // One poll registers listeners, and pause must remove them, both on the message screen and
        // later in test mode.
        poll();
        assertFalse(locationUpdates().isEmpty());
        AppHost.controller(report).pause();
        assertTrue(locationUpdates().isEmpty());
        AppHost.controller(report).resume();

        testMode("3006");
        assertFalse(locationUpdates().isEmpty());
        AppHost.controller(report).pause();
        assertTrue(locationUpdates().isEmpty());
    }

    @Test
    public void aDeniedLocationIsAskedForOnlyOnce() {
        // With the permission denied, the first resume requests it; the second resume leaves the
        // same request object as the last one, so it did not ask again.
        shadowOf(AppHost.app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        AppHost.controller(report).pause().resume();
        ShadowActivity.PermissionsRequest asked = shadowOf(report).getLastRequestedPermission();
        assertNotNull(asked);
        AppHost.controller(report).pause().resume();
        assertSame(asked, shadowOf(report).getLastRequestedPermission());

        // Test-mode polls follow the same rule: the request seen after the first poll is still the
        // last one after the second.
        next("TESTMODE secret");
        ((EditText) view(R.id.tram_no)).setText("3006");
        view(R.id.next_button).performClick();
        shadowOf(getMainLooper()).idle();
        poll();
        asked = shadowOf(report).getLastRequestedPermission();
        poll();
        assertSame(asked, shadowOf(report).getLastRequestedPermission());
    }

    private void testMode(String tramNumber) {
        // The TESTMODE message leads to the test-mode fragment with the typed tram number; after
        // one poll the server's number, 3006, fills the calculated field for comparison.
        next("TESTMODE secret");
        ((EditText) view(R.id.tram_no)).setText(tramNumber);
        view(R.id.next_button).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(shown() instanceof TestModeMainFragment);
        poll();
        assertEquals("3006", ((EditText) view(R.id.calc_tram_no_edittext)).getText().toString());
    }

    @Test
    public void testModeShowsWhetherTheServersTramNumberMatches() {
        // Typed 3006 equals the server's 3006, so success colours are shown; in the next test 3999
        // gives the error background.
        testMode("3006");
        assertEquals(report.getColor(R.color.calc_tram_no_bg_success_color),
                ((ColorDrawable) view(R.id.traveling_number).getBackground()).getColor());
        assertEquals(report.getColor(R.color.calc_tram_no_text_success_color),
                ((TextView) view(R.id.traveling_number_text)).getCurrentTextColor());
    }

    @Test
    public void testModeShowsAMismatch() {
        testMode("3999");
        assertEquals(report.getColor(R.color.calc_tram_no_bg__error_color),
                ((ColorDrawable) view(R.id.traveling_number).getBackground()).getColor());
    }

    @Test
    public void sourceTypesAutoEditedManual() throws Exception {
        // The fragment is never attached; the private methods are called directly through
        // reflection.
        ReportDataFragment form = new ReportDataFragment();
        Method source = ReportDataFragment.class.getDeclaredMethod("getSourceType", String.class, String.class);
        Method lineSource = ReportDataFragment.class.getDeclaredMethod("getLineSourceType", int.class, int.class);
        source.setAccessible(true);
        lineSource.setAccessible(true);
        // getSourceType returns 1 when both values are equal (two empties included), 2 when only
        // the first is empty, and 3 when both are set and differ. getLineSourceType follows the
        // same pattern with 0 as the unset line.
        assertEquals(1, source.invoke(form, "Heuston", "Heuston"));
        assertEquals(3, source.invoke(form, "Heuston", "Connolly"));
        assertEquals(2, source.invoke(form, "", "Connolly"));
        assertEquals(1, source.invoke(form, "", ""));
        assertEquals(1, lineSource.invoke(form, 1, 1));
        assertEquals(3, lineSource.invoke(form, 1, 2));
        assertEquals(2, lineSource.invoke(form, 0, 1));
    }

    @Test
    public void latestResponsePrefersTheNewestTramLevelReply() {
        // Only created, not set up, since saveResponse and getLatestResponse are called without
        // going through the lifecycle.
        ReportActivity activity = Robolectric.buildActivity(ReportActivity.class).get();
        ReportIncidentData tram1 = reply("tram");
        ReportIncidentData tram2 = reply("TRAM");
        ReportIncidentData line = reply("line");
        // A line-level reply counts while nothing better is saved. Later tram replies replace it
        // whatever their letter case, and a later "none" reply does not displace the newest tram
        // one.
        activity.saveResponse(line);
        assertSame(line, activity.getLatestResponse());
        activity.saveResponse(tram1);
        activity.saveResponse(tram2);
        activity.saveResponse(reply("none"));
        assertSame(tram2, activity.getLatestResponse());
    }

    private static ReportIncidentData reply(String level) {
        ReportIncidentData data = new ReportIncidentData();
        // SuccessLevel is the only field set; the rest keep their defaults.
        data.SuccessLevel = level;
        return data;
    }
}
