/*
 * Shows tram stops and downloaded park-and-ride and lost-and-found places as markers on a Google
 * map, and opens the info tab for a tapped stop. onCreate asks for the map asynchronously.
 * onMapReady then sets up controls, location and pin icons, adds a marker for each stop of the
 * first two lines, starts GetFeaturesTask and moves the camera. Stop markers carry a four-part
 * snippet (line name, abbreviation, park-ride flag, cycle flag, joined by the divider string) that
 * MarkerWindowAdapter and onInfoWindowClick split back apart, and a non-null tag marks feature
 * markers. isVisible, set in onResume and onPause, lets a download result be dropped while the
 * screen is hidden.
 */
package ie.evtenia.rpa.luas.screens.tabhost.tab_map;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import ie.evtenia.rpa.luas.R;
import ie.evtenia.rpa.luas.TramScheduleApplication;
import ie.evtenia.rpa.luas.data.TramFeature;
import ie.evtenia.rpa.luas.data.TramFeatureList;
import ie.evtenia.rpa.luas.data.TramLine;
import ie.evtenia.rpa.luas.data.TramStop;
import ie.evtenia.rpa.luas.parser.TramFeatureListParserHandler;
import ie.evtenia.rpa.luas.parser.TramFeatureListParserListener;
import ie.evtenia.rpa.luas.parser.TramParser;
import ie.evtenia.rpa.luas.screens.SplashScreenActivity;
import ie.evtenia.rpa.luas.screens.tabhost.LuasTabActivity;
import ie.evtenia.rpa.luas.utils.Log;
import ie.evtenia.rpa.luas.utils.NetworkConnector;
import ie.evtenia.rpa.luas.utils.ServerUrl;
import ie.evtenia.rpa.luas.utils.SimpleCrypto;
import ie.evtenia.rpa.luas.utils.TramDialogs;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.SAXException;

/**
 * Map screen
 */
