/*
 * Named line with a status message and an ordered list of stops, offering lookup by position and
 * by stop. Lookups compare stops with TramStop.equals, so a separate TramStop object matches only
 * when every field, statuses included, is equal.
 */
package ie.evtenia.rpa.luas.data;

import java.util.ArrayList;

public class TramLine implements Cloneable {

    private final String mName;
    private final String mStatusMessage;
    private final ArrayList<TramStop> mStops;

    public TramLine(String name, String statusMessage, ArrayList<TramStop> stops) {
        mName = name;
        mStatusMessage = statusMessage;
        mStops = stops;
    }

    /**
     * Copies the list but not the stops: the clone can add or remove entries on its own, yet both
     * lines hold the same TramStop objects.
     */
    protected TramLine(TramLine tramLine) {
        mName = tramLine.mName;
        mStatusMessage = tramLine.mStatusMessage;
        mStops = new ArrayList<TramStop>(tramLine.mStops);
    }

    @Override
    public TramLine clone() {
        return new TramLine(this);
    }

    public ArrayList<TramStop> getStops() {
        return mStops;
    }

    public String getName() {
        return mName;
    }

    public boolean contais(TramStop tramStop) {
        return mStops.contains(tramStop);
    }

    /**
     * For a line of 3 stops, indices 0 to 2 return a stop, while 3 or -1 return null instead of
     * throwing.
     */
    public TramStop getStopByIdx(int stopIdx) {
        if (stopIdx >= 0 && stopIdx < mStops.size()) {
            return mStops.get(stopIdx);
        }
        return null;
    }

    /**
     * Returns the index of the first equal stop, or -1 when no stop matches.
     */
    public int getStopIdx(TramStop tramStop) {
        return mStops.indexOf(tramStop);
    }

    @Override
    public String toString() {
        return "TramLine [mName=" + mName
                + ", mStops=" + mStops
                + ", mCurrentStopIdx="
                + "]";
    }
}
