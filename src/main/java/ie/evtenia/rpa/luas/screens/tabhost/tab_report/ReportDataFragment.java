/*
 * Runs a form for reporting a tram incident, with the line, tram number, destination and next
 * stop, and sends it to the server. On resume it pulls the latest ReportIncidentData from the host
 * Container to prefill the fields, then onLineChanged rebuilds both stop spinners for the selected
 * line. The send button checks the tram number and starts SendReportTask, which builds the request
 * through createReportBody, adds location and session data, posts a form and shows a success or
 * error dialog. The error dialog can retry on a single-thread executor, and back navigation hands
 * the message argument to container.back.
 */
package ie.evtenia.rpa.luas.screens.tabhost.tab_report;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.skydoves.balloon.ArrowPositionRules;
import com.skydoves.balloon.Balloon;
import com.skydoves.balloon.BalloonAnimation;
import com.skydoves.balloon.BalloonSizeSpec;

import ie.evtenia.rpa.luas.R;
import ie.evtenia.rpa.luas.TramScheduleApplication;
import ie.evtenia.rpa.luas.data.CreateReportBody;
import ie.evtenia.rpa.luas.data.ReportIncidentData;
import ie.evtenia.rpa.luas.data.TramLine;
import ie.evtenia.rpa.luas.data.TramStop;
import ie.evtenia.rpa.luas.data.TramStopList;
import ie.evtenia.rpa.luas.ui.ReportErrorDialog;
import ie.evtenia.rpa.luas.ui.ReportSuccessDialog;
import ie.evtenia.rpa.luas.utils.Log;
import ie.evtenia.rpa.luas.utils.NetworkConnector;
import ie.evtenia.rpa.luas.utils.ServerUrl;

import java.io.IOException;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.FormBody;

/**
 * The host activity must implement Container, because onAttach casts it and the container supplies
 * prefill data and handles every exit from this screen.
 */
public class ReportDataFragment extends Fragment {
    /**
     * Arguments key whose value becomes the report Description and is handed back to
     * container.back on back navigation.
     */
    public static String EXTRA_MESSAGE = "EXTRA_MESSAGE";
    /**
     * Indices into tramStopList.getLines() (red at 0, green at 1), not LuasLine ids, which are 1
     * and 2.
     */
    private static final int GREEN_LINE_ID = 1;
    private static final int RED_LINE_ID = 0;

    /**
     * Declaration order must match the line spinner. handleData selects by ordinal, and reads turn
     * the spinner position back into a constant with values()[position]. The id is compared with
     * ReportIncidentData.LineId and with the prefilled line in getLineSourceType.
     */
    enum LuasLine {
        RED(1, "Red Line"),
        GREEN(2, "Green Line");

        private final int id;
        private final String name;

