/*
 * Lets the user pick a line, a start stop, a destination and adult and child counts, and shows the
 * peak and off-peak fare for that choice. Every choice goes into one FareCalcParams, and its
 * listener is active only between onResume and onPause. On each change the listener cancels any
 * running GetFaresInfoTask and, if the parameters are complete, starts a new one. That task builds
 * the request from the stop abbreviations and counts, fetches and decrypts the reply off the main
 * thread, and parses it into the two price views. The pickers are managed dialogs whose list
 * adapters report choices back through onStopSelected and onCountSelected.
 */
package ie.evtenia.rpa.luas.screens.tabhost.tab_fares;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import ie.evtenia.rpa.luas.R;
import ie.evtenia.rpa.luas.TramScheduleApplication;
import ie.evtenia.rpa.luas.data.FareCalcInfo;
import ie.evtenia.rpa.luas.data.FareCalcParams;
import ie.evtenia.rpa.luas.data.TramLine;
import ie.evtenia.rpa.luas.data.TramStop;
import ie.evtenia.rpa.luas.data.TramStopList;
import ie.evtenia.rpa.luas.parser.FareCalcParserHandler;
import ie.evtenia.rpa.luas.parser.FareCalcParserListener;
import ie.evtenia.rpa.luas.parser.TramParser;
import ie.evtenia.rpa.luas.screens.SplashScreenActivity;
import ie.evtenia.rpa.luas.screens.tabhost.ChooseStopAdapter;
import ie.evtenia.rpa.luas.ui.SegmentedButton;
import ie.evtenia.rpa.luas.utils.FeatureHelper;
import ie.evtenia.rpa.luas.utils.Log;
import ie.evtenia.rpa.luas.utils.NetworkConnector;
import ie.evtenia.rpa.luas.utils.ServerUrl;
import ie.evtenia.rpa.luas.utils.SimpleCrypto;
import ie.evtenia.rpa.luas.utils.TramDialogs;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.Map;

import org.xml.sax.SAXException;

/**
 * Fare calculator screen. Its dialogs (ids in TramDialogs) pick the start stop, the destination,
 * the adult count and the child count, or tell of a connection error. Any change to the fare
 * parameters shows 0.00 and starts a new fare request once the parameters are complete.
 */
public class FaresActivity extends Activity implements ChooseStopAdapter.TramStopsListener, PassengersListAdapter.PassengersListener {

    private final static float DEFAULT_COST = 0.0f;
    /**
     * Starting counts, applied in initialize before the params listener is registered, so setting
     * them starts no request.
     */
    private static final int DEFAULT_ADULTS_COUNT = 1;
    private final static int DEFAULT_CHILDREN_COUNT = 0;

    private SegmentedButton mLinesSegmBtn;
    private View mChooseStartPointView;
    private View mChooseDestinationView;
    private ChooseStopAdapter chooseStartStopAdapter;
    private ChooseStopAdapter chooseDestinationStopAdapter;
    private TextView mStartPointTextView;
    private TextView mDestinationTextView;
    private Button mAdultsCountBtn;
    private Button mChildrenCountBtn;
    private TextView mPeakTextView;
    private TextView mOffpeakTextView;
    private TextView mLinkTextView;
    private ImageView mDestinationImageView;
    private ImageView mStartPointImageView;
    /**
     * Created once in initialize and kept for the life of the activity, so choices made before a
     * pause are still there in onResume.
     */
    private FareCalcParams mCurrentFareCalcParams;
    private PassengersListAdapter chooseAdultsCountAdapter;
    private PassengersListAdapter chooseChildrenCountAdapter;

    /**
     * The latest request, kept so that a newer parameter change or onPause can cancel it; null
     * until the first complete set of parameters.
     */
    private GetFaresInfoTask getFaresInfoTask;

