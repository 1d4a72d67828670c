/*
 * Runs a test screen that compares the tram the server places this device on with the tram number
 * the user typed. Every two seconds a background poll reads the last known location and sends it
 * to the report-incident URL with the session id, tram number and password. The parsed reply is
 * kept in lastResult. Only the first reply after a reset (resume, icon tap) is drawn at once.
 * Drawing it starts a 16-second countdown whose end draws whatever lastResult then holds, so the
 * screen refreshes on that cycle. onPause stops the poll, the countdown and location updates, and
 * onResume starts them again.
 */
package ie.evtenia.rpa.luas.screens.tabhost.tab_report;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import ie.evtenia.rpa.luas.R;
import ie.evtenia.rpa.luas.TramScheduleApplication;
import ie.evtenia.rpa.luas.data.ReportIncidentData;
import ie.evtenia.rpa.luas.utils.Log;
import ie.evtenia.rpa.luas.utils.NetworkConnector;
import ie.evtenia.rpa.luas.utils.ServerUrl;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class TestModeMainFragment extends Fragment implements LocationListener {

    private static final int REQUEST_PERMISSION_CODE = 53;
    /**
     * The hosting activity, cast in onAttach; the activity must implement Container or the cast
     * throws, and back and quit leave through its back method.
     */
    private Container container;
    private Toolbar toolbar;

    private Button quitButton;
    private EditText actualTramNoEdittext;
    private EditText calcTramNoEdittext;
    private EditText travellingToEdittext;
    private EditText nextStopEdittext;
    /**
     * Tram number entered on the previous screen, read from the arguments; it is sent with every
     * poll and compared with the server's TramId.
     */
    private String tramNo;
    /**
     * Read from the arguments and sent with every poll; null when no arguments were given.
     */
    private String password;
    private ProgressBar progressBar;
    private ImageView reportIcon;

    private CountDownTimer countDownTimer;
    /**
     * Most recent parsed reply, written by the poll on an io thread and read by the countdown on
     * the main thread; null after a failed request or an error.
     */
    private ReportIncidentData lastResult;
    private TextView privacy;
    private View travelingNumber;
    private TextView actualNumberText;
    /**
     * Subscription of the current poll loop; observeLocation disposes the old one first, so only
     * one loop runs at a time.
     */
    private Disposable disposable;
    /**
     * Built on first need and reused, so repeated network errors never stack dialogs.
     */
    private AlertDialog networkErrorDialog;
    /**
     * Gate for handleFirstResponse: true means the next poll reply is drawn immediately, after
     * which replies appear only when the countdown ends.
     */
    private boolean firstTime = true;
    /** Fine location is asked for once per screen, so a denial does not bring the prompt back. */
    private boolean permissionAsked;

    /**
     * Posts to the looper of the thread that built the fragment; the io-thread poll relies on it
     * being the main thread for view updates, the permission prompt and location registrations.
     */
    private Handler handler = new Handler();

    //region Activity life cycle
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        container = (Container) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return getLayoutInflater().inflate(R.layout.fragment_main_test_mode, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without arguments tramNo and password stay null, so the field shows empty and every
        // reply's TramId counts as a mismatch.
        if (getArguments() != null) {
            password = getArguments().getString(ReportActivity.EXTRA_PASSWORD);
            tramNo = getArguments().getString(ReportActivity.EXTRA_TRAM_NO);
        }

        progressBar = view.findViewById(R.id.progressbar);
        actualTramNoEdittext = view.findViewById(R.id.actual_tram_no_edittext);
        calcTramNoEdittext = view.findViewById(R.id.calc_tram_no_edittext);
        travellingToEdittext = view.findViewById(R.id.travelling_to_spinner);
        nextStopEdittext = view.findViewById(R.id.next_stop_spinner);
        travelingNumber = view.findViewById(R.id.traveling_number);
        actualNumberText = view.findViewById(R.id.traveling_number_text);
        reportIcon = view.findViewById(R.id.report_icon);

        privacy = view.findViewById(R.id.privacy_text);
        // Lets links inside the privacy text respond to taps.
        privacy.setMovementMethod(LinkMovementMethod.getInstance());

        actualTramNoEdittext.setText(tramNo);

        // Tapping the icon forces a fresh check: the countdown stops, the bar spins until a reply
        // arrives, and the next poll is drawn at once instead of after the 16 seconds.
        reportIcon.setOnClickListener(v -> {
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            progressBar.setIndeterminate(true);
            firstTime = true;
            observeLocation();
        });
        quitButton = view.findViewById(R.id.quit_button);

        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.default_back_button, null));

        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        quitButton.setOnClickListener(v -> {
            if (container != null) {
                container.back("");
            }
        });

        // Registered against the view lifecycle, so this takeover of the system back button ends
        // when the view is destroyed.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                onBackPressed();
            }
        };
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), callback);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resets the display and starts a new poll loop; setting firstTime after observeLocation
        // is harmless because the first tick comes two seconds later.
        clearResult();
        observeLocation();
        firstTime = true;
    }

    private void observeLocation() {
        if (disposable != null) {
            disposable.dispose();
        }
        // Ticks every two seconds on a new thread, the first after two seconds, and each tick runs
        // loadData on the io scheduler with results delivered on the main thread. An error ends
        // this subscription, so polling stops until observeLocation runs again from the error
        // dialog, the icon or onResume.
        disposable = Observable.interval(2, TimeUnit.SECONDS, Schedulers.newThread())
                .toFlowable(BackpressureStrategy.DROP)
                .flatMapMaybe(o -> loadData())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::handleFirstResponse, this::handleError);
    }

    // Only the first poll result is shown; later ones are picked up via lastResult when the timer ends
    private void handleFirstResponse(ReportIncidentData reportIncidentData) {
        if (firstTime) {
            handleResponse(reportIncidentData);
            firstTime = false;
        }
    }

    private void startProgressbar() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Runs 16000 ms with a tick every 100 ms, and each tick sets the bar to the remaining
        // milliseconds, so the value falls from about 16000 toward 0. At the end the stored reply
        // is drawn, and handleResponse starts a new countdown, so the cycle repeats until
        // cancelled.
        countDownTimer = new CountDownTimer(16000, 100) {
            public void onTick(long millisUntilFinished) {
                progressBar.setProgress(Math.abs((int) millisUntilFinished));
            }

            public void onFinish() {
                handleResponse(lastResult);
            }
        }.start();
    }

    /**
     * Returns every result view to its neutral look: empty texts, default icon, transparent row
     * and default colours.
     */
    private void clearResult() {
        calcTramNoEdittext.setText("");
        reportIcon.setImageResource(R.drawable.ic_report);
        travelingNumber.setBackgroundColor(Color.TRANSPARENT);
        actualNumberText.setTextColor(Color.BLACK);
        calcTramNoEdittext.setTextColor(getResources().getColor(R.color.calc_tram_no_text_default_color));
        travellingToEdittext.setText("");
        nextStopEdittext.setText("");
    }

    /**
     * Maybe.fromCallable completes without a value when loadResponse returns null, so a failed
     * poll draws nothing.
     */
    private Maybe<ReportIncidentData> loadData() {
        return Maybe.fromCallable(this::loadResponse)
                .subscribeOn(Schedulers.io());
    }

    private ReportIncidentData loadResponse() {
        Location location = loadLocation();
        // With no location, latitude, longitude and accuracy are each sent as 0.
        float latitude = location == null ? 0f : (float) location.getLatitude();
        float longitude = location == null ? 0f : (float) location.getLongitude();
        float accuracy = location == null ? 0f : location.getAccuracy();
        // requireActivity throws if the fragment has left its activity while this runs on the io
        // thread, and the cast requires the application to be TramScheduleApplication.
        Application app = requireActivity().getApplication();
        String sessionUUID = (app == null ? null : ((TramScheduleApplication) app).getSessionUUID());

        String reportIncidentUrl = new ServerUrl.ReportIncidentUrlBuilder(latitude, longitude, accuracy, sessionUUID, tramNo, password).build();

        NetworkConnector networkConnector = new NetworkConnector();
        String result = null;
        // A URISyntaxException is only logged, while an IOException also starts the error path;
        // both leave result null.
        try {
            Log.e("TESTMODE send request");
            result = networkConnector.request(reportIncidentUrl);
        } catch (URISyntaxException e) {
            Log.e("URISyntaxException : " + e.getMessage());
        } catch (IOException e) {
            Log.e("IOException : " + e.getMessage());
            // handleError touches views, so it runs on the main thread.
            handler.post(() -> handleError(e));
        }

        // Gson returns null for a null string, so after any failure lastResult becomes null and
        // the next countdown end shows the empty-tram toast.
        Gson gson = new GsonBuilder().create();
        lastResult = gson.fromJson(result, ReportIncidentData.class);
        return lastResult;
    }

    private void showErrorDialog() {
        // Not cancellable, so it closes only through its Back button or a dismiss call, and any
        // dismissal clears the screen and restarts polling.
        if (networkErrorDialog == null) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(requireActivity(), R.style.AlertDialogStyle);
            alertDialogBuilder.setTitle(R.string.testmode_error_dialog_title);
            alertDialogBuilder.setMessage(R.string.testmode_error_dialog_message)
                    .setCancelable(false)
                    .setNegativeButton(R.string.report_error_dialog_back, (dialog, id) -> dialog.dismiss())
                    .setOnDismissListener(dialogInterface -> {
                        clearResult();
                        observeLocation();
                    });
            networkErrorDialog = alertDialogBuilder.create();
        }
        if (networkErrorDialog.isShowing()) {
            return;
        }
        networkErrorDialog.show();
    }

    /**
     * Returns the first last known fix found, or null. When a provider is enabled it also
     * registers this fragment for updates, which only keep that provider's last known location
     * current, since onLocationChanged ignores each fix.
     */
    @SuppressLint("MissingPermission")
    private Location loadLocation() {
        LocationManager locationManager = (LocationManager) requireContext().getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = locationManager.getProviders(true);
        Location bestLocation = null;

        // Without fine-location permission this asks for it once, on the main thread, and the
        // request goes out with zero coordinates.
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            handler.post(() -> {
                // permissionAsked is read and written only on the main thread, so polls every two
                // seconds prompt at most once per screen.
                if (!permissionAsked) {
                    permissionAsked = true;
                    requestLocationPermissions();
                }
            });
            return null;
        }

        boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // With neither GPS nor network enabled nothing is registered, but last known fixes are
        // still read below.
        if (!isGPSEnabled && !isNetworkEnabled) {
            //no provider enabled
        } else {
            //request or update location
            if (isNetworkEnabled) {
                //use network provider
                handler.postDelayed(() -> {
                    // requestLocationUpdates with a listener needs a looper thread, so the
                    // registration is posted rather than made on the io thread; it asks for
                    // updates every 5000 ms or 5 m, and each poll repeats it.
                    if (ActivityCompat.checkSelfPermission(requireActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                            && ActivityCompat.checkSelfPermission(requireActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 5, this);
                }, 10);
            }
            if (isGPSEnabled) {
                //use gps provider
                handler.postDelayed(() -> {
                    if (ActivityCompat.checkSelfPermission(requireActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                            && ActivityCompat.checkSelfPermission(requireActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 5, this);
                }, 10);
            }
        }

        // Providers are tried from the end of the list, and the first non-null last known location
        // wins, whatever its age or accuracy.
        for (int i = providers.size() - 1; i >= 0; i--) {
            bestLocation = locationManager.getLastKnownLocation(providers.get(i));
            if (bestLocation != null) break;
        }
        return bestLocation;
    }

    private void requestLocationPermissions() {
        ActivityCompat.requestPermissions(requireActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_PERMISSION_CODE);
    }

    /**
     * Reports only whether an active network is connected, not whether the server answers.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) requireActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


    @Override
    public void onPause() {
        super.onPause();
        // Stops polling, the display timer and location updates; onResume starts them again.
        if (disposable != null) {
            disposable.dispose();
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        progressBar.setProgress(0);
        // The location updates that the polls asked for end with them.
        handler.removeCallbacksAndMessages(null);
        ((LocationManager) requireContext().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
    }
    //endregion Activity life cycle


    private void handleResponse(ReportIncidentData result) {
        // Draws one reply and always restarts the countdown, so refreshing continues even after a
        // null reply. When a network is connected, an open error dialog is dismissed, which
        // restarts polling through its dismiss listener.
        Log.e("handleResponse: " + result);
        if (isNetworkAvailable()) {
            if (networkErrorDialog != null && networkErrorDialog.isShowing()) {
                networkErrorDialog.dismiss();
            }
        }
        // Null means the last poll failed or none has finished yet; the screen is cleared and the
        // 16-second wait starts again.
        if (result == null) {
            Toast.makeText(getContext(), "Tram number is empty", Toast.LENGTH_SHORT).show();
            clearResult();
            startProgressbar();
            return;
        }
        if (!TextUtils.isEmpty(result.TramId)) {
            calcTramNoEdittext.setText(result.TramId);
            int drawableId;
            // Example: typed 3012 with TramId 3012 gives the success icon and colours, while
            // TramId 3015 gives the error ones.
            if (result.TramId.equals(tramNo)) {
                drawableId = R.drawable.ic_test_mode_success;
                travelingNumber.setBackgroundColor(getResources().getColor(R.color.calc_tram_no_bg_success_color));
                actualNumberText.setTextColor(getResources().getColor(R.color.calc_tram_no_text_success_color));
                calcTramNoEdittext.setTextColor(getResources().getColor(R.color.calc_tram_no_text_success_color));
            } else {
                drawableId = R.drawable.ic_test_mode_error;
                travelingNumber.setBackgroundColor(getResources().getColor(R.color.calc_tram_no_bg__error_color));
                actualNumberText.setTextColor(getResources().getColor(R.color.calc_tram_no_text_error_color));
                calcTramNoEdittext.setTextColor(getResources().getColor(R.color.calc_tram_no_text_error_color));
            }
            reportIcon.setImageResource(drawableId);
        } else {
            // An empty TramId clears the match display, but destination and next stop below are
            // still filled if the reply has them.
            Toast.makeText(getContext(), "Tram number is empty", Toast.LENGTH_SHORT).show();
            clearResult();
        }
        if (!TextUtils.isEmpty(result.DestinationStopName)) {
            travellingToEdittext.setText(result.DestinationStopName);
        }
        if (!TextUtils.isEmpty(result.NextStopName)) {
            nextStopEdittext.setText(result.NextStopName);
        }
        // Ends the spinning state from an icon tap; progress is set to 0 after the timer starts,
        // and the first tick replaces it.
        progressBar.setIndeterminate(false);
        startProgressbar();
        progressBar.setProgress(0);
    }

    private void handleError(Throwable throwable) {
        // Reached from a failed request or a stream error. It clears lastResult so the next
        // countdown end shows the empty state, and it offers the error dialog only when no network
        // is connected.
        android.util.Log.e("handleError", "error : ", throwable);

        progressBar.setIndeterminate(false);
        lastResult = null;

        if (!isNetworkAvailable()) {
            handler.postDelayed(this::showErrorDialog, 10);
        }

    }

    private void onBackPressed() {
        container.back("");
    }

    /**
     * Each fix is ignored; loadLocation reads positions through getLastKnownLocation instead.
     */
    @Override
    public void onLocationChanged(@NonNull Location location) {

    }

    /**
     * The remaining listener callbacks defer to the interface defaults.
     */
    @Override
    public void onLocationChanged(@NonNull List<Location> locations) {
        LocationListener.super.onLocationChanged(locations);
    }

    @Override
    public void onFlushComplete(int requestCode) {
        LocationListener.super.onFlushComplete(requestCode);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        LocationListener.super.onStatusChanged(provider, status, extras);
    }

    @Override
    public void onProviderEnabled(@NonNull String provider) {
        LocationListener.super.onProviderEnabled(provider);
    }

    @Override
    public void onProviderDisabled(@NonNull String provider) {
        LocationListener.super.onProviderDisabled(provider);
    }
}
