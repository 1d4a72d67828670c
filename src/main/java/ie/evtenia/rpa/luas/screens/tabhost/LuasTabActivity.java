package ie.evtenia.rpa.luas.screens.tabhost;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import ie.evtenia.rpa.luas.R;
import ie.evtenia.rpa.luas.TramScheduleApplication;
import ie.evtenia.rpa.luas.screens.tabhost.tab_fares.FaresActivity;
import ie.evtenia.rpa.luas.screens.tabhost.tab_info.InfoActivity;
import ie.evtenia.rpa.luas.screens.tabhost.tab_map.MapActivity;
import ie.evtenia.rpa.luas.screens.tabhost.tab_news.NewsActivity;
import ie.evtenia.rpa.luas.screens.tabhost.tab_report.ReportActivity;
import ie.evtenia.rpa.luas.screens.tabhost.tab_times.TimesActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Main tab Tabhost activity for the Luas screen. 
 * Embeds 6 different tabs:
 * - Info tab
 * - Map tab
 * - Times tab
 * - News tab
 * - Report tab
 * - Fares tab
 * 
 */
public class LuasTabActivity extends TabActivity {

    /**
     * registered intents for a given  tab
     */
    private static final Map<Integer,Intent> mIntents = new HashMap<Integer,Intent>();
    /**
     * The ids double as tab indexes for setCurrentTab. They must match the order of the addTab
     * calls below.
     */
    private static final int TAB_INFO_ID = 0;
    private static final int TAB_MAP_ID = 1;
    private static final int TAB_TIMES_ID = 2;
    private static final int TAB_NEWS_ID = 3;
    private static final int TAB_REPORT_ID = 4;
    private static final int TAB_FARES_ID = 5;

	private static final int REQUEST_PERMISSION_CODE = 23;

	  /** Called when the activity is first created. */
    @Override
    public void onCreate(final Bundle pSavedInstanceState) {
        super.onCreate(pSavedInstanceState);
        // Window features must be requested before setContentView, or the call throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_tabhost);
		// Tabs and mIntents entries exist only once this runnable has run. Until then the static
		// setters below find no intent.
		getAppInstance().onCreateActivity(this, new Runnable() {
      @Override
      public void run() {
        final TabHost tabHost = getTabHost();
        
        TabWidget tabWidget = tabHost.getTabWidget();              
        tabWidget.setStripEnabled(false);

        // Set before any tab is added, so it also runs when TabHost selects the first tab added.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

          @Override
          public void onTabChanged(String tabId) {
            // Every title is reset to gray first, so only the current tab ends up purple.
            for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
              //  unselected
              TextView tv = tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title); //Unselected Tabs
              tv.setTextColor(getResources().getColor(R.color.gray_main_text));
            }
             //  Selected
            TextView tv = tabHost.getCurrentTabView().findViewById(android.R.id.title); 
            tv.setTextColor(getResources().getColor(R.color.purple));
      
          }
        });

        
        Intent intent;
        TabHost.TabSpec tabSpec;
      
        // Create an Intent to launch an Activity for the tab (to be reused)
        // Initialize a TabSpec for the the tab to be used in the
        // TabHost
        // Add the TabSpec to the TabHost
        // tab id order
        //     info/map/times/news/report/fares
      
        intent = new Intent().setClass(LuasTabActivity.this, InfoActivity.class);
        // register the intent
        mIntents.put(TAB_INFO_ID, intent);
        
        // The six tabs follow the order info, map, times, news, report, fares, matching TAB_*_ID.
        Resources res = getResources(); 
        tabSpec = tabHost.newTabSpec(getString(R.string.tabSpecTagLiveInfo))
                .setIndicator(getString(R.string.tab_title_info), ContextCompat.getDrawable(getBaseContext(), R.drawable.tab_info))
                .setContent(intent);
        tabHost.addTab(tabSpec);

        
        intent = new Intent().setClass(LuasTabActivity.this, MapActivity.class);
        // register the intent
        mIntents.put(TAB_MAP_ID, intent);
        tabSpec = tabHost.newTabSpec(getString(R.string.tabSpecTagMap))
                .setIndicator(getString(R.string.tab_title_map), ContextCompat.getDrawable(getBaseContext(), R.drawable.tab_map))
                .setContent(intent);
        tabHost.addTab(tabSpec);
        
        intent = new Intent().setClass(LuasTabActivity.this, TimesActivity.class);
        mIntents.put(TAB_TIMES_ID, intent);
        tabSpec = tabHost.newTabSpec(getString(R.string.tabSpecTagTimes))
                .setIndicator(getString(R.string.tab_title_times), ContextCompat.getDrawable(getBaseContext(), R.drawable.tab_times))
                .setContent(intent);
        tabHost.addTab(tabSpec);