        LuasLine(int id, String name) {
            this.id = id;
            this.name = name;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Request code passed to ActivityCompat.requestPermissions when fine location is missing.
     */
    private static final int REQUEST_PERMISSION_CODE = 52;
    /**
     * The trimmed tram number must reach this length, so " 12 " trims to "12", which has length 2
     * and opens the validation dialog instead of sending.
     */
    private static final int MIN_LENGTH_FIELD = 3;
    /**
     * Sent as the "key" form field of each report.
     */
    private static final String PROD_KEY = "YOUR_API_KEY";
    /**
     * Destination choices per line. getLineStations copies one of these into a new list each time,
     * and onLineChanged puts a blank entry in front.
     */
    private final String []redStations = {"Belgard", "Connolly", "Heuston", "Red Cow", "Saggart", "Tallaght", "The Point"};
    private final String []greenStations = {"Brides Glen", "Broombridge", "Parnell", "Sandyford", "St Stephen Green"};

    /**
     * Label above the tram number field. Tapping it focuses the field, and its on-screen position
     * is the scroll target when the keyboard opens.
     */
    private TextView travelingNumberText;
    private View progress;
    /**
     * Host activity, cast in onAttach. It supplies the latest response in onResume and receives
     * back navigation results.
     */
    private Container container;
    /**
     * Taken from the arguments in onViewCreated and sent as the report description.
     */
    private String message;
    /**
     * Last non-null prefill from the container. While it is null, createReportBody marks every
     * field as manually entered.
     */
    private ReportIncidentData data;
    /**
     * True between onResume and onPause. onPostExecute drops a result that arrives while it is
     * false, so no dialog appears on a paused screen.
     */
    private boolean isVisible;
    private CreateReportBody body = new CreateReportBody();

    private Toolbar toolbar;
    private ScrollView scrollView;
    private EditText travellingNumberEdittext;
    private AppCompatSpinner travellingOnSpinner;
    private AppCompatSpinner travellingToSpinner;
    private AppCompatSpinner nextStopSpinner;

    /**
     * Last keyboard state seen by the layout listener. It lets that listener report only changes,
     * and the toolbar uses it to close the keyboard before leaving.
     */
    boolean isKeyboardShowing = false;

    /**
     * Runs retried sends one after another. The first send uses AsyncTask.execute instead.
     */
    private ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A host that does not implement Container makes this cast throw ClassCastException.
        container = (Container)getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates without attaching to the parent, because the fragment manager adds the returned
        // view itself.
        return getLayoutInflater().inflate(R.layout.fragment_report_data, container, false);
    }

    /**
     * Looks up the platform dimension by name. A missing resource gives identifier 0, so the
     * height falls back to 0.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * When the keyboard opens, it scrolls by the label's screen y minus the status bar height, so
     * a label at y=900 with a 60px status bar gives smoothScrollTo(0, 840). When the keyboard
     * closes, it scrolls to the bottom.
     */
    void onKeyboardVisibilityChanged(boolean opened) {

        Log.e("keyboard " +opened);

        if (opened) {
            int[] location = new int[2];
            travelingNumberText.getLocationOnScreen(location);
            final int y = location[1];
            scrollView.smoothScrollTo(0, y - getStatusBarHeight());
        } else {
            // Posted so the scroll runs after the layout has taken back the space the keyboard
            // freed.
            scrollView.post(() -> {
                scrollView.fullScroll(View.FOCUS_DOWN);
            });
        }

    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final Bundle args = getArguments();
        if(args != null) {
            message = args.getString(EXTRA_MESSAGE);
        }

        // Runs on every layout pass and infers the keyboard from how much of the root view is
        // hidden below the visible frame.
        view.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect r = new Rect();
            view.getWindowVisibleDisplayFrame(r);
            int screenHeight = view.getRootView().getHeight();

            // r.bottom is the position above soft keypad or device button.
            // if keypad is shown, the r.bottom is smaller than that before.
            int keypadHeight = screenHeight - r.bottom;

            // The keyboard counts as shown when more than 15% of the screen is covered. On a
            // 2000px screen, r.bottom=1100 hides 900 > 300, so it counts, while a 120px navigation
            // bar does not.
            if (keypadHeight > screenHeight * 0.15) {
                // Notifies only on a change of state, so repeated layout passes don't trigger
                // repeated scrolls.
                if(!isKeyboardShowing) {
                    isKeyboardShowing = true;
                    onKeyboardVisibilityChanged(true);
                }
            }
            else {
                if(isKeyboardShowing) {
                    isKeyboardShowing = false;
                    onKeyboardVisibilityChanged(false);
                }
            }
        });

        travelingNumberText = view.findViewById(R.id.traveling_number_text);

        // The edit text is assigned further down, but the lambda only reads it when clicked, by
        // which time it is set.
        travelingNumberText.setOnClickListener(v -> {
            travellingNumberEdittext.requestFocus();
            openKeyboard(travellingNumberEdittext);
        });

        Button sendButton = view.findViewById(R.id.send_button);

