/*
 * Drives the map tab through the real tab host under Robolectric, against a local tram server that
 * is started before each test and stopped after it. The helpers read the map fragment's view tree.
 * Its first child wraps a group of TextViews, one per marker, and a second child, when there is
 * one, is the open info window. Stops load asynchronously, so each test opens the tab with
 * AppHost.openTab and then waits with AppHost.waitFor until markers appear. The map field must be
 * set before any helper runs, because every helper reads through it.
 */
package ie.evtenia.rpa.luas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import ie.evtenia.rpa.luas.screens.tabhost.LuasTabActivity;
import ie.evtenia.rpa.luas.screens.tabhost.tab_info.InfoActivity;
import ie.evtenia.rpa.luas.screens.tabhost.tab_map.MapActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.TramServer;

/** The map tab, as the app starts it, on the Maps stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.TabHostShadow.class, AppHost.ActivityShadow.class})
public class MapTabTest {

    // Started fresh before each test and handed to AppHost.stopServer afterwards; the server-down
    // test stops it early to force the connection failure.
    private TramServer server;
    private ActivityController<LuasTabActivity> tabs;
    // Null until a test assigns it from AppHost.openTab, so mapView, markerTitles, tapMarker,
    // infoWindow and googleMap must only be called after that.
    private MapActivity map;

    @Before
    public void startApp() throws Exception {
        server = AppHost.startServer();
        tabs = AppHost.startTabs();
    }

    @After
    public void stopServer() {
        AppHost.stopServer(server);
    }

    private ViewGroup mapView() {
        // Root view of the map fragment: child 0 wraps the marker group, and child 1, when
        // present, is the info window.
        return (ViewGroup) map.getSupportFragmentManager().findFragmentById(R.id.map).getView();
    }

    /** The marker views, each its marker's title. */
    private List<String> markerTitles() {
        // Goes two levels down, root child 0 and then its child 0, to the group whose children are
        // the marker TextViews; the casts throw if the tree is shaped differently.
        ViewGroup markers = (ViewGroup) ((ViewGroup) mapView().getChildAt(0)).getChildAt(0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < markers.getChildCount(); i++) {
            titles.add(((TextView) markers.getChildAt(i)).getText().toString());
        }
        return titles;
    }

    // Clicks the first marker whose text equals the title exactly; an absent title fails the test
    // with an AssertionError rather than clicking nothing.
    private void tapMarker(String title) {
        ViewGroup markers = (ViewGroup) ((ViewGroup) mapView().getChildAt(0)).getChildAt(0);
        for (int i = 0; i < markers.getChildCount(); i++) {
            if (((TextView) markers.getChildAt(i)).getText().toString().equals(title)) {
                markers.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no marker " + title);
    }

    /** The info window shown, or null. */
    private View infoWindow() {
        // With only the marker layer under the root this returns null, which the feature test
        // relies on after its tap hides the window.
        return mapView().getChildCount() > 1 ? mapView().getChildAt(1) : null;
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private GoogleMap googleMap() {
        // One-element array so the lambda can hand the map out; getMapAsync delivers it later, and
        // if it never arrives within the wait this returns null.
        GoogleMap[] ready = new GoogleMap[1];
        ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> ready[0] = m);
        AppHost.waitFor(() -> ready[0] != null, 2000);
        return ready[0];
    }

    @Test
    public void markersForStopsAndFeaturesAndATapOnAStopOpensItInTheInfoTab() {
        map = AppHost.openTab(tabs.get(), "tab_map");
        assertTrue(AppHost.waitFor(() -> markerTitles().contains("Lost and Found"), 10000));
        // The result is ignored on purpose: 24 stop markers plus 4 feature markers make exactly
        // 28, so this wait runs out its limit and only gives any duplicate markers time to appear
        // before the subList check.
        AppHost.waitFor(() -> markerTitles().size() > 28, 1000);
        List<String> titles = markerTitles();
        // Stop markers come first, so index 23, Broombridge, is the last stop and the feature
        // markers start at index 24.
        assertEquals("Saggart", titles.get(0));
        assertEquals("Broombridge", titles.get(23));
        // each feature once: three park-and-ride sites and one lost-and-found office
        List<String> features = titles.subList(24, titles.size());
        assertEquals(List.of("Park and Ride", "Park and Ride", "Park and Ride", "Lost and Found"), features);

        // A stop window shows the stop name as title and the line as snippet, while the marker's
        // own snippet packs line, abbreviation and two flags separated by semicolons.
        tapMarker("Heuston");
        View window = infoWindow();
        assertEquals("Heuston", text(window, R.id.balloon_item_title));
        assertEquals("Red Line", text(window, R.id.balloon_item_snippet));
        // Image and arrow are visible for stops; the feature test shows the arrow GONE for a
        // feature.
        assertEquals(View.VISIBLE, window.findViewById(R.id.image).getVisibility());
        assertEquals(View.VISIBLE, window.findViewById(R.id.arrow).getVisibility());
        assertEquals("Red Line;HEU;false;true", ((Marker) window.getTag()).getSnippet());

        // The click sets HEU as the current stop and starts an intent; only feeding that intent
        // back through newIntent switches the host to the live-info tab.
        window.performClick();
        assertEquals("HEU", AppHost.app().getCurrentStop().getAbrev());
        tabs.newIntent(AppHost.lastStarted());
        assertEquals("tab_live_info", tabs.get().getTabHost().getCurrentTabTag());
        InfoActivity info = AppHost.openTab(tabs.get(), "tab_live_info");
        assertEquals("Heuston", text(info.getWindow().getDecorView(), R.id.tv_tram_stop_name));
    }

    @Test
    public void featureInfoWindowShowsItsNameAndATapOnlyHidesIt() {
        map = AppHost.openTab(tabs.get(), "tab_map");
        assertTrue(AppHost.waitFor(() -> markerTitles().contains("Lost and Found"), 10000));
        tapMarker("Lost and Found");
        View window = infoWindow();
        assertEquals("Lost property office, Jervis", text(window, R.id.balloon_item_snippet));
        assertEquals(View.GONE, window.findViewById(R.id.arrow).getVisibility());
        // Called before the click so that the later assertNull reflects only what the click itself
        // started.
        AppHost.lastStarted();
        window.performClick();
        // A feature window click just hides the window: no window child remains, nothing is
        // started and no current stop is set.
        assertNull(infoWindow());
        assertNull(AppHost.lastStarted());
        assertNull(AppHost.app().getCurrentStop());
    }

    @Test
    public void showOnMapCentresOnTheCurrentStopOnce() {
        // Current stop is set before the intent carrying extraValueMapTab, so opening the map tab
        // focuses on DUN.
        AppHost.app().setCurrentStop("DUN");
        tabs.newIntent(new Intent().putExtra(tabs.get().getString(R.string.extraTagTabToOpen),
                tabs.get().getString(R.string.extraValueMapTab)));
        map = AppHost.openTab(tabs.get(), "tab_map");
        GoogleMap googleMap = googleMap();

        // Camera target matches Dundrum's latitude within 1e-5 at zoom 15, and its window is
        // already open without a tap.
        assertEquals(53.29227, googleMap.getCameraPosition().target.latitude, 1e-5);
        assertEquals(15f, googleMap.getCameraPosition().zoom, 0);
        assertEquals("Dundrum", text(infoWindow(), R.id.balloon_item_title));
        Intent mapIntent = shadowOf(AppHost.tabs(tabs.get()).getSpecByTag("tab_map")).getContentAsIntent();
        // Read with a default of true, so false proves the focus flag in the map tab's content
        // intent was cleared after centring, which keeps a later opening from centring again.
        assertFalse(mapIntent.getBooleanExtra(map.getString(R.string.extraTagFocusOnOneStop), true));
    }

    @Test
    public void serverDownShowsTheConnectionDialog() {
        // Stopped before the tab opens, so the tab's load fails and an appcompat AlertDialog has
        // to appear within the wait.
        server.stop();
        map = AppHost.openTab(tabs.get(), "tab_map");
        assertTrue(AppHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog, 10000));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
