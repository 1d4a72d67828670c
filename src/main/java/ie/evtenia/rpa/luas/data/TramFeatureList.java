/*
 * Pairs a list of TramFeature objects with a created string, both read through getters.
 */
package ie.evtenia.rpa.luas.data;

import java.util.ArrayList;

public class TramFeatureList {
    private final ArrayList<TramFeature> mFeatures;
    private final String mCreated;

    /**
     * The list is kept by reference, and getFeatures returns that same list. Changes made through
     * either the caller's list or the getter therefore show up in this object.
     */
    public TramFeatureList(ArrayList<TramFeature> features, String created) {
        mFeatures = features;
        mCreated = created;
    }

    public ArrayList<TramFeature> getFeatures() {
        return mFeatures;
    }

    public String getCreated() {
        return mCreated;
    }

    @Override
    public String toString() {
        return "TramFeatureList [mFeatures=" + mFeatures
                + ", mCreated=" + mCreated
                + "]";
    }
}
