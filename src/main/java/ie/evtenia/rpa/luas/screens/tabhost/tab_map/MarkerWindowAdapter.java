/*
 * Builds the custom info window for each marker from the balloon_overlay layout, and getInfoWindow
 * returns it so the map draws it in place of the default frame. setData shows the marker title,
 * and for a stop snippet of four divider-separated parts shows only the line name and sets the
 * feature image from the park-ride and cycle flags. The arrow is shown only on markers without a
 * tag.
 */
package ie.evtenia.rpa.luas.screens.tabhost.tab_map;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import ie.evtenia.rpa.luas.R;
import ie.evtenia.rpa.luas.utils.FeatureHelper;

/**
 * Custom infoWindow layout
 */
public class MarkerWindowAdapter implements GoogleMap.InfoWindowAdapter{

    private TextView title;
    private TextView snippet;
    private ImageView image;
    private View arrow;
    private LayoutInflater layoutInflater;
    private Context context;


    /**
     * The context supplies the inflater and the divider string that setData splits on.
     */
    MarkerWindowAdapter(Context context){
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public View getInfoContents(Marker marker) {
        // Because getInfoWindow always returns a view, the map never asks for contents, so null
        // here has no effect.
        return null;
    }

    @Override
    public View getInfoWindow(Marker marker) {

        // A new view is inflated on every call, and the fields below are overwritten so setData
        // fills this window.
        View container = layoutInflater.inflate(R.layout.balloon_overlay, null, false);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.NO_GRAVITY;

        title = container.findViewById(R.id.balloon_item_title);
        snippet = container.findViewById(R.id.balloon_item_snippet);
        image = container.findViewById(R.id.image);
        arrow = container.findViewById(R.id.arrow);

        setData(marker);
        return container;
    }

    /**
     * For snippet "LDXDtrueDfalse" with divider D, the text becomes L and the image is set with
     * park-ride true and cycle false. Snippets without four parts, such as feature names, are
     * shown unchanged and the image is left untouched.
     */
    public void setData(Marker marker) {

        if(marker.getTitle() != null){
            title.setVisibility(View.VISIBLE);
            title.setText(marker.getTitle());

        }else{
            title.setVisibility(View.GONE);
        }

        String snippetString = marker.getSnippet();
        if(snippetString != null){

            String delimiter = context.getString(R.string.divider);
            if(snippetString.contains(delimiter)){
                String[] split = snippetString.split(delimiter);
                if(split.length == 4){
                    snippetString = split[0];
                    boolean isParkRide = Boolean.parseBoolean(split[2]);
                    boolean isCycleRide = Boolean.parseBoolean(split[3]);
                    FeatureHelper.setFeatureImage(image, isParkRide, isCycleRide);
                }
            }

            snippet.setVisibility(View.VISIBLE);
            snippet.setText(snippetString);
            // Untagged markers are tram stops, whose window click opens the info tab, so only they
            // show the arrow.
            if(marker.getTag() == null){
                arrow.setVisibility(View.VISIBLE);
            }else{
                arrow.setVisibility(View.GONE);
            }

        }else{
            snippet.setVisibility(View.GONE);
        }
    }
}