        sendButton.setOnClickListener(v -> {
            // Validation happens before anything else, so a short tram number never hides the
            // keyboard or shows progress.
            if(travellingNumberEdittext.getText().toString().trim().length() < MIN_LENGTH_FIELD) {
                showValidationDialog();
                return;
            }

            InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            progress.setVisibility(View.VISIBLE);
            // The first attempt runs on AsyncTask's default serial executor. Retries from the
            // error dialog use singleThreadExecutor.
            new SendReportTask().execute();
        });


        travellingOnSpinner = view.findViewById(R.id.travelling_on_spinner);
        travellingNumberEdittext = view.findViewById(R.id.travelling_number_edittext);
        travellingToSpinner = view.findViewById(R.id.travelling_to_spinner);
        nextStopSpinner = view.findViewById(R.id.next_stop_spinner);

        scrollView = view.findViewById(R.id.scroll);

        // Built from getLineNames in enum order, so spinner positions equal LuasLine ordinals.
        ArrayAdapter<String> linesSpinnerAdapter = new ArrayAdapter<>(requireContext(), R.layout.report_spinner_item, getLineNames());
        linesSpinnerAdapter.setDropDownViewResource(R.layout.report_spinner_dropdown_item);

        travellingOnSpinner.setAdapter(linesSpinnerAdapter);

        // Every selection, including ones made by setSelection in handleData, rebuilds the
        // destination and next-stop spinners for the new line.
        travellingOnSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                onLineChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        progress = view.findViewById(R.id.progress);

        final View travellingOnIcon = view.findViewById(R.id.travelling_on_icon);
        final View travellingNumberIcon = view.findViewById(R.id.travelling_number_icon);
        final View travellingToIcon = view.findViewById(R.id.travelling_to_icon);
        final View nextStopIcon = view.findViewById(R.id.next_stop_icon);

        // Each info icon shows its own tip in a balloon anchored under the tapped icon.
        travellingOnIcon.setOnClickListener(v -> showTip(getString(R.string.traveling_on_tips_text), v));
        travellingNumberIcon.setOnClickListener(v -> showTip(getString(R.string.travelling_tram_number_tips_text), v));
        travellingToIcon.setOnClickListener(v -> showTip(getString(R.string.travelling_to_tips_text), v));
        nextStopIcon.setOnClickListener(v -> showTip(getString(R.string.next_stop_tips_text), v));

        toolbar  = view.findViewById(R.id.toolbar);

        Drawable backButton = ResourcesCompat.getDrawable(getResources(), R.drawable.default_back_button, null);
        toolbar.setNavigationIcon(backButton);
        // The toolbar arrow first closes an open keyboard, and only leaves the screen when the
        // keyboard is already hidden.
        toolbar.setNavigationOnClickListener(v -> {
            if (isKeyboardShowing) {
                InputMethodManager imm = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(travellingNumberEdittext.getWindowToken(), 0);
            } else {
                onBackPressed();
            }
        });

