/*
 * Shows the live tram forecast for the stop currently chosen in the application, and fetches it on
 * a background looper thread. mScheduleTask requests and decrypts the stop's forecast on the
 * handler thread made in initialize. It then posts the result to the UI thread, where
 * notifyScheduleChanged passes it to each registered ScheduleListener, this activity included,
 * which parses the XML into the pull-to-refresh list. The task queues itself again every 30
 * seconds while the activity is resumed. onResume, a stop change and a pull-down each replace any
 * queued run with an immediate one. Line and stop changes arrive from the application between
 * onResume and onPause.
 */
package ie.evtenia.rpa.luas.screens.tabhost.tab_info;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import ie.evtenia.rpa.luas.R;
import ie.evtenia.rpa.luas.TramScheduleApplication;
import ie.evtenia.rpa.luas.data.TramLine;
import ie.evtenia.rpa.luas.data.TramStop;
import ie.evtenia.rpa.luas.data.TramStopInfo;
import ie.evtenia.rpa.luas.data.TramStopList;
import ie.evtenia.rpa.luas.parser.TramParser;
import ie.evtenia.rpa.luas.parser.TramStopInfoParserHandler;
import ie.evtenia.rpa.luas.parser.TramStopInfoParserListener;
import ie.evtenia.rpa.luas.screens.SplashScreenActivity;
import ie.evtenia.rpa.luas.screens.tabhost.ChooseStopAdapter;
import ie.evtenia.rpa.luas.screens.tabhost.LuasTabActivity;
import ie.evtenia.rpa.luas.ui.SegmentedButton;
import ie.evtenia.rpa.luas.utils.DateFormatter;
import ie.evtenia.rpa.luas.utils.FeatureHelper;
import ie.evtenia.rpa.luas.utils.GPSLocationHelper;
import ie.evtenia.rpa.luas.utils.Log;
import ie.evtenia.rpa.luas.utils.NetworkConnector;
import ie.evtenia.rpa.luas.utils.ServerUrl;
import ie.evtenia.rpa.luas.utils.SimpleCrypto;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.xml.sax.SAXException;

/**
 * Plays both listener roles: the application reports line and stop changes to it, and it registers
 * itself as a ScheduleListener for its own fetch results.
 */
public class InfoActivity extends ListActivity implements TramScheduleApplication.TramCurrentValuesListener, ScheduleListener {

    private final static String COMMA = ",";
    private final static String AMP = "&";
    private Button mGetDirectionsBtn;
    private View mChooseBtnView;
    private ImageView mStopImageView;
    private TextView mStopTextView;
    private TextView mMessageTextView;
    private Button mShowOnMapBtn;
    /**
     * Set once onCreateDialog builds the choose-stop dialog, which only happens through
     * showDialog. onPause dismisses that dialog only after this is set, because dismissDialog
     * throws for an id that was never shown.
     */
    private boolean mWasChooseStopDialogCreated = false;
    private SegmentedButton linesSegmBtn;
    private PullToRefreshListView mPullRefreshListView;
    /**
     * Bound to the schedule thread's looper, so every fetch runs off the UI thread; onDestroy
     * quits that looper.
     */
    private Handler mHandler;

    /**
     * Set when a directions request got no location and the enable-location prompt was shown.
     * onResume then calls getDirections once more, for example after the user comes back from the
     * location settings screen.
     */
    private boolean ifToGetDirrections = false;
    /** True between onResume and onPause; a reload that ends while paused does not queue another. */
    private volatile boolean mIsResumed;

    private GPSLocationHelper mGpsLocationHelper;

