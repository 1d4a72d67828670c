/*
 * Mutable record of one stop. It holds a fixed abbreviation plus a name, a position, two zone
 * numbers, park-and-ride and cycle-ride flags, and, for each of the inbound and outbound
 * directions, a status string and two flags. An instance is built either from the abbreviation
 * alone and filled in through setters, or all at once by the package-private constructor; copy
 * gives an independent duplicate. equals and hashCode cover every field, so two instances match
 * only when all values agree, and changing any field changes the hash.
 */
package ie.evtenia.rpa.luas.data;

public class TramStop {

    private static final String TRUE = "true";

    /**
     * The abbreviation is the only field that cannot change after construction; every other field
     * has a setter.
     */
    private final String mAbrev;

    private boolean mIsCycleRide;
    private boolean mIsParkRide;
    private float mLatitude;
    private float mLongitude;
    private String mName;
    /**
     * The setters accept any int for either zone, and nothing here relates zone1 to zone2.
     */
    private int mZone1;
    private int mZone2;
    /**
     * Each direction keeps its own status string and flags, written only through their setters or
     * the full constructor.
     */
    private String mOutboundStatus;
    private boolean mOutboundForecastsEnabled;
    private boolean mOutboundOperatingNormally;
    private String mInboundStatus;
    private boolean mInboundForecastsEnabled;
    private boolean mInboundOperatingNormally;

    /**
     * Copies every field one by one. The String fields are immutable, so sharing them still leaves
     * the copy independent of src.
     */
    protected TramStop(TramStop src) {
        mAbrev = src.mAbrev;
        mIsCycleRide = src.mIsCycleRide;
        mIsParkRide = src.mIsParkRide;
        mLatitude = src.mLatitude;
        mLongitude = src.mLongitude;
        mName = src.mName;
        mZone1 = src.mZone1;
        mZone2 = src.mZone2;
        mOutboundStatus = src.mOutboundStatus;
        mOutboundForecastsEnabled = src.mOutboundForecastsEnabled;
        mOutboundOperatingNormally = src.mOutboundOperatingNormally;
        mInboundStatus = src.mInboundStatus;
        mInboundForecastsEnabled = src.mInboundForecastsEnabled;
        mInboundOperatingNormally = src.mInboundOperatingNormally;
    }

    /**
     * FareCalcParams uses this to snapshot stops, so a later setter on this stop does not reach
     * params already handed to listeners.
     */
    public TramStop copy() {
        return new TramStop(this);
    }

    /**
     * Every field other than the abbreviation keeps its Java default: false for flags, 0 for zones
     * and coordinates, and null for the name and statuses.
     */
    public TramStop(String abrev) {
        this.mAbrev = abrev;
    }

    /**
     * The parameters run in a different order from the fields: inbound before outbound, zone2
     * before zone1, longitude before latitude and cycle-ride before park-ride. Positional
     * arguments must follow this list, not the field layout.
     */
    TramStop(String abrev,
             boolean inboundOperatingNormally,
             boolean inboundForecastsEnabled,
             String inboundStatus,
             boolean outBoundOperatingNormally,
             boolean outboundForecastsEnabled,
             String outboundStatus,
             int zone2,
             int zone1,
             float longitude,
             float latitude,
             boolean isCycleRide,
             boolean isParkRide,
             String name) {
        this.mAbrev = abrev;
        this.mInboundOperatingNormally = inboundOperatingNormally;
        this.mInboundForecastsEnabled = inboundForecastsEnabled;
        this.mInboundStatus = inboundStatus;
        this.mOutboundOperatingNormally = outBoundOperatingNormally;
        this.mOutboundForecastsEnabled = outboundForecastsEnabled;
        this.mOutboundStatus = outboundStatus;
        this.mZone2 = zone2;
        this.mZone1 = zone1;
        this.mLongitude = longitude;
        this.mLatitude = latitude;
        this.mIsCycleRide = isCycleRide;
        this.mIsParkRide = isParkRide;
        this.mName = name;
    }

    public String getAbrev() {
        return mAbrev;
    }

    public boolean isParkRide() {
        return mIsParkRide;
    }

    public boolean isCycleRide() {
        return mIsCycleRide;
    }

    public float getLatitude() {
        return mLatitude;
    }

    public float getLongitude() {
        return mLongitude;
    }

    public int getZone1() {
        return mZone1;
    }

    /**
     * Zones are not range-checked, and changing one alters equals and hashCode for this stop.
     */
    public void setZone1(int zone) {
        mZone1 = zone;
    }

    public int getZone2() {
        return mZone2;
    }

    public void setZone2(int zone) {
        mZone2 = zone;
    }

    /**
     * Only 0 and 1 have an effect. Any other value, such as 2 or -1, leaves the current flag
     * unchanged, so a stop built from the abbreviation alone stays false.
     */
    public void setParkRide(int parkRide) {
        if (parkRide == 0) {
            mIsParkRide = false;
        } else if (parkRide == 1) {
            mIsParkRide = true;
        }
    }

