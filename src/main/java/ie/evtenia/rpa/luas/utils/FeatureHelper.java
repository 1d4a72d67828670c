package ie.evtenia.rpa.luas.utils;

import android.view.View;
import android.widget.ImageView;

import ie.evtenia.rpa.luas.R;

/**
 * Shows the park-and-ride and cycle-and-ride icon of a stop
 */
public class FeatureHelper {

    private FeatureHelper() {}

    /**
     * Shows the icon matching the stop's features, or hides the view when it has neither.
     */
    public static void setFeatureImage(ImageView imageView, boolean parkRide, boolean cycleRide) {
        if (parkRide && cycleRide) {
            imageView.setImageResource(R.drawable.ic_park_cycle);
        } else if (parkRide) {
            imageView.setImageResource(R.drawable.ic_park_ride);
        } else if (cycleRide) {
            imageView.setImageResource(R.drawable.ic_cycle_ride);
        } else {
            imageView.setVisibility(View.GONE);
            return;
        }
        imageView.setVisibility(View.VISIBLE);
    }
}
