/*
 * Collects a typed incident message and, while the screen is resumed with fine location granted,
 * polls a report endpoint every two seconds with the device's last known position and session id.
 * The newest parsed reply is handed to the host Container. onResume either asks for fine location
 * once or starts the poll chain, and onPause disposes it, clears queued handler work and removes
 * location updates. The chain first downloads, decrypts and parses the stop list into the
 * application, then runs loadResponse on an io thread per tick. The next button either opens test
 * mode or sends the trimmed text through the Container, waiting five seconds first when no reply
 * has arrived yet.
 */
package ie.evtenia.rpa.luas.screens.tabhost.tab_report;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import ie.evtenia.rpa.luas.R;
import ie.evtenia.rpa.luas.TramScheduleApplication;
import ie.evtenia.rpa.luas.data.ReportIncidentData;
import ie.evtenia.rpa.luas.data.TramLine;
import ie.evtenia.rpa.luas.data.TramStopList;
import ie.evtenia.rpa.luas.parser.TramParser;
import ie.evtenia.rpa.luas.parser.TramStopListParserHandler;
import ie.evtenia.rpa.luas.screens.SplashScreenActivity;
import ie.evtenia.rpa.luas.utils.Log;
import ie.evtenia.rpa.luas.utils.NetworkConnector;
import ie.evtenia.rpa.luas.utils.ServerUrl;
import ie.evtenia.rpa.luas.utils.SimpleCrypto;
import ie.evtenia.rpa.luas.utils.TramDialogs;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.xml.sax.SAXException;

/**
 * Registered as the listener in requestLocationUpdates, but both callbacks ignore the fix;
 * positions are read back only through getLastKnownLocation in loadLocation.
 */
public class ReportMessageFragment extends Fragment implements LocationListener {

    /**
     * Keeps its trailing space, so a trimmed message of just TESTMODE does not match and is sent
     * as an ordinary message.
     */
    private static final String TEST_MODE = "TESTMODE ";
    /**
     * Set in onAttach by casting the host activity, so a host that does not implement Container
     * fails with ClassCastException at attach time.
     */
    private Container containerActivity;

    private EditText message;
    private Button nextButton;
    private TextView privacy;
    private View progress;
    private String password;
    /**
     * The request is made on the host activity, so the permission result is delivered to the
     * activity rather than to this fragment.
     */
    private static final int REQUEST_PERMISSION_CODE = 53;

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the fragment; loadLocation uses it to register for updates there instead of on the io poll
     * thread.
     */
    private Handler handler = new Handler();
    /**
     * Positions in TramStopList.getLines(), which must therefore hold at least two lines before
     * loadResponse indexes it.
     */
    private static final int RED_LINE_ID = 0;
    private static final int GREEN_LINE_ID = 1;
    /**
     * The running poll chain; replaced in observeLocation and disposed in onPause.
     */
    private Disposable disposable;
    /** The wait before a send with no poll reply yet; released with the view. */
    private Disposable sendDisposable;
    /** Fine location is asked for once per screen, so a denial does not bring the prompt back. */
    private boolean permissionAsked;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return getLayoutInflater().inflate(R.layout.fragment_report_message, container, false);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        containerActivity = (Container) getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Polling starts only once fine location is granted. The permission dialog pauses the
        // screen, so onResume runs again after it closes; it asks only the first time.
        if (ContextCompat.checkSelfPermission(
                requireContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
            if (!permissionAsked) {
                permissionAsked = true;
                requestLocationPermissions();
            }
        }else {
            observeLocation();
        }
    }

