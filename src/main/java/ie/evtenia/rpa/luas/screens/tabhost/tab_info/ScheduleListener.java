/*
 * Callback for each forecast fetch result; InfoActivity calls it on the UI thread.
 */
package ie.evtenia.rpa.luas.screens.tabhost.tab_info;

import ie.evtenia.rpa.luas.screens.SplashScreenActivity;

public interface ScheduleListener {

    void onScheduleChanged(SplashScreenActivity.GetDataTaskResultWrapper result);
}
