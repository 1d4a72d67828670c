/*
 * Runs the incident report flow in one fragment container, where each step replaces the whole
 * fragment. The message fragment is shown first, and sendMessage moves to the data fragment while
 * back returns to the message fragment. The test-mode methods show their own screens with the
 * given arguments. Saved responses feed getLatestResponse, which prefers the last tram-level one.
 */
package ie.evtenia.rpa.luas.screens.tabhost.tab_report;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import ie.evtenia.rpa.luas.R;
import ie.evtenia.rpa.luas.data.ReportIncidentData;
import ie.evtenia.rpa.luas.data.ResponseSuccessLevel;
import ie.evtenia.rpa.luas.screens.tabhost.LuasTabActivity;

import java.util.LinkedList;

public class ReportActivity extends AppCompatActivity implements Container {

    /**
     * Key and marker strings; back compares its message against EXTRA_SUCCESS rather than using it
     * as a key.
     */
    public static String ARG_MESSAGE = "ARG_MESSAGE";
    public static String EXTRA_PASSWORD = "EXTRA_PASSWORD";
    public static String EXTRA_SUCCESS = "EXTRA_SUCCESS";
    public static String EXTRA_TRAM_NO = "EXTRA_TRAM_NO";

    /**
     * Holds only responses whose SuccessLevel matches the TRAM level (ignoring case), in arrival
     * order; back clears it.
     */
    private final LinkedList<ReportIncidentData> data = new LinkedList<>();
    /**
     * Most recent response of any level; back does not clear it.
     */
    private ReportIncidentData latestData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_report);

        // On recreation the fragment manager restores the current fragment itself, and replacing
        // it here would reset the flow to its first step.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .setReorderingAllowed(true)
                    .replace(R.id.fragment_container_view, ReportMessageFragment.class, null)
                    .commit();
        }
    }

    @Override
    public void sendMessage(String message) {
        Bundle args = new Bundle();
        args.putString(ReportDataFragment.EXTRA_MESSAGE, message);
        getSupportFragmentManager().beginTransaction()
                .setReorderingAllowed(true)
                .replace(R.id.fragment_container_view, ReportDataFragment.class, args)
                .commit();
    }

    @Override
    public void back(String message) {
        data.clear();
        Bundle args = new Bundle();
        // The EXTRA_SUCCESS marker reaches the message fragment as an empty string, and any other
        // text is passed through; message must not be null, since equals is called on it.
        args.putString(ReportDataFragment.EXTRA_MESSAGE, message.equals(EXTRA_SUCCESS) ? "" : message);
        getSupportFragmentManager().beginTransaction()
                .setReorderingAllowed(true)
                .replace(R.id.fragment_container_view, ReportMessageFragment.class, args)
                .commit();
        // On success, LuasTabActivity is also started with an extra asking for the info tab, after
        // the message fragment replacement has been committed.
        if (message.equals(EXTRA_SUCCESS)) {
            Intent intent = new Intent(this, LuasTabActivity.class);
            intent.putExtra(getString(R.string.extraTagTabToOpen), getString(R.string.extraValueInfoTab));
            startActivity(intent);
        }
    }

    @Override
    public void saveResponse(ReportIncidentData response) {
        // equalsIgnoreCase is called on the level constant, so a null SuccessLevel does not match
        // and only updates latestData.
        if (ResponseSuccessLevel.TRAM.getLevel().equalsIgnoreCase(response.SuccessLevel)) {
            data.add(response);
        }
        latestData = response;
    }

    @Override
    public void showTramTestMode(Bundle args) {
        getSupportFragmentManager().beginTransaction()
                .setReorderingAllowed(true)
                .replace(R.id.fragment_container_view, TramTestModeFragment.class, args)
                .commit();
    }

    @Override
    public void showMainTestMode(Bundle args) {
        getSupportFragmentManager().beginTransaction()
                .setReorderingAllowed(true)
                .replace(R.id.fragment_container_view, TestModeMainFragment.class, args)
                .commit();
    }

    @Override
    public ReportIncidentData getLatestResponse() {
        // For example, saving tram-level A then other-level B gives data [A] and latestData B, so
        // A is returned; with only B saved, B is returned, and with nothing saved, null is
        // returned.
        if (data.isEmpty()) {
            return latestData;
        }
        return data.getLast();
    }
}
