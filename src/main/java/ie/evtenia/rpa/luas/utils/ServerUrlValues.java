/*
 * Holds the fixed text used to build requests to the tram server: base endpoints, query parameter
 * names, fixed parameter values and the separators that join them.
 */
package ie.evtenia.rpa.luas.utils;

/**
 * Class to hold constants shared with the server
 */
public class ServerUrlValues {

    /**
     * Private so the class is never instantiated and only serves as a holder of static constants.
     */
    private ServerUrlValues() {}

    /**
     * Ends in "?", so query pairs can be appended straight after it with no further separator.
     */
    public static final String BASE_URL = "https://tram-times.example/xml/get.ashx?";
    public static final String DEVICE_MODEL_TAG = "dm";
    public static final String SYSTEM_NAME_TAG = "sn";
    public static final String DEVICE_NAME_TAG = "dn";
    public static final String UDID_TAG = "udid";
    public static final String SYSTEM_VERSION_TAG = "sv";
    /**
     * EQ joins a tag to its value and AND joins pairs, giving text such as
     * "action=forecast&stop=...".
     */
    public static final String EQ = "=";
    public static final String AND = "&";
    public static final String ANDROID = "android";
    public static final String ACTION_TAG = "action";
    public static final String ACTION_VALUE_FORECAST = "forecast";
    public static final String STOP_TAG = "stop";
    public static final String ACTION_VALUE_FEATURES = "features";
    public static final String TIMES_URL = "https://tram-times.example/mobilecontent/times.ashx";
    public static final String NEWS_URL = "https://tram-times.example/mobilecontent/news.ashx";
    public static final String ACC = "acc";
    public static final String TID = "tid";
    public static final String SID = "sid";
    public static final String ACTION_VALUE_FARECALC = "farecalc";
    public static final String KEY = "key";
    public static final String SRC = "src";
    public static final String TO_TAG = "to";
    public static final String ADULTS_TAG = "adults";
    public static final String CHILDREN_TAG = "children";
    /**
     * LAT and LAT_TAG both hold "lat", while LON holds "lng" and LONG_TAG holds "long", so the two
     * longitude names send different parameter names.
     */
    public static final String LAT = "lat";
    public static final String LON = "lng";
    public static final String FROM_TAG = "from";
    /**
     * Kept as a String, not an int, so it can be appended directly as the value of the API_VERSION
     * parameter.
     */
    public static final String CURRENT_VERSION_VAL = "2";
    public static final String API_VERSION = "ver";
    public static final String LAT_TAG = "lat";
    public static final String LONG_TAG = "long";
    public static final String ACTION_VALUE_LIST = "list";
    public static final String COMMA = ",";
    public static final String REPORT_CREATE_URL = "https://tram-api.example/api/v1/reports/antisocial";
    /**
     * Ends in "?" like BASE_URL, so a query can follow directly, while REPORT_CREATE_URL does not.
     */
    public static final String REPORT_DATA_URL = "https://tram-api.example/api/v1/trams/identify?";
    public static final String LL_TAG = "ll";
}
