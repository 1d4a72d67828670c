/*
 * Stand-in for Google Maps (a renderer on Play services, which no machine here has): only the
 * members that the app calls, with markers and info windows shown as plain views.
 */
package com.google.android.gms.maps;

import android.location.Location;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Keeps the markers and shows each as a small view (its icon and title) in the fragment; a tap on
 * one shows its info window, and a tap on the info window tells the listener.
 */
public final class GoogleMap {

    public interface OnMyLocationClickListener {
        void onMyLocationClick(Location location);
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final FrameLayout mView;
    private final LinearLayout mMarkerViews;
    private final UiSettings mUiSettings = new UiSettings();
    private InfoWindowAdapter mInfoWindowAdapter;
    private OnInfoWindowClickListener mInfoWindowClickListener;
    private CameraPosition mCameraPosition;
    private View mInfoWindow;

    GoogleMap(FrameLayout view) {
        mView = view;
        ScrollView scrollView = new ScrollView(view.getContext());
        mMarkerViews = new LinearLayout(view.getContext());
        mMarkerViews.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(mMarkerViews);
        view.addView(scrollView);
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
    }

    public void setOnMyLocationClickListener(OnMyLocationClickListener listener) {
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mInfoWindowClickListener = listener;
    }

    public void moveCamera(CameraUpdate update) {
        mCameraPosition = update.position;
    }

    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker(this, options);
        TextView view = new TextView(mView.getContext());
        view.setText(marker.getTitle());
        if (options.getIcon() != null) {
            view.setCompoundDrawablesWithIntrinsicBounds(options.getIcon().resourceId, 0, 0, 0);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                marker.showInfoWindow();
            }
        });
        mMarkerViews.addView(view);
        return marker;
    }

    /** Called by Marker.showInfoWindow: replaces the shown info window with this marker's. */
    public void showInfoWindow(final Marker marker) {
        hideInfoWindow(null);
        View window = mInfoWindowAdapter == null ? null : mInfoWindowAdapter.getInfoWindow(marker);
        if (window == null && mInfoWindowAdapter != null) {
            window = mInfoWindowAdapter.getInfoContents(marker);
        }
        if (window == null) {
            TextView title = new TextView(mView.getContext());
            title.setText(marker.getTitle());
            window = title;
        }
        window.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mInfoWindowClickListener != null) {
                    mInfoWindowClickListener.onInfoWindowClick(marker);
                }
            }
        });
        window.setTag(marker);
        mView.addView(window, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mInfoWindow = window;
    }

    /** Called by Marker.hideInfoWindow: removes the info window of that marker (any, when null). */
    public void hideInfoWindow(Marker marker) {
        if (mInfoWindow != null && (marker == null || mInfoWindow.getTag() == marker)) {
            mView.removeView(mInfoWindow);
            mInfoWindow = null;
        }
    }
}