    /**
     * Index into getTramStopList().getLines(); it equals the segmented button index because the
     * buttons are added in list order.
     */
    private int mCurrentLineIdx = 0;
    /**
     * Each flag is set on first creation and never cleared, because the activity caches a managed
     * dialog after it is first built.
     */
    private boolean mWasChooseStartPointDialogCreated = false;
    private boolean mWasChooseDestinationDialogCreated = false;
    private boolean mWasChooseAdultsDialogCreated = false;
    private boolean mWasChooseChildrenDialogCreated = false;
    private TextView privacyNoticeTextView;

    private FareCalcParams.FareCalcParamsListener mFareCalcParamsListener  = new FareCalcParams.FareCalcParamsListener() {

        @Override
        public void onFareCalcParamsChanged(FareCalcParams fareCalcParams, String reason) {
            Log.d("onFareCalcParamsChanged: "+reason);
            if (getFaresInfoTask != null) {
                getFaresInfoTask.cancel(true);
            }
            if (fareCalcParams.isDataFull()){
                Log.d(fareCalcParams.toString());
                setDefaultCostValues();
                getFaresInfoTask = new GetFaresInfoTask();
                getFaresInfoTask.execute(fareCalcParams);
            }
            else{
                Log.d("Params are not full"+fareCalcParams.toString());
                setDefaultCostValues();
            }
        }
    };