    private void observeLocation() {

        if (disposable != null) {
            disposable.dispose();
        }

        // loadStations runs once, then the interval ticks every two seconds, with the first tick
        // two seconds in. A tick whose loadData completes empty emits nothing. An exception in
        // loadStations or any poll ends the chain in handleError, and polling stays stopped until
        // the next onResume. The earlier chain is disposed first, so repeated resumes never run
        // two polls.
        disposable = Completable.fromAction(this::loadStations)
            .andThen(
                Observable.interval(2, TimeUnit.SECONDS, Schedulers.newThread())
                    .toFlowable(BackpressureStrategy.DROP)
                    .flatMapMaybe(aLong -> loadData())
            )
            .observeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(this::handleResponse, this::handleError);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (disposable != null) {
            disposable.dispose();
        }
        // The location updates that the polls asked for end with them; onResume polls again.
        handler.removeCallbacksAndMessages(null);
        ((LocationManager) requireContext().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels a pending delayed send so it cannot touch views or the container after the view
        // is gone.
        if (sendDisposable != null) {
            sendDisposable.dispose();
        }
    }

    private Maybe<ReportIncidentData> loadData() {
        // Maybe.fromCallable completes empty when loadResponse returns null, so a failed request
        // or an empty body skips handleResponse for that tick.
        return Maybe.fromCallable(this::loadResponse).subscribeOn(Schedulers.io());
    }

    /**
     * Fetches the stop list with context-built headers, decrypts the body and parses it, storing
     * the result on the application. URI and IO errors are logged, and parse errors are printed
     * and swallowed; in every one of these cases the method returns normally, so polling still
     * starts.
     */
    private void loadStations() {
        NetworkConnector networkConnector = new NetworkConnector();
        try {
            ServerUrl.StopListUrlBuilder stopListUrlBuilder = new ServerUrl.StopListUrlBuilder();
            networkConnector.addHeaders(stopListUrlBuilder.build().getHeaders(requireContext()));
            String result = SimpleCrypto.decrypt(requireContext(), networkConnector.request(stopListUrlBuilder.build().getCurrentUrl()));
            final SplashScreenActivity.GetDataTaskResultWrapper resultWrapper =
                new SplashScreenActivity.GetDataTaskResultWrapper(result, false, false);
            if (resultWrapper.wasConnectionError()) {
                // Show something on screen
                requireActivity().showDialog(TramDialogs.DIALOG_INTERNET_ERROR);
            } else {
                TramStopListParserHandler parserHandler = new TramStopListParserHandler();
                // Stores the parsed list on the application, where loadResponse checks it on each
                // poll.
                parserHandler.addListener(stopsList -> {
                    ((TramScheduleApplication) requireActivity().getApplication()).setTramStopList(stopsList);
                });
                TramParser parser = new TramParser(parserHandler);
                InputStream stream = new ByteArrayInputStream(resultWrapper.getDecryptedString().getBytes());
                try {
                    parser.parse(stream);
                } catch (SAXException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (URISyntaxException e) {
            Log.e("URISyntaxException : " + e.getMessage());
        } catch (IOException e) {
            Log.e("IOException : " + e.getMessage());
        }
    }

    /**
     * Builds and sends one report request and parses the JSON reply. When no request gets a body,
     * json stays null, and Gson returns null for a null string, which loadData turns into an empty
     * result.
     */
    private ReportIncidentData loadResponse() {
        String json = null;

        TramScheduleApplication application = (TramScheduleApplication) requireActivity().getApplication();

        if (application != null) {
            TramStopList list = application.getTramStopList();

            // A null list is not reloaded here; only a list whose first two lines are missing or
            // have no stops triggers a synchronous reload before the request.
            if (list != null) {
                TramLine lineRed = list.getLines().get(RED_LINE_ID);
                TramLine lineGreen = list.getLines().get(GREEN_LINE_ID);

                if (lineRed == null || lineGreen == null || lineRed.getStops() == null || lineRed.getStops().isEmpty() || lineGreen.getStops() == null || lineGreen.getStops().isEmpty()) {
                    loadStations();
                }
            }
        }

        long oldTime = System.currentTimeMillis();
        // With no fix available, the request carries 0 for latitude, longitude and accuracy.
        float latitude = 0;
        float longitude = 0;
        float accuracy = 0;
        Location location = loadLocation();
        if (location != null) {
            latitude = (float) location.getLatitude();
            longitude = (float) location.getLongitude();
            accuracy = location.getAccuracy();
        }

        String uuid = application == null ? null : application.getSessionUUID();
        NetworkConnector networkConnector = new NetworkConnector();
        String url = new ServerUrl.ReportIncidentUrlBuilder(
            latitude,
            longitude,
            accuracy,
            uuid,
            null,
            null
        ).build();
        long newTime = System.currentTimeMillis();
        // Logs the milliseconds spent getting the location and building the URL; the second log
        // gives the request time.
        Log.e("request building complete: " + (newTime - oldTime));
        try {
            json = networkConnector.request(url);
        } catch (URISyntaxException e) {
            Log.e("URISyntaxException : " + e.getMessage());
        } catch (IOException e) {
            Log.e("IOException : " + e.getMessage());
        }

        Log.e("data loaded from server: " + (System.currentTimeMillis() - newTime) + " response : " + json);

        Gson gson = new GsonBuilder().create();
        return gson.fromJson(json, ReportIncidentData.class);
    }

    /**
     * Without fine permission it asks again and returns null, so the request goes out with zero
     * coordinates. Otherwise it schedules update requests for each enabled network or GPS provider
     * on the handler, 10 ms later. It then returns the first non-null last known fix among enabled
     * providers. Each poll registers again with the same listener, which replaces the previous
     * request for that provider.
     */
    private Location loadLocation() {
        LocationManager locationManager = (LocationManager) requireContext().getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = locationManager.getProviders(true);
        Location bestLocation = null;

        if (ContextCompat.checkSelfPermission(
                requireContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {

            requestLocationPermissions();
            return null;
        }

        boolean isGPSEnabled = locationManager
            .isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkEnabled = locationManager
            .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (isGPSEnabled || isNetworkEnabled) {
            if (isNetworkEnabled) {
                handler.postDelayed(() -> {
                    // Registration needs either fine or coarse permission. Updates are asked for
                    // at most every 5000 ms and only after 5 metres of movement.
                    if (ActivityCompat.checkSelfPermission(requireActivity(), Manifest.permission.ACCESS_FINE_LOCATION) !=
                            PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(requireActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) !=
                            PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    locationManager.requestLocationUpdates(
                        LocationManager.NETWORK_PROVIDER,
                        5000,
                        5,
                        this
                    );
                }, 10);
            }
            if (isGPSEnabled) {
                handler.postDelayed(() -> {
                    if (ActivityCompat.checkSelfPermission(requireActivity(), Manifest.permission.ACCESS_FINE_LOCATION) !=
                            PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(requireActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) !=
                            PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    locationManager.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER,
                        5000,
                        5,
                        this
                    );
                }, 10);
            }
        }

        // Scans from the end of the enabled-provider list and stops at the first fix found. With
        // three providers, index 2 is tried before 1 and 0. The fix is not compared by accuracy or
        // age.
        for (int i = providers.size() - 1; i >= 0; i--) {
            Location l = locationManager.getLastKnownLocation(providers.get(i));

            if (l != null) {
                bestLocation = l;
                break;
            }
        }

        return bestLocation;
    }

    private void requestLocationPermissions() {
        // Only fine location is requested; coarse alone never satisfies the checks in onResume or
        // loadLocation.
        ActivityCompat.requestPermissions(
            requireActivity(),
            new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
            REQUEST_PERMISSION_CODE
        );
    }

    /**
     * Runs on the main thread; the container keeps the reply, which the next button later checks
     * through getLatestResponse.
     */
    private void handleResponse(ReportIncidentData response) {
        if (containerActivity != null) {
            containerActivity.saveResponse(response);
        }
    }

    private void handleError(Throwable throwable) {
        android.util.Log.w("handleError", "error : ", throwable);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getArguments() != null) {
            password = getArguments().getString(ReportActivity.EXTRA_PASSWORD);
        }
        message = view.findViewById(R.id.report_message);
        nextButton = view.findViewById(R.id.next_button);
        privacy = view.findViewById(R.id.privacy_text);
        // Lets links inside the privacy text respond to taps.
        privacy.setMovementMethod(LinkMovementMethod.getInstance());
        progress = view.findViewById(R.id.progress);

        message.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button is enabled only while the text has a non-whitespace character.
                nextButton.setEnabled(!s.toString().trim().isEmpty());
            }
        });

        message.setOnTouchListener((v, event) -> {
            // Stops the parent from stealing the gesture so the text field can scroll itself, and
            // releases it on finger up. The mask strips pointer-index bits from the action.
            // Returning false leaves normal EditText handling in place.
            v.getParent().requestDisallowInterceptTouchEvent(true);
            if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                v.getParent().requestDisallowInterceptTouchEvent(false);
            }
            return false;
        });

        Bundle bundle = getArguments();
        if (bundle != null) {
            String text = bundle.getString(ReportDataFragment.EXTRA_MESSAGE);
            if (!TextUtils.isEmpty(text)) {
                // setText triggers afterTextChanged, so a restored message also enables the
                // button.
                message.setText(text);
            }
        }

        nextButton.setOnClickListener(nextView -> {
            InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            if (containerActivity != null) {

                String typed  = message.getText().toString().trim();
                if (typed.startsWith(TEST_MODE)) {
                    // replace removes every occurrence, not just the prefix. For example, TESTMODE
                    // aTESTMODE b yields the password ab.
                    String testPassword = typed.replace(TEST_MODE, "");
                    if (TextUtils.isEmpty(testPassword)) {
                        Toast.makeText(getContext(), "Error: Empty password", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Bundle newBundle = new Bundle();
                    newBundle.putString(ReportActivity.EXTRA_PASSWORD, testPassword);
                    containerActivity.showTramTestMode(newBundle);
                    return;
                }
            }

            // With no poll reply yet, the send waits five seconds to give the poll time, then goes
            // ahead whether or not a reply came. The text is read after the wait, so edits made
            // during it are sent.
            if (containerActivity.getLatestResponse() == null) {
                progress.setVisibility(View.VISIBLE);
                sendDisposable = Observable.fromCallable(() -> "")
                    .delay(5, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        s -> {
                            progress.setVisibility(View.GONE);
                            containerActivity.sendMessage(message.getText().toString().trim());
                            },
                        error -> android.util.Log.w("ReportMessageFragment", "error", error)
                    );
            } else {
                containerActivity.sendMessage(message.getText().toString().trim());
            }
        });
    }

    @Override
    public void onLocationChanged(List<Location> locations) {
        // The default implementation passes each location in the batch to the single-location
        // callback below.
        LocationListener.super.onLocationChanged(locations);
    }

    @Override
    public void onLocationChanged(@NonNull Location location) {

    }

}
