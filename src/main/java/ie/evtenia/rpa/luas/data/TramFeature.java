/*
 * Immutable named and typed point with a latitude and a longitude, read through getters and
 * printed by toString.
 */
package ie.evtenia.rpa.luas.data;

public class TramFeature {
    private final float mLatitude;
    private final float mLongitude;
    private final String mName;
    private final String mType;

    /**
     * Longitude comes before latitude here, the reverse of the field order. Swapping them at a
     * call site silently flips the coordinates.
     */
    public TramFeature(String name, String type, float longitude, float latitude) {
        mLatitude = latitude;
        mLongitude = longitude;
        mName = name;
        mType = type;
    }

    public String getName() {
        return mName;
    }

    public String getType() {
        return mType;
    }

    public float getLongitude() {
        return mLongitude;
    }

    public float getLatitude() {
        return mLatitude;
    }

    @Override
    public String toString() {
        return "TramFeature [name=" + mName
                + ", type=" + mType
                + ", longitude=" + mLongitude
                + ", latitude=" + mLatitude
                + "]";
    }
}