        intent = new Intent().setClass(LuasTabActivity.this, NewsActivity.class);
        mIntents.put(TAB_NEWS_ID, intent);
        tabSpec = tabHost.newTabSpec(getString(R.string.tabSpecTagNews))
                .setIndicator(getString(R.string.tab_title_news), ContextCompat.getDrawable(getBaseContext(), R.drawable.tab_news))
                .setContent(intent);
        tabHost.addTab(tabSpec);

        intent = new Intent().setClass(LuasTabActivity.this, ReportActivity.class);
        mIntents.put(TAB_REPORT_ID, intent);
        tabSpec = tabHost.newTabSpec(getString(R.string.tabSpecTagReport))
                .setIndicator(getString(R.string.tab_title_report), ContextCompat.getDrawable(getBaseContext(), R.drawable.tab_report))
                .setContent(intent);
        tabHost.addTab(tabSpec);

        intent = new Intent().setClass(LuasTabActivity.this, FaresActivity.class);
        mIntents.put(TAB_FARES_ID, intent);
        tabSpec = tabHost.newTabSpec(getString(R.string.tabSpecTagFares))
                .setIndicator(getString(R.string.tab_title_fares), ContextCompat.getDrawable(getBaseContext(), R.drawable.tab_fares))
                .setContent(intent);
        tabHost.addTab(tabSpec);

        // style the tab indicators
        int tabsNo= tabHost.getTabWidget().getChildCount();
        // Runs after all addTab calls so that every indicator gets the background and text style.
        for (int i = 0; i < tabsNo; i++) {
        	View view = tabHost.getTabWidget().getChildAt(i);
            view.setBackgroundColor(res.getColor(R.color.gray_main));
            TextView title = view.findViewById(android.R.id.title);
            title.setTextAppearance(getBaseContext(), R.style.bottomTextAppearance);
     	}
        
        // set the default tab to open
        tabHost.setCurrentTab(TAB_INFO_ID);            
      }
    });
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The runnable passed here does nothing.
		getAppInstance().onStartActivity(this, new Runnable() {

			@Override
			public void run() {
				
			}
		});
	}
  
  /**
   * Gets the {@link TramScheduleApplication} running on this activity.
   * 
   * @return the Application instance
   */
  private TramScheduleApplication getAppInstance() {
    return (TramScheduleApplication) getApplication();
  }

  @Override
  protected void onNewIntent(final Intent pNewIntent) {
    super.onNewIntent(pNewIntent);
    
    // Null when the extra is absent. Calling equals on the resource string keeps that case
    // harmless.
    String tabToOpen = pNewIntent.getStringExtra(getString(R.string.extraTagTabToOpen));
    // The stored map intent is updated before its tab is selected.
    if (getString(R.string.extraValueMapTab).equals(tabToOpen)) {
    	//set the map intent to be focused on one Stop
    	LuasTabActivity.setMapIntentFocusOnOneStopValue(this, true);
    	getTabHost().setCurrentTab(TAB_MAP_ID);
    }
    if (getString(R.string.extraValueInfoTab).equals(tabToOpen)) {
    	//set the info intent to be focused on one Stop
    	LuasTabActivity.setInfoIntentFocusOnOneStopValue(this, true);
    	getTabHost().setCurrentTab(TAB_INFO_ID);
    }
      
  }
  
  /**
   * Set if the map in the MapActivity should stay focused on one Stop.
   * @param pContext The current Activity context
   * @param pFocusOnOneStopValue Does the map in the MapActivity focus on one Stop or multiple?
   */
  public static void setMapIntentFocusOnOneStopValue(Context pContext, boolean pFocusOnOneStopValue) {
      // mIntents is static and filled only in onCreate's runnable. Before that, the lookup returns
      // null and putExtra throws. The flag stays on the intent until it is set again.
      String lIntentTag = pContext.getString(R.string.extraTagFocusOnOneStop);
      Intent lMapIntent = mIntents.get(TAB_MAP_ID);
      lMapIntent.putExtra(lIntentTag, pFocusOnOneStopValue);
  }
  

  /**
   * Set if the InfoActivity should stay focused on one Stop.
   * @param pContext The current Activity context
   * @param pFocusOnOneStopValue Does the InfoActivity focus on one Stop or multiple?
   */
  public static void setInfoIntentFocusOnOneStopValue(Context pContext, boolean pFocusOnOneStopValue) {
      // Same precondition as the map setter. The info intent must already be registered in
      // mIntents.
      String lIntentTag = pContext.getString(R.string.extraTagFocusOnOneStop);
      Intent lInfoIntent = mIntents.get(TAB_INFO_ID);
      lInfoIntent.putExtra(lIntentTag, pFocusOnOneStopValue);
  }
  
}
