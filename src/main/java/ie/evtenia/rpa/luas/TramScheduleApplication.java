package ie.evtenia.rpa.luas;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.multidex.MultiDexApplication;

import ie.evtenia.rpa.luas.data.TramLine;
import ie.evtenia.rpa.luas.data.TramStop;
import ie.evtenia.rpa.luas.data.TramStopList;
import ie.evtenia.rpa.luas.screens.SplashScreenActivity;
import ie.evtenia.rpa.luas.utils.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Custom Application class.
 */
public class TramScheduleApplication extends MultiDexApplication {
    /**
     * A list, so adding the same listener twice makes it notified twice; removeListener drops one
     * occurrence per call.
     */
    private List<TramCurrentValuesListener> mTramStopsListeners = new ArrayList<>();
    /**
     * A set, so the same runnable instance queued twice runs once; run order is not defined.
     */
    private Set<Runnable> mCurrentActivityCreateRunnables = new HashSet<>();
    /**
     * Holds only the most recent activity sent to the splash screen; earlier ones are overwritten.
     */
    private Activity mCurrentActivity;
    private String sessionUUID;

    public static final int RC_SPLASH_ACTIVITY = 11; //request code

    /**Preference attributes names*/
    private final static String STOP_ABBR = "current_stop_abbr";
    private final static String LINE_IDX = "current_line_idx";
    
    private TramStopList mTramStopList;

    public interface TramCurrentValuesListener {
        void onStopSelected(TramStop oldStop, TramStop newStop);
        void onLineChanged(TramLine oldTramLine, TramLine newTramLine);
    }

    public TramStopList getTramStopList() {
        return mTramStopList;
    }

    public void setTramStopList(TramStopList tramStopList) {
        this.mTramStopList = tramStopList;
    }

    /**
     * Get the preferences of application. It is used to save form item
     * selections persistently.
     * 
     * @return Shared preferences object
     */
    private SharedPreferences getPreferences() {
        // The file name comes from the runtime class, so a subclass would read and write a
        // separate preferences file.
        return getSharedPreferences(this.getClass().getName(),
                Context.MODE_PRIVATE);
    }
    /**
     * Persist saving currentStop
     * @param stop
     */
    private void saveCurrentStopToPrefs(TramStop stop){
    	// commit writes synchronously, so the getters read the new value right after this returns.
    	getPreferences()
		.edit()
		.putString(STOP_ABBR, stop.getAbrev())
		.commit();
    }
    /**
     * Persist saving current Stop Abrev
     * @param abrev
     */
    private void saveCurrentStopToPrefs(String abrev){
    	getPreferences()
		.edit()
		.putString(STOP_ABBR, abrev)
		.commit();
    }
    /**
     * Persist saving current selected line index
     * @param lineIndex
     */
    private void saveCurrentLineToPrefs(int lineIndex){
    	getPreferences()
		.edit()
		.putInt(LINE_IDX, lineIndex)
		.commit();
    }
    /**
     * Return current selected line
     * @return
     */
    public TramLine getCurrentLine(){
    	if (mTramStopList != null){
    		return mTramStopList.getLineByIdx(getCurrentLineIdx());
    	}
    	
    	return null;
    }
    /**
     * Return current selected line index. By default is 0
     * @return
     */
    public int getCurrentLineIdx(){
    	// With nothing saved yet, the first line (index 0) is current.
    	return getPreferences().getInt(LINE_IDX, 0);
    }
    /**
     * Get the current selected stop abbreviation
     * @return
     */
    public String getCurrentStopAbbrev(){
    	return getPreferences().getString(STOP_ABBR, "");
    }
    
