/*
 * Immutable pairing of fare query parameters, the fare result for them and a date string, exposed
 * through getters and printed together by toString.
 */
package ie.evtenia.rpa.luas.data;

public class FareCalcInfo {
    private final FareCalcParams mFareCalcParams;
    private final FareCalcResult mFareCalcResult;
    private final String date;

    /**
     * The references are stored as given, so a FareCalcParams changed later through its setters
     * also shows through this object.
     */
    public FareCalcInfo(FareCalcParams fareCalcParams,
                        FareCalcResult fareCalcResult,
                        String date) {
        mFareCalcParams = fareCalcParams;
        mFareCalcResult = fareCalcResult;
        this.date = date;
    }

    public FareCalcParams getFareCalcParams() {
        return mFareCalcParams;
    }

    public FareCalcResult getFareCalcResult() {
        return mFareCalcResult;
    }

    public String getDate() {
        return date;
    }

    @Override
    public String toString() {
        return "FareCalc [fareCalcParams=" + mFareCalcParams
                + ", fareCalcResult=" + mFareCalcResult
                + ", date=" + date
                + "]";
    }
}