    /**
     * Follows the same rule as setParkRide: 0 clears the flag, 1 sets it, and any other int is
     * ignored.
     */
    public void setCycleRide(int cycleRide) {
        if (cycleRide == 0) {
            mIsCycleRide = false;
        } else if (cycleRide == 1) {
            mIsCycleRide = true;
        }
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getName() {
        return mName;
    }

    public void setLatitude(float latitude) {
        mLatitude = latitude;
    }

    public void setLongitude(float longitude) {
        mLongitude = longitude;
    }

    public String getOutboundStatus() {
        return mOutboundStatus;
    }

    public void setOutboundStatus(String status) {
        mOutboundStatus = status;
    }

    public boolean isOutboundForecastsEnabled() {
        return mOutboundForecastsEnabled;
    }

    public void setOutboundForecastsEnabled(boolean outboundForecastsEnabled) {
        mOutboundForecastsEnabled = outboundForecastsEnabled;
    }

    public boolean isOutboundOperatingNormally() {
        return mOutboundOperatingNormally;
    }

    public void setOutboundOperatingNormally(boolean operatingNormally) {
        mOutboundOperatingNormally = operatingNormally;
    }

    public String getInboundStatus() {
        return mInboundStatus;
    }

    public void setInboundStatus(String status) {
        mInboundStatus = status;
    }

    public boolean isInboundForecastsEnabled() {
        return mInboundForecastsEnabled;
    }

    public void setInboundForecastsEnabled(boolean inboundForecastsEnabled) {
        mInboundForecastsEnabled = inboundForecastsEnabled;
    }

    public boolean isInboundOperatingNormally() {
        return mInboundOperatingNormally;
    }

    public void setInboundOperatingNormally(boolean operatingNormally) {
        mInboundOperatingNormally = operatingNormally;
    }

    @Override
    public String toString() {
        // Prints the name first, then the abbreviation, flags, coordinates, zones and both
        // direction blocks; a null string appears as 'null'.
        return "TramStop{" +
                "mName='" + mName + '\'' +
                ", mAbrev='" + mAbrev + '\'' +
                ", mIsParkRide=" + mIsParkRide +
                ", mIsCycleRide=" + mIsCycleRide +
                ", mLatitude=" + mLatitude +
                ", mLongitude=" + mLongitude +
                ", mZone1=" + mZone1 +
                ", mZone2=" + mZone2 +
                ", mOutboundStatus='" + mOutboundStatus + '\'' +
                ", mOutboundForecastsEnabled=" + mOutboundForecastsEnabled +
                ", mOutboundOperatingNormally=" + mOutboundOperatingNormally +
                ", mInboundStatus='" + mInboundStatus + '\'' +
                ", mInboundForecastsEnabled=" + mInboundForecastsEnabled +
                ", mInboundOperatingNormally=" + mInboundOperatingNormally +
                '}';
    }

    /**
     * The park and cycle flags add 1231 or 1237, as Boolean.hashCode does, while the four
     * direction flags add 1 or 0. Because -0.0f != 0.0f is false, both zeros of a coordinate add 0
     * even though equals tells them apart. Equal objects therefore still get equal hashes.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mAbrev == null) ? 0 : mAbrev.hashCode());
        result = prime * result + (mIsParkRide ? 1231 : 1237);
        result = prime * result + (mIsCycleRide ? 1231 : 1237);
        result = prime * result + ((mLatitude != 0.0f) ? Float.floatToIntBits(mLatitude) : 0);
        result = prime * result + ((mLongitude != 0.0f) ? Float.floatToIntBits(mLongitude) : 0);
        result = prime * result + ((mName == null) ? 0 : mName.hashCode());
        result = prime * result + mZone1;
        result = prime * result + mZone2;
        result = prime * result + ((mOutboundStatus == null) ? 0 : mOutboundStatus.hashCode());
        result = prime * result + (mOutboundForecastsEnabled ? 1 : 0);
        result = prime * result + (mOutboundOperatingNormally ? 1 : 0);
        result = prime * result + ((mInboundStatus == null) ? 0 : mInboundStatus.hashCode());
        result = prime * result + (mInboundForecastsEnabled ? 1 : 0);
        result = prime * result + (mInboundOperatingNormally ? 1 : 0);
        return result;
    }

    /**
     * Compares the fields one by one and stops at the first difference. Floats are compared by
     * their bits, so NaN equals NaN but 0.0f and -0.0f differ.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        TramStop other = (TramStop) obj;

        if (mAbrev == null) {
            if (other.mAbrev != null)
                return false;
        } else if (!mAbrev.equals(other.mAbrev))
            return false;

        if (mIsCycleRide != other.mIsCycleRide)
            return false;

        if (mIsParkRide != other.mIsParkRide)
            return false;

        if (Float.floatToIntBits(mLatitude) != Float.floatToIntBits(other.mLatitude))
            return false;

        if (Float.floatToIntBits(mLongitude) != Float.floatToIntBits(other.mLongitude))
            return false;

        if (mName == null) {
            if (other.mName != null)
                return false;
        } else if (!mName.equals(other.mName))
            return false;

        if (mZone1 != other.mZone1)
            return false;

        if (mZone2 != other.mZone2)
            return false;

        if (mOutboundForecastsEnabled != other.mOutboundForecastsEnabled)
            return false;

        if (mOutboundOperatingNormally != other.mOutboundOperatingNormally)
            return false;

        if (mInboundForecastsEnabled != other.mInboundForecastsEnabled)
            return false;

        if (mInboundOperatingNormally != other.mInboundOperatingNormally)
            return false;

        if (mName != null && ! mName.equals(other.mName))
            return false;
        if (mAbrev != null && ! mAbrev.equals(other.mAbrev))
            return false;
        // The status strings take part in equality, so two instances of the same stop with
        // different statuses are not equal. TramLine's lookups by stop depend on this.
        if (mOutboundStatus == null ? other.mOutboundStatus != null : !mOutboundStatus.equals(other.mOutboundStatus))
            return false;
        if (mInboundStatus == null ? other.mInboundStatus != null : !mInboundStatus.equals(other.mInboundStatus))
            return false;
        return true;
    }
}
