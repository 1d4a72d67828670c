/*
 * Immutable result of a fare calculation: a peak fare, an off-peak fare and the number of zones
 * travelled, set once in the constructor and read through getters.
 */
package ie.evtenia.rpa.luas.data;

public class FareCalcResult {
    private final float mPeak;
    private final float mOffpeak;
    private final int mZonesTravelled;

    /**
     * Both fares are kept exactly as given, with no rounding and no check on sign.
     */
    public FareCalcResult(float peak, float offpeak, int zonesTravelled) {
        mPeak = peak;
        mOffpeak = offpeak;
        mZonesTravelled = zonesTravelled;
    }

    public float getPeak() {
        return mPeak;
    }

    public float getOffpeak() {
        return mOffpeak;
    }

    public int getZonesTravelled() {
        return mZonesTravelled;
    }

    @Override
    public String toString() {
        return "FareCalcResult [peak=" + mPeak
                + ", offpeak=" + mOffpeak
                + ", zonesTravelled=" + mZonesTravelled
                + "]";
    }
}
