/*
 * Callbacks that report fragments use to have the hosting activity switch screens and keep
 * incident responses; ReportActivity implements them.
 */
package ie.evtenia.rpa.luas.screens.tabhost.tab_report;

import android.os.Bundle;

import ie.evtenia.rpa.luas.data.ReportIncidentData;

public interface Container {

    void sendMessage(String message);

    void back(String message);

    void saveResponse(ReportIncidentData response);

    void showTramTestMode(Bundle args);

    void showMainTestMode(Bundle args);

    ReportIncidentData getLatestResponse();

}