    /**
     * Set current selected line index
     * @param lineIndex
     */
    public void setCurrentLineIdx(int lineIndex){
    	// The old line is read before saving, and the new one after, because getCurrentLine reads
    	// the index back from preferences.
    	TramLine oldLine = getCurrentLine();
    	saveCurrentLineToPrefs(lineIndex);
    	TramLine tramLine = getCurrentLine();
    	notifyTramLineChanged(oldLine, tramLine);
    	
    	// Needs a non-null current line, so the stop list must already be loaded.
    	if (!tramLine.contais(getCurrentStop())){
    		setCurrentStopEmpty();
    	}
    }
    /**
     * Set the the current selected stop to empty.
     */
    private void setCurrentStopEmpty(){
    	TramStop oldStop = getCurrentStop();
    	
    	// Listeners then receive null as the new stop.
    	saveCurrentStopToPrefs("");
    	
    	notifyTramStopSelected(oldStop, null);
    }
    /**
     * Sets the current selected stop information.
     * 
     * @param stop
     */
    public void setCurrentStop(TramStop stop) {
    	// The old stop is read before saving, because getCurrentStop resolves it from the saved
    	// abbreviation.
    	TramStop oldStop = getCurrentStop();
    	
    	saveCurrentStopToPrefs(stop);

        // notify the current item
        notifyTramStopSelected(oldStop, stop);
    }

    /**
     * Sets the current selected stop information. If current selected line is
     * not same with the selected stop, it will be changed too.
     * 
     * @param stopAbrev
     */
    public void setCurrentStop(String stopAbrev) {
    	int lineIdx = -1;
    	ArrayList<TramLine> lineList = mTramStopList.getLines();
    	for (TramLine line : lineList){
    		for (TramStop stop : line.getStops()){
    			if (stop.getAbrev().equals(stopAbrev)){
    				// The break leaves only the inner loop, so when a stop is on several lines the
    				// last matching line wins.
    				lineIdx = lineList.indexOf(line);
    				break;
    			}
    		}
    	}
    	
    	// An unknown abbreviation changes nothing and notifies no one.
    	if (lineIdx < 0){
    		return;
    	}
    	
    	// Both old values are captured before the preferences are overwritten; afterwards they
    	// would return the new values.
    	TramStop oldStop = getCurrentStop();
    	TramLine oldLine = getCurrentLine();
    	
    	saveCurrentStopToPrefs(stopAbrev);
    	saveCurrentLineToPrefs(lineIdx);

    	TramStop newStop = getCurrentStop();
    	TramLine newLine = getCurrentLine();
    	
        // notify the current item
        notifyTramStopSelected(oldStop, newStop);
        // Stop listeners are notified before line listeners, both after both values are saved.
        notifyTramLineChanged(oldLine, newLine);
    }

    /**
     * Returns the current information about tram stop
     */
    public TramStop getCurrentStop() {
    	String stopAbrev = getCurrentStopAbbrev();
    	// Throws if the stop list has not been set yet; returns the first match in line order, or
    	// null when no stop matches.
    	ArrayList<TramLine> lineList = mTramStopList.getLines();
    	for (TramLine line : lineList){
    		for (TramStop stop : line.getStops()){
    			if (stop.getAbrev().equals(stopAbrev)){
    				return stop;
    			}
    		}
    	}
    	
    	return null;
    }
    /**
     * Add new listener in the listener list. Will be notified for
     * stopSelect and tramLineChanged.
     * @param listener
     */
    public void addListener(TramCurrentValuesListener listener) {
        mTramStopsListeners.add(listener);
    }

    /**
     * Removes the listener from the list.
     * @param listener
     */
    public void removeListener(TramCurrentValuesListener listener) {
        mTramStopsListeners.remove(listener);
    }