        // The system back button always leaves through onBackPressed, whatever the keyboard state.
        OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                onBackPressed();
            }
        };

        // Registered with the view lifecycle owner, so the callback is removed when this
        // fragment's view is destroyed.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), onBackPressedCallback);

            TextView privacyText = view.findViewById(R.id.privacy_text);
            // LinkMovementMethod makes the links in these texts respond to taps.
            privacyText.setMovementMethod(LinkMovementMethod.getInstance());
            TextView privacyNotice = view.findViewById(R.id.privacy_notice);
            privacyNotice.setMovementMethod(LinkMovementMethod.getInstance());
            SwitchCompat switchCompat = view.findViewById(R.id.report_switch);
            // The send button follows the consent switch. Its state before the first toggle comes
            // from the layout.
            switchCompat.setOnCheckedChangeListener((buttonView, isChecked) -> sendButton.setEnabled(isChecked));
        }

    private void openKeyboard(EditText request) {
        InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(request, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Builds a balloon at 70% of the width, bound to the view lifecycle so it does not outlive the
     * view, and shows it below the anchor.
     */
    private void showTip(String text, View v) {
        Balloon balloon = new Balloon.Builder(v.getContext())
                .setWidthRatio(0.7f)
                .setHeight(BalloonSizeSpec.WRAP)
                .setText(text)
                .setTextColorResource(R.color.tip_text_color)
                .setTextSize(12f)
                .setArrowPositionRules(ArrowPositionRules.ALIGN_ANCHOR)
                .setArrowSize(10)
                .setElevation(4)
                .setArrowPosition(0.5f)
                .setPadding(12)
                .setArrowColorMatchBalloon(true)
                .setCornerRadius(8f)
                .setBackgroundColorResource(R.color.white_bg_color)
                .setBalloonAnimation(BalloonAnimation.FADE)
                .setLifecycleOwner(getViewLifecycleOwner())
                .build();
        balloon.showAlignBottom(v);
    }

    @Override
    public void onResume() {
        super.onResume();
        isVisible = true;

        // onLineChanged runs even when there is no prefill, so the stop spinners are filled on
        // every resume.
        handleData(container.getLatestResponse());
        onLineChanged();
    }

    /**
     * A null response leaves the current form untouched. A LineId that matches no LuasLine leaves
     * the line spinner as it is, and an empty TramId leaves the field unchanged.
     */
    private void handleData(ReportIncidentData reportData) {
        if(reportData == null) {
            return;
        }
        this.data = reportData;

        final LuasLine lineItem = getLineItemById(data.LineId);
        if(lineItem != null) {
            // Selecting by ordinal relies on LuasLine order matching the spinner. The change also
            // fires the selection listener, which rebuilds the stop lists.
            travellingOnSpinner.setSelection(lineItem.ordinal());
        }
        body.lineId = this.data.LineId;

        if(!TextUtils.isEmpty(this.data.TramId)) {
            travellingNumberEdittext.setText(this.data.TramId);
            body.tramId = this.data.TramId;
        }

        body.destinationStopId = this.data.DestinationStopId;
        body.nextStopId = this.data.NextStopId;

    }
    /**
     * Rebuilds the destination spinner from the fixed station arrays and the next-stop spinner
     * from the application's stop list, then preselects the prefilled stops by substring match.
     */
    private void onLineChanged() {

        // List "Travelling To" spinner
        List<String> stations = getLineStations();

        if(stations != null) {
            // The blank entry at position 0 stands for no choice. ReportDataSpinnerAdapter hides
            // it from the dropdown.
            stations.add(0, "");
            ReportDataSpinnerAdapter destinationSpinnerAdapter = new ReportDataSpinnerAdapter(requireContext(), R.layout.report_spinner_item, stations);
            destinationSpinnerAdapter.setDropDownViewResource(R.layout.report_spinner_dropdown_item);
            travellingToSpinner.setAdapter(destinationSpinnerAdapter);
            if(data != null && !TextUtils.isEmpty(data.DestinationStopName)) {
                // Takes the first entry containing the prefilled name. For the red line,
                // "Tallaght" sits at array index 5 and becomes index 6 after the blank, so index 6
                // is selected.
                for(String station : stations) {
                    if(station.contains(data.DestinationStopName)) {
                        final int index = stations.indexOf(station);
                        travellingToSpinner.setSelection(index);
                        break;
                    }
                }
            }
        }

        // List "Next Stop" spinner
        final TramStopList tramStopList = ((TramScheduleApplication) requireActivity().
                        getApplication()).
                getTramStopList();

        // With no stop list in the application, the next-stop spinner keeps its previous adapter.
        if(tramStopList != null) {
            // Needs at least two lines in the stop list, at indices 0 and 1.
            final TramLine redLine = tramStopList.getLines().get(RED_LINE_ID);
            final TramLine greenLine = tramStopList.getLines().get(GREEN_LINE_ID);
            final List <String> stopNames = new ArrayList<>();

            final LuasLine selectedLine = LuasLine.values()[travellingOnSpinner.getSelectedItemPosition()];
            final LuasLine line = getLineItemById(selectedLine.getId());

            if(line != null) {

                ArrayList<TramStop> stops = new ArrayList<>();

                switch (line) {
                    case RED:
                        stops = redLine.getStops();
                        break;
                    case GREEN:
                        stops = greenLine.getStops();
                        break;
                }

                String nextStopName = null;

                // There is no break here, so unlike the destination search the last stop whose
                // name contains NextStopName wins.
                for(TramStop stop : stops) {
                    final String name = stop.getName();
                    stopNames.add(name);
                    if (data != null && !TextUtils.isEmpty(data.NextStopName) && name.contains(data.NextStopName)) {
                        nextStopName = name;
                    }
                }

                // Added after the loop, so indexOf below finds the matched name at its shifted
                // position.
                stopNames.add(0, "");


                ReportDataSpinnerAdapter nextStopSpinnerAdapter = new ReportDataSpinnerAdapter(requireContext(), R.layout.report_spinner_item, stopNames);
                nextStopSpinnerAdapter.setDropDownViewResource(R.layout.report_spinner_dropdown_item);
                nextStopSpinner.setAdapter(nextStopSpinnerAdapter);
                // Falls back to the blank entry when nothing matched or nothing was prefilled.
                if(!TextUtils.isEmpty(nextStopName)) {
                    final int index = stopNames.indexOf(nextStopName);
                    nextStopSpinner.setSelection(index);
                }
                else {
                    nextStopSpinner.setSelection(0);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the retry thread once its queued sends are done.
        singleThreadExecutor.shutdown();
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
        // A send still in flight keeps running, but its onPostExecute returns early while
        // isVisible is false.
        progress.setVisibility(View.GONE);
    }

    /**
     * Without arguments it returns an empty message. With arguments that lack the key,
     * Bundle.getString gives null and that is passed on.
     */
    private void onBackPressed() {
        final Bundle args = getArguments();
        if(args != null) {
            container.back(args.getString(EXTRA_MESSAGE));
        }
        else {
            container.back("");
        }
    }

    /**
     * Without fine location permission it asks for it and returns null, so that report goes out
     * with zero coordinates and accuracy. Otherwise it walks the enabled providers from last to
     * first and returns the first non-null last known location, or null if there is none.
     */
    private Location loadLocation() {
        LocationManager locationManager = (LocationManager) requireContext().getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = locationManager.getProviders(true);
        Location bestLocation = null;
        int permissionStatus = ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION);
        if (permissionStatus != PackageManager.PERMISSION_GRANTED) {
            requestLocationPermissions();
            return null;
        }

        for (int i = providers.size() - 1; i >= 0; i--) {
            bestLocation = locationManager.getLastKnownLocation(providers.get(i));
            if (bestLocation != null) {
                break;
            }
        }
        return bestLocation;
    }

    private void requestLocationPermissions() {
        String []permissions = {Manifest.permission.ACCESS_FINE_LOCATION};
        ActivityCompat.requestPermissions(requireActivity(), permissions, REQUEST_PERMISSION_CODE);
    }

    private void showValidationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), R.style.AlertDialogStyle);

        builder.setMessage(R.string.field_validation_error)
                .setPositiveButton(R.string.
                                report_success_dialog_ok,
                        (dialog, id) -> dialog.dismiss());

        builder.create().show();
    }

    /**
     * Reads the widgets at call time. With prefill data, the ids come from it, and each source id
     * records whether the user kept, changed or newly entered that value. Without prefill, only
     * the source ids are set here, all to manual.
     */
    private CreateReportBody createReportBody() {
        final CreateReportBody body = new CreateReportBody();

        final LuasLine line = LuasLine.values()[travellingOnSpinner.getSelectedItemPosition()];

        if(data != null) {
            body.lineId = data.LineId;
            // Compares the prefilled LineId with the id of the line now selected in the spinner.
            body.lineSourceId = getLineSourceType(data.LineId, line.getId()); // compare between two lineId
            body.tramId = this.data.TramId;
            body.tramIdSourceId = getSourceType(this.data.TramId, travellingNumberEdittext.getText().toString().trim());
            body.destinationStopId = this.data.DestinationStopId;
            body.destinationStopSourceId = getSourceType(this.data.DestinationStopName, travellingToSpinner.getSelectedItem().toString().trim());
            body.nextStopId = this.data.NextStopId;
            body.nextStopSourceId = getSourceType(this.data.NextStopName, nextStopSpinner.getSelectedItem().toString().trim());
        }
        else {
            body.lineSourceId = SourceType.MANUAL.getType();
            body.tramIdSourceId = SourceType.MANUAL.getType();
            body.destinationStopSourceId = SourceType.MANUAL.getType();
            body.nextStopSourceId = SourceType.MANUAL.getType();
        }

        // Replaces the prefilled tram id set above, so the id sent is always the field's current
        // text.
        body.tramId = travellingNumberEdittext.getText().toString().trim();
        body.lineManualText = line.getName();
        // Position 0 yields the blank entry, so an empty string is sent when no stop is chosen.
        body.destinationManualText = travellingToSpinner.getSelectedItem().toString().trim();
        body.nextStopManualText = nextStopSpinner.getSelectedItem().toString().trim();

        return body;
    }

    /**
     * The dialog can't be cancelled. Dismissing it leaves with an empty message, and retrying
     * builds a new task, which reloads location and reads the widgets again.
     */
    void showErrorDialog() {
        final ReportErrorDialog dialog = new ReportErrorDialog();
        dialog.setCancelable(false);
        dialog.setListener(new ReportErrorDialog.ErrorDismissListener() {
            @Override
            public void onDismiss() {
                container.back("");
            }
            @Override
            public void repeat() {
                new SendReportTask().executeOnExecutor(singleThreadExecutor);
            }
        });
        dialog.show(getParentFragmentManager(), "ReportErrorDialog");
    }

    /**
     * "" against "42" gives MANUAL, "Tallaght" against "Saggart" gives EDITED, and "Tallaght"
     * against "Tallaght" gives AUTO. Because of contains, "Red" against "Red Cow" also gives AUTO,
     * and two empty values give AUTO.
     */
    private int getSourceType(String autoText, String edittext) {
        if(TextUtils.isEmpty(autoText) && !TextUtils.isEmpty(edittext)) {
            return SourceType.MANUAL.getType();
        }

        if(!TextUtils.isEmpty(autoText) && !edittext.contains(autoText)) {
            return SourceType.EDITED.getType();
        }
        return SourceType.AUTO.getType();
    }

    /**
     * An automatic id of 0 means no line was detected, so 0 against 1 gives MANUAL, 1 against 2
     * gives EDITED and 2 against 2 gives AUTO.
     */
    private int getLineSourceType(int autoLineId, int selectedLineId) {
        if(autoLineId == 0 && selectedLineId != 0) {
            return SourceType.MANUAL.getType();
        }

        if(autoLineId != 0 && autoLineId != selectedLineId) {
            return SourceType.EDITED.getType();
        }
        return SourceType.AUTO.getType();
    }

    private List<String> getLineNames() {
        List<String> lines = new ArrayList<>();
        for(LuasLine lineItem : LuasLine.values()) {
            // Display names in declaration order, matching the ordinals used to read the spinner.
            lines.add(lineItem.name);
        }
        return  lines;
    }

    /**
     * Linear search over the constants. It returns null for an id with no constant, such as 0.
     */
    private LuasLine getLineItemById(int id) {
        for(LuasLine lineItem : LuasLine.values()) {
            if(lineItem.id == id) return  lineItem;
        }
        return null;
    }

    /**
     * Returns a fresh ArrayList because the caller inserts a blank entry, and the fixed-size list
     * from Arrays.asList would throw UnsupportedOperationException on add.
     */
    private List<String> getLineStations() {
        final LuasLine currentLine = LuasLine.values()[travellingOnSpinner.getSelectedItemPosition()];
        if(currentLine.id == LuasLine.RED.id) {
              return new ArrayList<>(Arrays.asList(redStations));
        }
        else if(currentLine.id == LuasLine.GREEN.id) {
            return new ArrayList<>(Arrays.asList(greenStations));
        }

        return null;
    }

    /**
     * Yields the server response, with null meaning the request failed.
     */
    private class SendReportTask extends AsyncTask<Void, Void, String> {
        // Read on the main thread when the task is made, so the send neither asks for the
        // permission off the main thread nor needs the fragment still attached.
        private final Location location = loadLocation();
        private final Application app = requireActivity().getApplication();

        @Override
        protected String doInBackground(Void... voids) {
            final String serverUri = new ServerUrl.ReportCreateUrlBuilder().build();
            final CreateReportBody body = createReportBody();
            body.description = message;
            body.key = "secret";

            // A missing location sends 0 for latitude, longitude and accuracy.
            body.latitude = location == null ? 0 : (float) location.getLatitude();
            body.longitude = location == null ? 0 : (float) location.getLongitude();
            body.accuracyMetres = location == null ? 0 : location.getAccuracy();

            if(app != null) {
                body.sessionID = ((TramScheduleApplication) app).getSessionUUID();
            }

            SimpleDateFormat sdf;
            // Formats the send time in the device's default time zone and locale, with no offset
            // in the string.
            sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
            String date = sdf.format(new Date());

            // getFieldOrEmpty turns null strings into "". The integer fields become decimal
            // strings, and the three manual texts come from trimmed widget text, so they are not
            // null either.
            FormBody formBody = new FormBody.Builder()
                    .add("SessionId", getFieldOrEmpty(body.sessionID))
                    .add("TramId", getFieldOrEmpty(body.tramId))
                    .add("Description", getFieldOrEmpty(body.description))
                    .add("LineId", getFieldOrEmpty(Integer.toString(body.lineId)))
                    .add("DestinationStopId", getFieldOrEmpty(Integer.toString(body.destinationStopId)))
                    .add("NextStopId", getFieldOrEmpty(Integer.toString(body.nextStopId)))
                    .add("DestinationStopManualText", body.destinationManualText)
                    .add("NextStopManualText", body.nextStopManualText)
                    .add("LineManualText", body.lineManualText)
                    .add("LineSourceId", getFieldOrEmpty(Integer.toString(body.lineSourceId)))
                    .add("TramIdSourceId", getFieldOrEmpty(Integer.toString(body.tramIdSourceId)))
                    .add("DestinationStopSourceId", getFieldOrEmpty(Integer.toString(body.destinationStopSourceId)))
                    .add("NextStopSourceId", getFieldOrEmpty(Integer.toString(body.nextStopSourceId)))
                    .add("key", PROD_KEY)
                    .add("CreatedAt", date)
                    .build();

            Log.e("body: " + body);

            String result = null;
            NetworkConnector connector = new NetworkConnector();
            connector.addBody(formBody);

            // Either exception is logged and leaves result null, which onPostExecute turns into
            // the error dialog.
            try {
                result = connector.request(serverUri);
            } catch (URISyntaxException e) {
                Log.e("URISyntaxException : " + e.getMessage());
            } catch (IOException e) {
                Log.e("IOException : " + e.getMessage());
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Runs on the main thread. If the screen was paused, onPause has already hidden the
            // progress, and the result is ignored.
            if(!isVisible) {
                return;
            }

            progress.setVisibility(View.GONE);

            if(result == null) {
                showErrorDialog();
            }
            else {
                final ReportSuccessDialog dialog = new ReportSuccessDialog();
                dialog.setCancelable(false);
                // Runs when the success dialog is confirmed: it shows a toast and leaves with the
                // success extra.
                dialog.setListener(() -> {
                    Toast.makeText(requireContext(), "Report has been sent", Toast.LENGTH_SHORT).show();
                    container.back(ReportActivity.EXTRA_SUCCESS);
                });
                dialog.show(getParentFragmentManager(), "SuccessDialog");
            }
        }
    }

    /**
     * Maps null to the empty string for form fields.
     */
    String getFieldOrEmpty(String value) {
        return value == null ? "" : value;
    }
}