public class MapActivity extends AppCompatActivity
        implements OnMapReadyCallback, GoogleMap.OnMyLocationClickListener,
        GoogleMap.OnMyLocationButtonClickListener, GoogleMap.OnInfoWindowClickListener{

    public static final String TAG = "MapActivity";
    /**
     * Request code passed with the location prompt; onRequestPermissionsResult does not compare it
     * and simply re-checks the permission.
     */
    private static final int REQUEST_PERMISSION_CODE = 52;
    /**
     * Centre of the default camera view that onMapReady uses when no stop is to be focused.
     */
    private static final float MAP_CENTER_LATITUDE = 53.344196F;
    private static final float MAP_CENTER_LONGITUDE = -6.332932F;

    /**
     * Positions in the list returned by getLines(); bindData reads positions 0 and 1, so that list
     * must hold at least two lines.
     */
    private static final int RED_LINE_ID = 0;
    private static final int GREEN_LINE_ID = 1;

    /**
     * Null until bindData assigns it from onMapReady; onResume and onRequestPermissionsResult
     * check for null before using it.
     */
    private GoogleMap map;
    private BitmapDescriptor mRedDrawable;
    private BitmapDescriptor mGreenDrawable;
    private BitmapDescriptor mYellowDrawable;
    private BitmapDescriptor mBlueDrawable;
    /**
     * True between onResume and onPause; GetFeaturesTask discards its result while this is false.
     */
    private boolean isVisible;
    /**
     * Set once a feature list has been parsed; while it stays false, each onResume with a ready
     * map starts another download.
     */
    private boolean wasFeaturesDownloaded = false;
    /**
     * Copied from the intent extra in onResume; onMapReady reads it to choose between focusing a
     * stop and the default view.
     */
    private boolean zoomToCurrentStop = false;

    /**
     * Stop markers keyed by stop abbreviation, used to open a stop's info window; feature markers
     * are not stored here.
     */
    private HashMap<String, Marker> markers = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tab_map);
        // If the fragment is not found, getMapAsync is never called and onMapReady never runs.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);

        if(mapFragment != null){
            mapFragment.getMapAsync(this);
        }

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        Log.e(TAG+" onMapReady");

        // initialize must come before bindData because it creates the red and green icons that
        // bindData puts on the stop markers.
        initialize(googleMap);
        googleMap.setInfoWindowAdapter(new MarkerWindowAdapter(getBaseContext()));
        bindData(googleMap);

        // Move the camera to current stop or to the start focus
        if(zoomToCurrentStop){
            // This overload re-reads the intent extra instead of relying on the field.
            zoomToCurrentStop();
        }else{
            LatLng center = new LatLng(MAP_CENTER_LATITUDE, MAP_CENTER_LONGITUDE);
            // Zoom level comes from an integer resource, separate from the one used when focusing
            // a single stop.
            int zoomLevel = getResources().getInteger(R.integer.map_def_zoom_level);
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(center, zoomLevel));
        }
        googleMap.setOnInfoWindowClickListener(this);
    }

    /**
     * Focuses the current stop only when the intent extra is still true and the application has a
     * current stop, then calls setMapIntentFocusOnOneStopValue with false whether or not a stop
     * was found.
     */
    private void zoomToCurrentStop() {
        Intent intent = getIntent();
        boolean shouldZoomToCurrentStop = intent.getBooleanExtra(getString(R.string.extraTagFocusOnOneStop), false);
        if(shouldZoomToCurrentStop){
            TramStop currentStop = getTramApplication().getCurrentStop();
            if(currentStop != null){
                zoomToCurrentStop(currentStop);
            }
            LuasTabActivity.setMapIntentFocusOnOneStopValue(this, false);
        }
    }

    @Override
    public boolean onMyLocationButtonClick() {
        Log.e(TAG+"onMyLocationButtonClick");
        // Returning false leaves the event unconsumed, so the map still performs its default move
        // to the user's location.
        return false;
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        Log.e(TAG+"onPointerCaptureChanged");
    }

    @Override
    public void onMyLocationClick(Location location) {
        Log.e(TAG+"onMyLocationClick");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A grant from the prompt that initialize opened turns on the my-location layer.
        if (map != null && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            map.setMyLocationEnabled(true);
        }
    }

    /**
     * Asks only for fine location; the answer arrives in onRequestPermissionsResult.
     */
    private void requestLocationPermissions(){
        String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
        ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSION_CODE);
    }

    private void initialize(GoogleMap googleMap) {
        // Enable zoom controls on the map
        googleMap.getUiSettings().setZoomControlsEnabled(true);
        // Enable the compass
        googleMap.getUiSettings().setCompassEnabled(true);

        // Check for the location permission
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // setMyLocationEnabled throws a SecurityException without the permission, so the layer
            // is enabled only after a grant.
            requestLocationPermissions();
        }else{
            googleMap.setMyLocationEnabled(true);
        }

        // My location click listener
        googleMap.setOnMyLocationButtonClickListener(this);
        googleMap.setOnMyLocationClickListener(this);

        // These descriptors must exist before any marker is added; stop markers use red and green,
        // feature markers use blue and yellow.
        mRedDrawable = BitmapDescriptorFactory.fromResource(R.drawable.pin_red);
        mGreenDrawable = BitmapDescriptorFactory.fromResource(R.drawable.pin_green);
        mYellowDrawable = BitmapDescriptorFactory.fromResource(R.drawable.pin_yellow);
        mBlueDrawable = BitmapDescriptorFactory.fromResource(R.drawable.pin_blue);
    }

    private void bindData(GoogleMap googleMap) {

        // Get the data about the parking spaces and Lost&Found places
        new GetFeaturesTask().execute();

        // The task's onPostExecute runs on the main thread only after this method returns, so map
        // is already assigned when feature markers are added.
        TramScheduleApplication tramApp = (TramScheduleApplication) getApplication();
        List<TramLine> lines = tramApp.getTramStopList().getLines();
        // Index 0 is treated as the red line and index 1 as the green line; any further lines in
        // the list get no markers.
        TramLine redLine = lines.get(RED_LINE_ID);
        TramLine greenLine = lines.get(GREEN_LINE_ID);

        map = googleMap;

        ArrayList<TramStop> tramStops = redLine.getStops();
        for (TramStop stop : tramStops){
            Log.d(stop.toString());
            LatLng latLng = new LatLng(stop.getLatitude(), stop.getLongitude());
            String abrev = stop.getAbrev();
            // With line name L, abbreviation X, park-ride true, cycle false and divider D, the
            // snippet is "LDXDtrueDfalse".
            String snippet = buildSnippetString(getString(R.string.tv_red_line), abrev, stop.isParkRide(), stop.isCycleRide());

            Marker marker = map.addMarker(new MarkerOptions()
                    .position(latLng)
                    .icon(mRedDrawable)
                    .snippet(snippet)
                    .title(stop.getName()));

            // A later stop with the same abbreviation replaces the earlier entry, so only the last
            // marker for that abbreviation can be focused.
            markers.put(abrev, marker);
        }

        ArrayList<TramStop> greenTramStops = greenLine.getStops();
        for (TramStop stop : greenTramStops){
            Log.d(stop.toString());
            LatLng latLng = new LatLng(stop.getLatitude(), stop.getLongitude());
            String abrev = stop.getAbrev();
            String snippet = buildSnippetString(getString(R.string.tv_green_line), abrev, stop.isParkRide(), stop.isCycleRide());
            Marker marker = map.addMarker(new MarkerOptions()
                    .position(latLng)
                    .icon(mGreenDrawable)
                    .snippet(snippet)
                    .title(stop.getName()));
            // Green stops are stored after red ones, so if both lines share an abbreviation,
            // zoomToCurrentStop opens the green marker.
            markers.put(abrev, marker);
        }

    }

    /**
     * Booleans are appended as "true" or "false", which Boolean.parseBoolean in
     * MarkerWindowAdapter reads back. If the name or abbreviation contains the divider, the split
     * yields more than four parts and both readers ignore the fields.
     */
    private String buildSnippetString(String lineName, String abrev, boolean isPark, boolean hasCycle) {
        String delimiter = getString(R.string.divider);
        StringBuilder builder = new StringBuilder(lineName)
                .append(delimiter).append(abrev)
                .append(delimiter).append(isPark)
                .append(delimiter).append(hasCycle);

        return builder.toString();
    }

    @Override
    protected void onPause(){
        super.onPause();
        isVisible = false;
    }

    private TramScheduleApplication getTramApplication() {
        return (TramScheduleApplication) getApplication();
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Marks the screen as able to accept a finished download result.
        isVisible = true;

        // Until the map is ready, bindData starts the download, so the markers have a map to go on
        // and are added once.
        if(!wasFeaturesDownloaded && map != null){
            new GetFeaturesTask().execute();
        }
        // Check if the tram stop must be focused
        Intent intent = getIntent();
        // Read on every resume, so an intent updated through LuasTabActivity takes effect when the
        // tab returns.
        zoomToCurrentStop = intent.getBooleanExtra(getString(R.string.extraTagFocusOnOneStop), false);
        Log.e(TAG+" : "+zoomToCurrentStop);
        // When the map is not ready yet, the flag is left for onMapReady to act on.
        if(map != null && zoomToCurrentStop){

            TramStop currentStop = getTramApplication().getCurrentStop();
            if(currentStop != null){
                zoomToCurrentStop(currentStop);
            }
            LuasTabActivity.setMapIntentFocusOnOneStopValue(this, false);
        }

    }

    /**
     * Jumps the camera without animation to the stop's coordinates and opens its info window if a
     * marker is stored under its abbreviation. The map must already be set; both callers ensure
     * this.
     */
    private void zoomToCurrentStop(TramStop currentStop) {
        float stopLat = currentStop.getLatitude();
        float stopLng = currentStop.getLongitude();
        int zoomLevel = getResources().getInteger(R.integer.map_stop_zoom_level);

        LatLng latLng = new LatLng(stopLat, stopLng);
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoomLevel));

        Marker marker = markers.get(currentStop.getAbrev());
        if(marker != null){
            marker.showInfoWindow();
        }
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        Log.e(TAG+"onInfoWindowClick");
        // Skip parkRide or lostAndFound features
        if(marker.getTag() != null){
            // Only the window closes; feature markers never change the current stop or open the
            // info tab.
            marker.hideInfoWindow();
            return;
        }

        String snippet = marker.getSnippet();
        String abrev = "";
        if(snippet != null){
            String delimiter = getString(R.string.divider);
            if(snippet.contains(delimiter)){
                // Index 1 holds the abbreviation in the layout built by buildSnippetString. Any
                // other part count leaves abrev empty, so the current stop is unchanged but the
                // info tab still opens.
                String[] split = snippet.split(delimiter);
                if(split.length == 4) abrev = split[1];
            }
        }
        Log.d("Stop "+abrev+"was selected");

        if(!TextUtils.isEmpty(abrev)){
            // The current stop is set by abbreviation, which the info tab then reads from the
            // application.
            TramScheduleApplication tramApp = (TramScheduleApplication) getApplicationContext();
            tramApp.setCurrentStop(abrev);
        }

        // Open the info tab
        Intent intent = new Intent(this, LuasTabActivity.class);
        // This extra tells LuasTabActivity which tab to show.
        intent.putExtra(getString(R.string.extraTagTabToOpen), getString(R.string.extraValueInfoTab));
        startActivity(intent);

    }

    @Override
    protected Dialog onCreateDialog(int id){
        // The connection error dialog is shown by GetFeaturesTask.
        if(id == TramDialogs.DIALOG_INTERNET_ERROR){

            // The wrapper applies the alert dialog theme to the builder's context.
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Theme_AppCompat_Dialog_Alert));
            String error_msg = getString(R.string.dialog_connection_error_title);
            String positive_btn_text = getString(R.string.dlg_positive_btn);
            builder.setTitle(error_msg)
                    .setCancelable(false)
                    .setPositiveButton(positive_btn_text, new DialogInterface.OnClickListener(){
                        public void onClick(final DialogInterface dialog, final int id){

                            // Cancelling only closes the dialog; no retry is started from here.
                            dialog.cancel();
                        }
                    });

            return builder.create();
        }
        return super.onCreateDialog(id);
    }

    /**
     * Downloads and decrypts the feature list in doInBackground, then parses it and adds feature
     * markers on the main thread in onPostExecute.
     */
    private class GetFeaturesTask extends AsyncTask<Void, Void, SplashScreenActivity.GetDataTaskResultWrapper> {
        
        @Override
        protected void onPostExecute(SplashScreenActivity.GetDataTaskResultWrapper wrapper){
            super.onPostExecute(wrapper);
            // A hidden screen drops the result and wasFeaturesDownloaded stays false, so the next
            // onResume downloads again.
            if(!isVisible)return;

            if(wrapper.wasConnectionError()){
                Log.d("wasConnectionError");
                showDialog(TramDialogs.DIALOG_INTERNET_ERROR);

            }else{

                // Feature markers are added only from the onFeaturesParsed callback registered
                // here.
                TramFeatureListParserHandler featureHandler = new TramFeatureListParserHandler();
                featureHandler.addListener(new TramFeatureListParserListener() {
                    @Override
                    public void onFeaturesParsed(TramFeatureList list) {
                        // Set before any marker is added, which stops later resumes from
                        // downloading again.
                        wasFeaturesDownloaded = true;
                        String parkAndRide = getString(R.string.server_park_ride);
                        String lostAndFound = getString(R.string.server_lost_found);
                        ArrayList<TramFeature> parkRideFeatures = new ArrayList<>();
                        ArrayList<TramFeature> lostAndFoundFeatures = new ArrayList<>();
                        // A feature whose type matches neither server string is skipped; one
                        // matching both would appear in both lists.
                        for(TramFeature feature : list.getFeatures()){
                            if(parkAndRide.equals(feature.getType())){
                                parkRideFeatures.add(feature);
                            }
                            if(lostAndFound.equals(feature.getType())){
                                lostAndFoundFeatures.add(feature);
                            }
                        }

                        for(TramFeature parkAndRideFeature : parkRideFeatures){
                            Log.e("TAG: parkAndRideFeature");
                            Log.d(parkAndRideFeature.toString());

                            LatLng latLng = new LatLng(parkAndRideFeature.getLatitude(), parkAndRideFeature.getLongitude());

                            // The tag is the whole list, but only its being non-null matters: it
                            // hides the arrow in MarkerWindowAdapter and makes onInfoWindowClick
                            // close the window. The title is the feature type and the snippet its
                            // name.
                            map.addMarker(new MarkerOptions()
                                    .position(latLng)
                                    .icon(mBlueDrawable)
                                    .snippet(parkAndRideFeature.getName())
                                    .title(parkAndRideFeature.getType()))
                                    .setTag(parkRideFeatures);
                        }

                        for(TramFeature lostAndFoundFeature : lostAndFoundFeatures){
                            Log.e("TAG: lostAndFoundFeature");
                            Log.d(lostAndFoundFeature.toString());

                            LatLng latLng = new LatLng(lostAndFoundFeature.getLatitude(), lostAndFoundFeature.getLongitude());

                            // Yellow markers are tagged the same way as the blue ones, so they
                            // behave identically when tapped.
                            map.addMarker(new MarkerOptions()
                                    .position(latLng)
                                    .icon(mYellowDrawable)
                                    .snippet(lostAndFoundFeature.getName())
                                    .title(lostAndFoundFeature.getType()))
                                    .setTag(lostAndFoundFeatures);
                        }
                    }
                });
                TramParser parser = new TramParser(featureHandler);
                // getBytes() uses the platform default charset, which is UTF-8 on Android.
                ByteArrayInputStream stream = new ByteArrayInputStream(wrapper.getDecryptedString().getBytes());

                try {
                    // Parse failures are only printed; the flag stays false unless
                    // onFeaturesParsed was reached, so a later resume can retry.
                    parser.parse(stream);
                } catch (SAXException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }

        @Override
        protected SplashScreenActivity.GetDataTaskResultWrapper doInBackground(Void... params) {
            // The URL and the headers come from two separately built FeatureListUrlBuilder
            // objects.
            String url = new ServerUrl.FeatureListUrlBuilder().build().getCurrentUrl();
            Map<String, String> headers = new ServerUrl.FeatureListUrlBuilder().build().getHeaders(getBaseContext());
            NetworkConnector networkConnector = new NetworkConnector();
            try {

                networkConnector.addHeaders(headers);
                // The headers must be added before request so that they are sent with it.
                String featuresString = networkConnector.request(url);
                // The response is decrypted with the base context before being wrapped; only
                // URISyntaxException and IOException lead to the error result below.
                String decrypted = SimpleCrypto.decrypt(getBaseContext(), featuresString);
                return new SplashScreenActivity.GetDataTaskResultWrapper(decrypted, false, false);

            }catch(URISyntaxException e){
                Log.e("URISyntaxException : "+e.getMessage());
            }catch(IOException e){
                Log.e("IOException : "+e.getMessage());
            }
            // A null string with the error flag set makes onPostExecute show the connection error
            // dialog.
            return new SplashScreenActivity.GetDataTaskResultWrapper(null, true, false);
        }

    }
}
