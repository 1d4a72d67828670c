/*
 * Immutable snapshot of one tram forecast entry. It holds the due time, destination and direction
 * as strings, a status message, and two flags: whether forecasts are enabled and whether service
 * runs normally. All values are set once in the constructor and only read afterwards.
 */
package ie.evtenia.rpa.luas.data;

public class TramInfo {
    /**
     * The due time is held as a String, not a number, so callers must parse it before doing any
     * arithmetic with it.
     */
    private final String mDueMins;
    private final String mDestination;
    private final String mDirection;
    private final String mStatusMessage;
    private final boolean mForecastsEnabled;
    private final boolean mOperatingNormally;

    public TramInfo(String dueMins, String destination, String direction,
                    String statusMessage, boolean forecastsEnabled,
                    boolean operatingNormally) {
        mDueMins = dueMins;
        mDestination = destination;
        mDirection = direction;
        mStatusMessage = statusMessage;
        mForecastsEnabled = forecastsEnabled;
        mOperatingNormally = operatingNormally;
    }

    public String getDueMins() {
        return mDueMins;
    }

    public String getDestination() {
        return mDestination;
    }

    public String getDirection() {
        return mDirection;
    }

    public String getStatusMessage() {
        return mStatusMessage;
    }

    public boolean isForecastsEnabled() {
        return mForecastsEnabled;
    }

    public boolean isOperatingNormally() {
        return mOperatingNormally;
    }

    @Override
    public String toString() {
        // String fields are quoted and a null one prints as 'null'; the two flags print as true or
        // false.
        return "TramInfo{" +
                "mDueMins='" + mDueMins + '\'' +
                ", mDestination='" + mDestination + '\'' +
                ", mDirection='" + mDirection + '\'' +
                ", mStatusMessage='" + mStatusMessage + '\'' +
                ", mForecastsEnabled=" + mForecastsEnabled +
                ", mOperatingNormally=" + mOperatingNormally +
                '}';
    }
}