    /**
     * Notify listeners for stop selected changed
     * @param oldTramStop
     * @param newTramStop
     */
    private void notifyTramStopSelected(TramStop oldTramStop, TramStop newTramStop) {
        // A listener that adds or removes listeners from inside this callback breaks the
        // iteration.
        for (TramCurrentValuesListener listener : mTramStopsListeners) {
            listener.onStopSelected(oldTramStop,  newTramStop);
        }
    }
    /**
     * Notiffy listeners for line changed
     * @param oldTramLine
     * @param newTramLine
     */
    private void notifyTramLineChanged(TramLine oldTramLine, TramLine newTramLine) {
        for (TramCurrentValuesListener listener : mTramStopsListeners) {
            listener.onLineChanged(oldTramLine,  newTramLine);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("-----------onCreate Application -------------");

        if(Config.IF_DEBUG_MODE){
        }
    }

    public void finishAditionalActivity(){
        if (mCurrentActivity != null){
            mCurrentActivity.finish();
        }
    }
    /**
     * This method is called when an activity is created. This is normally called from the onCreate
     * method of an activity. We pass in a runnable which is executed after successfully performing
     * the appropriate startup behavior for the activities.
     * 
     * @param activity the activity being started
     * @param runnable the runnable to run
     */
    public void onCreateActivity(Activity activity, Runnable runnable) {
        // Until the stop list is set, the runnable is deferred and runs at the next
        // onStartActivity or onResumeActivity after loading.
        if (mTramStopList == null) {
            // Data hasn't been loaded yet. Start the splash screen activity and remember the
            // current activity.
            mCurrentActivity = activity;
            // Need to save off the runnable for later processing
            mCurrentActivityCreateRunnables.add(runnable);
            // Each call starts another splash screen while the data is still unloaded.
            startSplash(activity);
        } else {
            // The data has already been loaded, so the runnable can run right away.
            runnable.run();
        }
    }

    /**
     * This method is called when an activity is started (i.e. onStart). This is normally called
     * from the onStart method of an activity. We pass in a runnable which is executed after
     * successfully performing the appropriate startup behavior for the activities.
     * 
     * @param activity the activity being started
     */
    public void onStartActivity(Activity activity, Runnable runnable) {
        if (mTramStopList == null) {
            // Data hasn't been loaded yet. Start the splash screen activity and remember the
            // current activity.
            mCurrentActivity = activity;
            startSplash(activity);
        } else {
            // The data has already been loaded.
            if (mCurrentActivityCreateRunnables.size() > 0) {
                // If we have any pending runnables from when the activity was created before the
                // data was loaded, these need to be executed.
                for (Runnable createRunnable : mCurrentActivityCreateRunnables) {
                    createRunnable.run();
                }
                // Cleared after running so deferred runnables run once, even those queued by other
                // activities.
                mCurrentActivityCreateRunnables.clear();
            }
            // Deferred create runnables always run before this activity's start runnable.
            runnable.run();
        }
    }

    /**
     * This method is called when an activity is resumed (i.e. onResume). This is normally called
     * from the onResume method of an activity. We pass in a runnable which is executed after
     * successfully performing the appropriate resume behavior for the activities.
     * 
     * @param activity the activity being resumed
     */
    public void onResumeActivity(Activity activity, Runnable runnable) {
        // Same behavior as onStartActivity.
        onStartActivity(activity, runnable);
    }

    /**
     * This method is called when an activity is paused (i.e. onPause). This is normally called from
     * the onPause method of an activity. We pass in a runnable which is executed after successfully
     * performing the appropriate pause behavior for the activities.
     * 
     * @param activity the activity being paused
     */
    public void onPauseActivity(Activity activity, Runnable runnable) {
        // Before loading, pause and stop runnables are dropped, not deferred.
        if (mTramStopList != null) {
            runnable.run();
        }
    }

    /**
     * This method is called when an activity is stopped (i.e. onStop). This is normally called from
     * the onStop method of an activity. We pass in a runnable which is executed after successfully
     * performing the appropriate stop behavior for the activities.
     * 
     * @param activity the activity being stopped
     */
    public void onStopActivity(Activity activity, Runnable runnable) {
        if (mTramStopList != null) {
            runnable.run();
        }
    }
    /**
     * Starts the splashcreen
     * @param activity
     */
    private void startSplash(Activity activity) {
        activity.startActivity(new Intent(activity, SplashScreenActivity.class));
    }

    public void generateSessionUUID(){
        // Until this is called the session id is null; each call replaces it.
        sessionUUID = UUID.randomUUID().toString();
    }
    public String getSessionUUID(){
        return sessionUUID;
    }

}