    private static final String SCHEDULE_THREAD_NAME = "Schedule thread";
    private static final int SCHEDULE_INITIAL_DELAY = 0;
    /**
     * Gap of 30 000 ms between automatic reloads while the screen is resumed.
     */
    private static final int SCHEDULE_RELOAD_DELAY = 30 * 1000;
    /**
     * Called on the UI thread in the order added; initialize adds the activity itself.
     */
    private List<ScheduleListener> mScheduleListeners = new ArrayList<ScheduleListener>();
    private Runnable mScheduleTask = new Runnable() {
        @Override
        public void run() {
            // Listeners get this default, an empty string with no error, when no stop is chosen;
            // onScheduleChanged treats it as nothing to show.
            SplashScreenActivity.GetDataTaskResultWrapper wrapper = new SplashScreenActivity.GetDataTaskResultWrapper("", false, false);
            TramStop stop = getTramApplication().getCurrentStop();
            if( stop != null ) {
                // The builder is built twice: once for the URL, and once for the headers that the
                // request needs.
                String url = new ServerUrl.ForcastUrlBuilder(stop.getAbrev()).build().getCurrentUrl();
                Map<String, String> headers = new ServerUrl.ForcastUrlBuilder(stop.getAbrev()).build().getHeaders(InfoActivity.this);
                String infoXml;
                NetworkConnector connector = new NetworkConnector();
                try {
                    connector.addHeaders(headers);
                    infoXml = connector.request(url);
                    // Only the decrypted text reaches the listeners; a URISyntaxException or
                    // IOException instead gives a wrapper with a null string and the
                    // connection-error flag set.
                    String infoDecrypted = SimpleCrypto.decrypt(InfoActivity.this, infoXml);
                    wrapper = new SplashScreenActivity.GetDataTaskResultWrapper(infoDecrypted, false, false);

                } catch (URISyntaxException e) {
                    // A malformed URL is reported the same way as a network failure, so the screen
                    // shows the no-connection message for it too.
                    wrapper = new SplashScreenActivity.GetDataTaskResultWrapper(null, true, false);
                    Log.e("URISyntaxException : " + e.getMessage());
                } catch (IOException e) {
                    wrapper = new SplashScreenActivity.GetDataTaskResultWrapper(null, true, false);
                    Log.e("IOException : " + e.getMessage());
                }
            }

            final SplashScreenActivity.GetDataTaskResultWrapper result = wrapper;
            // The result is posted through a view because listeners update views, which must
            // happen on the UI thread and not on the schedule thread.
            mMessageTextView.post(new Runnable() {

                @Override
                public void run() {

                    notifyScheduleChanged(result);
                }
            });

            // Reschedule the next reload
            mHandler.removeCallbacks(mScheduleTask);
            // Removing first leaves at most one reload queued, even if a refresh posted another
            // during the request. onResume queues the next one after a pause.
            if (mIsResumed) {
                // Queues this same task again, so reloads keep running every 30 seconds until
                // onPause clears mIsResumed.
                mHandler.postDelayed(this, SCHEDULE_RELOAD_DELAY);
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or the window feature request is rejected.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Log.d("-- onCreate --");
        setContentView(R.layout.activity_info);
        initialize();
    }


    @Override
    protected void onPause() {
        super.onPause();
        Log.d("-- onPause --");
        if (mGpsLocationHelper != null) {
            mGpsLocationHelper.removeAllListeners();
        }

        if (mWasChooseStopDialogCreated) {
            dismissDialog(DIALOG_CHOOSE_STOP);
        }

        // Cleared before the queued run is removed, so a fetch already in progress on the schedule
        // thread sees false and does not queue another run after the pause.
        mIsResumed = false;
        mHandler.removeCallbacks(mScheduleTask);

        // Stops line and stop callbacks while paused; onResume adds the listener back.
        getTramApplication().removeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("-- onResume --");
        mIsResumed = true;
        getTramApplication().addListener(this);

        // The stop may have changed while paused. setDataForNewStop also queues an immediate
        // fetch, which the lines below replace, so only one run is queued.
        TramStop stop = getTramApplication().getCurrentStop();
        if (stop != null) {
            setDataForNewStop(stop);
        }

        int lineIdx = getTramApplication().getCurrentLineIdx();
        // Restores the segmented button to the line index held by the application.
        linesSegmBtn.setPushedButtonIndex(lineIdx);

        mHandler.removeCallbacks(mScheduleTask);
        mHandler.postDelayed(mScheduleTask, SCHEDULE_INITIAL_DELAY);

        // Retries the directions request left pending by a missing location.
        if(ifToGetDirrections){
            getDirections();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the schedule thread that initialize started.
        mHandler.getLooper().quit();
    }

    /**
     * Runs once from onCreate. It creates the schedule thread and registers the activity as its
     * own schedule listener, so fetch results reach onScheduleChanged.
     */
    private void initialize() {
        initializeSegmentedLinesButton();
        mChooseBtnView = findViewById(R.id.view_choose_stop);
        mChooseBtnView.setOnClickListener(onBtnClickListener);
        mStopTextView = findViewById(R.id.tv_tram_stop_name);
        mStopImageView = findViewById(R.id.iv_tram_stop_icon);
        mShowOnMapBtn = findViewById(R.id.btn_show_on_map);
        mShowOnMapBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(InfoActivity.this, LuasTabActivity.class);
                // The extra asks LuasTabActivity to open its map tab.
                intent.putExtra(getString(R.string.extraTagTabToOpen), getString(R.string.extraValueMapTab));
                startActivity(intent);
            }
        });

        mGetDirectionsBtn = findViewById(R.id.btn_get_directions);
        mGetDirectionsBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only checks the fine-location permission; it is never requested here, and
                // without it the user just sees a toast.
                if (hasLocationPermissions()) {
                    getDirections();
                } else {
                    showNoPermissionsToast();
                }
            }
        });
        mMessageTextView = findViewById(R.id.tv_message);

        mPullRefreshListView = findViewById(R.id.pull_refresh_list);
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down with no stop chosen fetches nothing.
                if (getTramApplication().getCurrentStop() != null) {
                    mHandler.removeCallbacks(mScheduleTask);
                    mHandler.postDelayed(mScheduleTask, SCHEDULE_INITIAL_DELAY);
                }
            }
        });
        HandlerThread thread = new HandlerThread(SCHEDULE_THREAD_NAME);
        thread.start();
        mHandler = new Handler(thread.getLooper());
        addScheduleListener(this);
    }

    @Override
    public void onLineChanged(TramLine oldLine, TramLine newLine) {
        // Picking the same line again keeps the shown stop; a different line clears the stop and
        // shows the default screen.
        if (!oldLine.equals(newLine)) {
            setDefaultScreenState();
        }
    }

    @Override
    public void onStopSelected(TramStop oldStop, TramStop newStop) {
        // A null new stop means the selection was cleared.
        if (newStop != null) {
            setDataForNewStop(newStop);
        } else {
            setDefaultScreenState();
        }
    }

    private void setDataForNewStop(TramStop stop) {
        // Hides the list until the new stop's forecast arrives, so the previous stop's trams never
        // show under the new name.
        mPullRefreshListView.setVisibility(View.GONE);
        mStopTextView.setText(stop.getName());
        FeatureHelper.setFeatureImage(mStopImageView, stop.isParkRide(), stop.isCycleRide());
        mShowOnMapBtn.setEnabled(true);
        mGetDirectionsBtn.setEnabled(true);

        mHandler.removeCallbacks(mScheduleTask);
        mHandler.postDelayed(mScheduleTask, SCHEDULE_INITIAL_DELAY);
    }

    /**
     * Clears the message and disables the buttons that need a chosen stop.
     */
    private void setDefaultScreenState() {
        FeatureHelper.setFeatureImage(mStopImageView, false, false);
        mStopTextView.setText(getString(R.string.tv_choose_stop));
        mShowOnMapBtn.setEnabled(false);
        mGetDirectionsBtn.setEnabled(false);
        mMessageTextView.setText("");
        mPullRefreshListView.setVisibility(View.GONE);
    }

    private TramScheduleApplication getTramApplication() {
        return (TramScheduleApplication) getApplication();
    }

    private void initializeSegmentedLinesButton() {
        linesSegmBtn = findViewById(R.id.segm_btn_lines);
        TramStopList tramStopList = getTramApplication().getTramStopList();
        int linesCount = tramStopList.getLines().size();
        // With one line or none, no segment buttons are added, but the click listener is set
        // either way.
        if (linesCount > 1) {
            String[] linesNames = new String[linesCount];
            for (int i = 0; i < linesCount; i++) {
                linesNames[i] = tramStopList.getLines().get(i).getName();
            }
            linesSegmBtn.addButtons(linesNames);
        }
        linesSegmBtn.setOnClickListener(onSegmBtnClickListener);
    }

    private static final int DIALOG_NETWORK_ERROR = 0;
    private static final int DIALOG_CHOOSE_STOP = 10;

    /**
     * Android calls this once per id on the first showDialog and reuses the result after that;
     * onPrepareDialog updates the content each time. The choose-stop dialog is not created when
     * the application has no current line.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DIALOG_NETWORK_ERROR:

                AlertDialog.Builder errDialogBuilder = new AlertDialog.Builder(this);
                String title = getString(R.string.dialog_connection_error_title);
                String btnTextPositive = getString(R.string.dlg_positive_btn);
                errDialogBuilder.setTitle(title).setCancelable(false).setPositiveButton(btnTextPositive,
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                return errDialogBuilder.create();

            case DIALOG_CHOOSE_STOP:
                TramLine line = getTramApplication().getCurrentLine();

                if (line == null) {
                    return null;
                }

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                dialogBuilder.setTitle(R.string.tv_title_choose_stop);
                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                View layout = inflater.inflate(R.layout.dialog_chooser, findViewById(R.id.layout_root));
                ListView listView = layout.findViewById(R.id.list_chooser);
                // The adapter is created once with the stops of the line that was current then;
                // later lines arrive through onPrepareDialog.
                listView.setAdapter(new ChooseStopAdapter(this, line.getStops(), DIALOG_CHOOSE_STOP));
                dialogBuilder.setView(layout);
                mWasChooseStopDialogCreated = true;
                return dialogBuilder.create();

            default:
                return null;
        }
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        switch (id) {
            case DIALOG_CHOOSE_STOP:
                TramLine line = getTramApplication().getCurrentLine();
                getListAdapter(dialog).setTramLine(line.getStops());

                TextView title = dialog.findViewById(R.id.list_title);
                title.setText(line.getName());
                break;
        }
    }

    private View.OnClickListener onBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showDialog(DIALOG_CHOOSE_STOP);
        }
    };

    private SegmentedButton.OnClickListenerSegmentedButton onSegmBtnClickListener = new SegmentedButton.OnClickListenerSegmentedButton() {

        @Override
        public void onClick(int index) {
            // Stores the chosen line first, so the choose-stop dialog that opens next lists that
            // line's stops; the old forecast is hidden meanwhile.
            getTramApplication().setCurrentLineIdx(index);
            showDialog(DIALOG_CHOOSE_STOP);
            mPullRefreshListView.setVisibility(View.GONE);
        }
    };

    /**
     * Returns the adapter that onCreateDialog gave the dialog's list.
     */
    private ChooseStopAdapter getListAdapter(Dialog dialog) {
        ListView list = dialog.findViewById(R.id.list_chooser);
        return (ChooseStopAdapter) list.getAdapter();
    }

    /**
     * Do not add or remove listeners from inside onScheduleChanged: notifyScheduleChanged iterates
     * this ArrayList directly, and changing it then throws ConcurrentModificationException.
     */
    public void addScheduleListener(ScheduleListener listener) {
        mScheduleListeners.add(listener);
    }

    public void removeScheduleListener(ScheduleListener listener) {
        mScheduleListeners.remove(listener);
    }

    private void notifyScheduleChanged(SplashScreenActivity.GetDataTaskResultWrapper wrapper) {
        for (ScheduleListener listener : mScheduleListeners) {
            listener.onScheduleChanged(wrapper);
        }
    }

    /**
     * Runs on the UI thread. A connection error hides the list and shows a message; an empty result
     * changes nothing. Otherwise the XML is parsed. A parse failure is printed and leaves the list
     * and message as they were. Each ends a pull-to-refresh.
     */
    @Override
    public void onScheduleChanged(SplashScreenActivity.GetDataTaskResultWrapper wrapper) {
        if (wrapper != null && wrapper.wasConnectionError()) {
            Log.d("wasConnectionError");
            mPullRefreshListView.setVisibility(View.GONE);
            mMessageTextView.setText("No internet connection");
            mPullRefreshListView.onRefreshComplete();
        } else if (TextUtils.isEmpty(wrapper.getDecryptedString())) {
            // The result of a run with no stop chosen: the screen keeps its default state.
            mPullRefreshListView.onRefreshComplete();
        } else {
            // Both the inner list and the pull-to-refresh wrapper are made visible, since
            // setDataForNewStop and the segmented button hid the wrapper.
            mPullRefreshListView.getRefreshableView().setVisibility(View.VISIBLE);
            mPullRefreshListView.setVisibility(View.VISIBLE);

            InputStream in = new ByteArrayInputStream(wrapper.getDecryptedString().getBytes());

            TramStopInfoParserHandler handler = new TramStopInfoParserHandler();
            handler.addListener(new TramStopInfoParserListener() {

                @Override
                public void onTramInfoParsed(TramStopInfo tramStopInfo) {
                    // A null result only ends the refresh and leaves the list and message
                    // unchanged.
                    if (tramStopInfo != null) {
                        Date date = tramStopInfo.getCreationDate();
                        String dateStr = DateFormatter.convertDateToString(date);
                        // The message reads as the formatted creation date, then ". ", then the
                        // stop's message text.
                        mMessageTextView.setText(dateStr.concat(". ").concat(tramStopInfo.getMessage()));

                        // When getListAdapter returns none, a new TramInfoListAdapter is set on
                        // the refreshable list. When it returns a TramInfoListAdapter, its rows
                        // are replaced through updateData. Any other adapter type is only logged.
                        ListAdapter adapter = getListAdapter();
                        if (adapter == null) {
                            mPullRefreshListView.getRefreshableView().setAdapter(new TramInfoListAdapter(InfoActivity.this, tramStopInfo.getTramInfos()));
                        } else if (adapter instanceof TramInfoListAdapter) {
                            TramInfoListAdapter realAdapter = (TramInfoListAdapter) adapter;
                            realAdapter.updateData(tramStopInfo.getTramInfos());
                        } else {
                            Log.d(adapter.getClass().toString());
                        }

                        // The label is the resource text, a space, and the full creation date.
                        String lastUpdatedLabel = getString(R.string.pull_to_refresh_last_updated);
                        String fullDateStr = DateFormatter.convertFullDateToString(date);
                        lastUpdatedLabel = lastUpdatedLabel.concat(" ").concat(fullDateStr);
                        mPullRefreshListView.setLastUpdatedLabel(lastUpdatedLabel);
                        mPullRefreshListView.onRefreshComplete();
                    } else {
                        mPullRefreshListView.onRefreshComplete();
                    }
                }
            });
            TramParser parser = new TramParser(handler);
            try {
                parser.parse(in);
            } catch (SAXException e) {
                e.printStackTrace();
                mPullRefreshListView.onRefreshComplete();
            } catch (IOException e) {
                e.printStackTrace();
                mPullRefreshListView.onRefreshComplete();
            }
        }
    }

    /**
     * With no current stop this does nothing. Otherwise the stop's coordinates, turned into
     * strings, are the destination of the route.
     */
    private void getDirections() {
        String latStr;
        String longStr;
        TramStop stop = getTramApplication().getCurrentStop();
        if (stop == null) {
            return;
        } else {
            latStr = String.valueOf(stop.getLatitude());
            longStr = String.valueOf(stop.getLongitude());
        }

        final String latitude = latStr;
        final String longitude = longStr;

        // A new helper is made on each call, and onPause removes listeners only from the latest
        // one.
        mGpsLocationHelper = new GPSLocationHelper(this);
        mGpsLocationHelper.addListener(new GPSLocationHelper.GPSLocationListener() {

            @Override
            public void onLocationChanged(Location location) {
                String startLatitude = String.valueOf(location.getLatitude());
                String startLongitude = String.valueOf(location.getLongitude());

                // The URI is the base URL, then the saddr tag with the start "lat,long", then "&",
                // then the daddr tag with the stop's "lat,long". It is opened with ACTION_VIEW.
                StringBuilder builder = new StringBuilder(getString(R.string.direction_base_url));
                builder.append(getString(R.string.direction_saddr_tag)).append(startLatitude).append(COMMA).append(startLongitude);
                builder.append(AMP);
                builder.append(getString(R.string.direction_daddr_tag)).append(latitude).append(COMMA).append(longitude);
                Uri uri = Uri.parse(builder.toString());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        boolean isLocationReceived = mGpsLocationHelper.getLocation();
        // A first call that gets no location shows the prompt and sets the flag, so onResume
        // retries. A second failure, or any success, clears the flag, so the user is never
        // prompted twice in a row.
        if (!isLocationReceived && !ifToGetDirrections) {
            showEnableLocatioDialog();
            ifToGetDirrections = true;
        }else{
            ifToGetDirrections = false;
        }

    }

    private void showEnableLocatioDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.location_unavailable).setMessage(R.string.location_unavailable_dialog_message).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Cancel drops the pending retry; OK leaves it set, so onResume retries after the
                // location settings screen closes.
                ifToGetDirrections = false;
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private boolean hasLocationPermissions() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private void showNoPermissionsToast() {
        Toast.makeText(this, R.string.toast_no_loc_permission, Toast.LENGTH_SHORT).show();
    }

}