    private SegmentedButton.OnClickListenerSegmentedButton onSegmBtnClickListener = new SegmentedButton.OnClickListenerSegmentedButton() {
        @Override
        public void onClick(int index) {
            // Pressing the line that is already selected does nothing, so the chosen stops are
            // kept.
            if (mCurrentLineIdx != index) {
                // The stop lists differ per line, so both stops from the previous line are cleared
                // along with their labels and prices.
                mCurrentFareCalcParams.setFromAndTo(null, null);
                setDefaultValues();
                // Must be set before the start-stop dialog shows, because onPrepareDialog loads the
                // stop list for mCurrentLineIdx. The application keeps it too, as onResume reads it
                // back.
                mCurrentLineIdx = index;
                getTramApplication().setCurrentLineIdx(index);
                // Opens the start-stop picker right away so the user picks a stop on the new line.
                showDialog(TramDialogs.DIALOG_CHOOSE_START_POINT);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_fares);
        initialize();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("-- onResume --");

        // Paired with removeListener in onPause, so parameter changes made while the screen is
        // hidden start no request.
        mCurrentFareCalcParams.addListener(mFareCalcParamsListener);

        setTitleChildrenCount(mCurrentFareCalcParams.getChildrenCount());
        setTitleAdultsCount(mCurrentFareCalcParams.getAdultsCount());

        //from and to stops could be none or one of them may be ranged out
        TramStop from = mCurrentFareCalcParams.getFrom();
        // newFrom and newTo start as copies of the stored stops and are then overridden or dropped
        // by the checks below.
        TramStop newFrom = from == null ? null : from.copy();

        TramStop to = mCurrentFareCalcParams.getTo();
        TramStop newTo = to == null ? null : to.copy();

        // A current stop held by the application takes precedence over the previously chosen start
        // stop.
        TramStop currentStop = ((TramScheduleApplication)getApplication()).getCurrentStop();
        if (currentStop != null) {
            newFrom = currentStop;
        }
        else if (from != null  && !getTramApplication().getCurrentLine().getStops().contains(from)) {
            newFrom = null;
        }

        if (to != null  && !getTramApplication().getCurrentLine().getStops().contains(to)) {
            newTo = null;
        }

        // Both stops are written in one call after all checks. For example, with a current stop
        // set and a destination from another line, this stores from as that current stop and to as
        // null.
        mCurrentFareCalcParams.setFromAndTo(newFrom, newTo);

        setTitleStartPoint(mCurrentFareCalcParams.getFrom());
        setTitleDestination(mCurrentFareCalcParams.getTo());

        // Read back from the application, which also supplies the getCurrentLine used for the
        // checks above, so the pushed button matches those checks.
        mCurrentLineIdx = getTramApplication().getCurrentLineIdx();
        mLinesSegmBtn.setPushedButtonIndex(mCurrentLineIdx);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A reply arriving while paused is discarded, so it cannot update views or show the
        // connection error.
        if (getFaresInfoTask != null) {
            getFaresInfoTask.cancel(true);
        }

        // Removed after the cancel, so nothing changed while paused can start a new request.
        mCurrentFareCalcParams.removeListener(mFareCalcParamsListener);

        // Open pickers are closed when leaving the screen, and each one is dismissed only if it
        // was ever built.
        if (mWasChooseStartPointDialogCreated){
            dismissDialog(TramDialogs.DIALOG_CHOOSE_START_POINT);
        }
        if (mWasChooseDestinationDialogCreated){
            dismissDialog(TramDialogs.DIALOG_CHOOSE_DESTINATION);
        }
        if (mWasChooseAdultsDialogCreated){
            dismissDialog(TramDialogs.DIALOG_CHOOSE_ADULTS_COUNT);
        }
        if (mWasChooseChildrenDialogCreated){
            dismissDialog(TramDialogs.DIALOG_CHOOSE_CHILDREN_COUNT);
        }
    }

    /**
     * Must run before onResume, which uses mCurrentFareCalcParams, mLinesSegmBtn and the views
     * found here.
     */
    private void initialize() {
        initializeSegmentedLinesButton();
        mCurrentFareCalcParams = new FareCalcParams();

        mCurrentFareCalcParams.setAdultsCount(DEFAULT_ADULTS_COUNT);
        mCurrentFareCalcParams.setChildrenCount(DEFAULT_CHILDREN_COUNT);

        mChooseStartPointView = findViewById(R.id.view_choose_start);
        mChooseStartPointView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDialog(TramDialogs.DIALOG_CHOOSE_START_POINT);
            }
        });
        mChooseDestinationView = findViewById(R.id.view_choose_destination);
        mChooseDestinationView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDialog(TramDialogs.DIALOG_CHOOSE_DESTINATION);
            }
        });

        mStartPointTextView = findViewById(R.id.tv_start_point);
        mDestinationTextView = findViewById(R.id.tv_destination);

        mAdultsCountBtn = findViewById(R.id.btn_adults_count);
        mAdultsCountBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDialog(TramDialogs.DIALOG_CHOOSE_ADULTS_COUNT);
            }
        });

        mChildrenCountBtn = findViewById(R.id.btn_children_count);
        mChildrenCountBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDialog(TramDialogs.DIALOG_CHOOSE_CHILDREN_COUNT);
            }
        });

        mPeakTextView = findViewById(R.id.tv_peak);
        mOffpeakTextView = findViewById(R.id.tv_offpeak);
        // The price views show the default cost from the start, before any quote is fetched.
        setDefaultCostValues();

        mLinkTextView = findViewById(R.id.tv_link);
        // Lets links in this text be tapped; the privacy notice below gets the same setting.
        mLinkTextView.setMovementMethod(LinkMovementMethod.getInstance());

        mDestinationImageView = findViewById(R.id.iv_destination);
        mStartPointImageView = findViewById(R.id.iv_start_point);

        privacyNoticeTextView = findViewById(R.id.privacy_notice);
        privacyNoticeTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private TramScheduleApplication getTramApplication(){
        return (TramScheduleApplication)getApplication();
    }

    /**
     * Resets the stop labels, icons and prices only; it does not change mCurrentFareCalcParams or
     * the passenger buttons.
     */
    private void setDefaultValues() {
        mStartPointTextView.setText(getString(R.string.btn_choose_start));
        mDestinationTextView.setText(getString(R.string.btn_choose_destination));
        mDestinationImageView.setVisibility(View.GONE);
        mStartPointImageView.setVisibility(View.GONE);
        setDefaultCostValues();
    }

    private void setDefaultCostValues() {
        setCost(mPeakTextView, DEFAULT_COST);
        setCost(mOffpeakTextView, DEFAULT_COST);
    }

    private void initializeSegmentedLinesButton() {
        mLinesSegmBtn = findViewById(R.id.segm_btn_lines);
        TramStopList tramStopList = getTramApplication().getTramStopList();
        int count = tramStopList.getLines().size();
        // line buttons are only shown when there is more than one line
        if (count > 1){
            // Names are filled in list order, so a button index can be passed straight to
            // getLines().get.
            String[] linesNames = new String[count];
            for (int idx = 0 ; idx < count; idx++){
                linesNames[idx] = tramStopList.getLines().get(idx).getName();
            }
            mLinesSegmBtn.addButtons(linesNames);
        }
        // The listener is attached even when no buttons were added.
        mLinesSegmBtn.setOnClickListener(onSegmBtnClickListener);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        AlertDialog.Builder builder;
        switch(id) {
            case TramDialogs.DIALOG_CHOOSE_START_POINT:
                TramLine  currentLine = getTramApplication().getCurrentLine();
                builder = new AlertDialog.Builder(this);
                View chooseStartLayout = createListLayout();
                ListView listView = chooseStartLayout.findViewById(R.id.list_chooser);
                // The dialog id goes into the adapter so that its selection callback tells
                // onStopSelected whether to set the start or the destination.
                chooseStartStopAdapter = new ChooseStopAdapter(this, currentLine.getStops(), id);
                chooseStartStopAdapter.addListener(this);
                listView.setAdapter(chooseStartStopAdapter);
                builder.setView(chooseStartLayout);
                builder.setTitle(R.string.tv_title_choose_start);
                // Lets onPause know that dismissing this dialog is legal.
                mWasChooseStartPointDialogCreated = true;
                dialog = builder.create();
                break;
            case TramDialogs.DIALOG_CHOOSE_DESTINATION:
                currentLine = getTramApplication().getCurrentLine();
                builder = new AlertDialog.Builder(this);
                View chooseDestinationLayout = createListLayout();
                listView = chooseDestinationLayout.findViewById(R.id.list_chooser);
                chooseDestinationStopAdapter = new ChooseStopAdapter(this, currentLine.getStops(), id);
                chooseDestinationStopAdapter.addListener(this);
                listView.setAdapter(chooseDestinationStopAdapter);
                builder.setView(chooseDestinationLayout);
                builder.setTitle(R.string.tv_title_choose_destination);

                mWasChooseDestinationDialogCreated = true;
                dialog = builder.create();
                break;
            case TramDialogs.DIALOG_CHOOSE_ADULTS_COUNT:
                builder = new AlertDialog.Builder(this);
                View chooseAdultLayout = createListLayout();
                listView = chooseAdultLayout.findViewById(R.id.list_chooser);
                // The adults and children pickers use the same adapter class, and the id passed in
                // decides which count onCountSelected sets.
                chooseAdultsCountAdapter = new PassengersListAdapter(this, id);
                chooseAdultsCountAdapter.addListener(this);
                listView.setAdapter(chooseAdultsCountAdapter);
                builder.setView(chooseAdultLayout);
                builder.setTitle(R.string.tv_title_passengers);
                mWasChooseAdultsDialogCreated = true;
                dialog = builder.create();
                break;
            case TramDialogs.DIALOG_CHOOSE_CHILDREN_COUNT:
                builder = new AlertDialog.Builder(this);
                View chooseChildrenLayout = createListLayout();
                listView = chooseChildrenLayout.findViewById(R.id.list_chooser);
                chooseChildrenCountAdapter = new PassengersListAdapter(this, id);
                chooseChildrenCountAdapter.addListener(this);
                listView.setAdapter(chooseChildrenCountAdapter);
                builder.setView(chooseChildrenLayout);
                builder.setTitle(R.string.tv_title_passengers);
                mWasChooseChildrenDialogCreated = true;
                dialog = builder.create();
                break;
            case TramDialogs.DIALOG_INTERNET_ERROR:
                // connection error
                builder = new AlertDialog.Builder(this);
                String title = getString(R.string.dialog_connection_error_title);
                String btnText =  getString(R.string.dlg_positive_btn);
                // Not cancelable, so only the positive button closes it.
                builder.setTitle(title)
                        .setCancelable(false)
                        .setPositiveButton(btnText, new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                dialog = builder.create();
                break;

            // Unknown ids produce no dialog.
            default:
                dialog = null;
        }

        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        TextView tv = dialog.findViewById(R.id.list_title);
        switch (id) {
            case TramDialogs.DIALOG_CHOOSE_START_POINT:
            case TramDialogs.DIALOG_CHOOSE_DESTINATION:
                // Both stop dialogs always hold a ChooseStopAdapter; that is what the cast in
                // getListAdapter relies on.
                ChooseStopAdapter listAdapter = getListAdapter(dialog);
                TramScheduleApplication app = (TramScheduleApplication) getApplication();
                // Uses mCurrentLineIdx as an index, for example 1 after the second line button is
                // pressed, so getLines().get(1) supplies the stops and the title.
                TramLine currentLine =  app.getTramStopList().getLines().get(mCurrentLineIdx);
                listAdapter.setTramLine(currentLine.getStops());
                tv.setText(currentLine.getName());
                break;
            case TramDialogs.DIALOG_CHOOSE_ADULTS_COUNT:
                tv.setText(R.string.tv_title_adults);
                break;
            case TramDialogs.DIALOG_CHOOSE_CHILDREN_COUNT:
                tv.setText(R.string.tv_title_children);
                break;

        }
    }

    /**
     * Inflates the shared chooser layout that all four picker dialogs use.
     */
    private View createListLayout() {

        LayoutInflater li = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return li.inflate(R.layout.dialog_chooser, findViewById(R.id.layout_root));
    }

    private ChooseStopAdapter getListAdapter(Dialog dialog){
        ListView listView = dialog.findViewById(R.id.list_chooser);
        return (ChooseStopAdapter)listView.getAdapter();
    }

    @Override
    public void onStopSelected(TramStop tramStop, int dialogId) {
        switch (dialogId){
            case TramDialogs.DIALOG_CHOOSE_START_POINT:
                setTitleStartPoint(tramStop);
                mCurrentFareCalcParams.setFrom(tramStop);
                break;

            case TramDialogs.DIALOG_CHOOSE_DESTINATION:
                setTitleDestination(tramStop);
                mCurrentFareCalcParams.setTo(tramStop);
                break;

        }

    }

    private void setTitleStartPoint(TramStop tramStop) {
        // Null puts the prompt text back and hides the icon; onResume passes null when a stored
        // stop was dropped.
        if (tramStop == null){
            mStartPointTextView.setText(getString(R.string.btn_choose_start));
            mStartPointImageView.setVisibility(View.GONE);
        }
        else {
            mStartPointTextView.setText(tramStop.getName());
            // The icon shown depends on the stop's park-and-ride and cycle flags.
            FeatureHelper.setFeatureImage(mStartPointImageView, tramStop.isParkRide(), tramStop.isCycleRide());
        }
    }

    private void setTitleDestination(TramStop tramStop) {
        if (tramStop == null){
            mDestinationTextView.setText(getString(R.string.btn_choose_destination));
            mDestinationImageView.setVisibility(View.GONE);
        }
        else {
            mDestinationTextView.setText(tramStop.getName());
            FeatureHelper.setFeatureImage(mDestinationImageView, tramStop.isParkRide(), tramStop.isCycleRide());
        }
    }

    @Override
    public void onCountSelected(int count, int dialogId) {
        switch (dialogId){
            case TramDialogs.DIALOG_CHOOSE_ADULTS_COUNT:
                setTitleAdultsCount(count);
                mCurrentFareCalcParams.setAdultsCount(count);
                break;

            case TramDialogs.DIALOG_CHOOSE_CHILDREN_COUNT:
                setTitleChildrenCount(count);
                mCurrentFareCalcParams.setChildrenCount(count);
                break;

        }
    }

    private void setTitleChildrenCount(int count) {
        // Label text, a space, then the count; for example, a count of 2 gives the children label
        // followed by " 2".
        String countStr = String.valueOf(count);
        StringBuilder childrenSb = new StringBuilder(getString(R.string.btn_children));
        mChildrenCountBtn.setText(childrenSb.append(" ").append(countStr).toString());
    }

    private void setTitleAdultsCount(int count) {
        String countStr = String.valueOf(count);
        StringBuilder adultsSb = new StringBuilder(getString(R.string.btn_adults));
        mAdultsCountBtn.setText(adultsSb.append(" ").append(countStr).toString());
    }

    /**
     * Fetches and decrypts one fare quote. A connection error shows the error dialog; otherwise the
     * result is parsed into the peak and off-peak prices.
     */
    private class GetFaresInfoTask extends AsyncTask<FareCalcParams, Void, SplashScreenActivity.GetDataTaskResultWrapper> {

        @Override
        protected SplashScreenActivity.GetDataTaskResultWrapper doInBackground(FareCalcParams... params) {
            SplashScreenActivity.GetDataTaskResultWrapper resultWrapper;
            FareCalcParams fareCalcParams = params[0];
            String from = fareCalcParams.getFrom().getAbrev();
            String to = fareCalcParams.getTo().getAbrev();
            int adults = fareCalcParams.getAdultsCount();
            int children = fareCalcParams.getChildrenCount();
            // Two builders are made from the same arguments, one for the request URL and one for
            // the headers, which need this activity as context.
            String url = new ServerUrl.FareCalcUrlBuilder(from, to, String.valueOf(adults), String.valueOf(children)).build().getCurrentUrl();

            Map<String, String> headers = new ServerUrl.FareCalcUrlBuilder(from, to, String.valueOf(adults), String.valueOf(children)).build().getHeaders(FaresActivity.this);
            NetworkConnector conn = new NetworkConnector();
            try {
                conn.addHeaders(headers);
                // The raw reply is decrypted before it is wrapped, so getDecryptedString in
                // onPostExecute already holds plain text.
                String result = conn.request(url);
                result = SimpleCrypto.decrypt(FaresActivity.this, result);
                resultWrapper = new SplashScreenActivity.GetDataTaskResultWrapper(result, false, false);
            } catch (URISyntaxException e) {
                Log.e("URISyntaxException : "+ e.getMessage());
                resultWrapper = new SplashScreenActivity.GetDataTaskResultWrapper(null, true, false);
            } catch (IOException e) {
                Log.e("IOException : "+ e.getMessage());
                resultWrapper = new SplashScreenActivity.GetDataTaskResultWrapper(null, true, false);
            }

            return resultWrapper;
        }

        @Override
        protected void onPostExecute(SplashScreenActivity.GetDataTaskResultWrapper result) {
            super.onPostExecute(result);

            if (result.wasConnectionError()) {
                Log.d("wasConnectionError");
                // Shows the error dialog and resets the stop labels and prices.
                showDialog(TramDialogs.DIALOG_INTERNET_ERROR);
                setDefaultValues();
            }
            else{
                // parse is called here on the main thread, and the parsed peak and off-peak values
                // are written straight into the price views.
                FareCalcParserHandler handler = new FareCalcParserHandler();
                handler.addListener(new FareCalcParserListener() {
                    @Override
                    public void onFareCalcParsed(FareCalcInfo fareCalcInfo) {
                        Log.d(fareCalcInfo.getFareCalcResult().toString());
                        float peak = fareCalcInfo.getFareCalcResult().getPeak();
                        float offpeak = fareCalcInfo.getFareCalcResult().getOffpeak();

                        setCost(mPeakTextView, peak);
                        setCost(mOffpeakTextView, offpeak);
                    }
                });
                TramParser tramParser = new TramParser(handler);
                // getBytes uses the platform default charset, which is UTF-8 on Android.
                InputStream input = new ByteArrayInputStream(result.getDecryptedString().getBytes());
                try {
                    tramParser.parse(input);
                } catch (SAXException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The %.02f format rounds to two decimals in the default locale. For example, 2.5f gives the
     * euro string followed by 2.50, or 2,50 in a locale that uses a decimal comma.
     */
    private void setCost(final TextView textView, float value) {
        String euro = getString(R.string.tv_euro);
        StringBuilder sb = new StringBuilder(euro);
        sb.append(String.format("%.02f", value));
        textView.setText(sb.toString());
    }
}
