package ie.evtenia.rpa.luas.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Gets one location fix for its listeners: the last known one of an enabled provider, or else the
 * next update. The caller holds the location permission.
 */
public class GPSLocationHelper implements LocationListener {

    public interface GPSLocationListener {
        void onLocationChanged(Location location);
    }

    private final LocationManager mLocationManager;
    private final List<GPSLocationListener> mListeners = new ArrayList<>();

    public GPSLocationHelper(Context context) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void addListener(GPSLocationListener listener) {
        mListeners.add(listener);
    }

    public void removeAllListeners() {
        mListeners.clear();
        mLocationManager.removeUpdates(this);
    }

    /**
     * @return false when no location provider is enabled; true when a fix was handed to the
     * listeners or was asked for
     */
    public boolean getLocation() {
        List<String> providers = mLocationManager.getProviders(true);
        providers.remove(LocationManager.PASSIVE_PROVIDER);
        if (providers.isEmpty()) {
            return false;
        }
        for (String provider : providers) {
            Location location = mLocationManager.getLastKnownLocation(provider);
            if (location != null) {
                onLocationChanged(location);
                return true;
            }
        }
        for (String provider : providers) {
            mLocationManager.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
        }
        return true;
    }

    @Override
    public void onLocationChanged(Location location) {
        mLocationManager.removeUpdates(this);
        for (GPSLocationListener listener : new ArrayList<>(mListeners)) {
            listener.onLocationChanged(location);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
