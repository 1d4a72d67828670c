/*
 * Builds request addresses from the constants in ServerUrlValues. Action requests share BASE_URL
 * plus an action name and the API version, while times, news and reports use their own fixed URLs.
 * Every builder passes its address through onServer, so the server property is read each time an
 * address is built, not when the class loads.
 */
package ie.evtenia.rpa.luas.utils;

import android.content.Context;
import android.net.Uri;

import ie.evtenia.rpa.luas.data.UserData;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import static ie.evtenia.rpa.luas.utils.ServerUrlValues.*;

/**
 * Addresses of the server requests, made by the nested builders. When the system property
 * tram.server is set (e.g. http://127.0.0.1:8089), it replaces the scheme and host of every
 * address.
 */
public class ServerUrl {

    public static final String SERVER_PROPERTY = "tram.server";

    private final String mUrl;

    private ServerUrl(String url) {
        mUrl = url;
    }

    public String getCurrentUrl() {
        return mUrl;
    }

    /**
     * The device fields that the server expects as request headers
     */
    public Map<String, String> getHeaders(Context context) {
        // A new UserData is made on each call, so the headers reflect the device values at the
        // time of the request.
        UserData userData = new UserData(context);
        Map<String, String> headers = new HashMap<>();
        headers.put(DEVICE_MODEL_TAG, userData.getDeviceModel());
        headers.put(SYSTEM_NAME_TAG, userData.getSystemName());
        headers.put(DEVICE_NAME_TAG, userData.getDeviceName());
        headers.put(UDID_TAG, userData.getUdid());
        headers.put(SYSTEM_VERSION_TAG, userData.getSystemVersion());
        return headers;
    }

    /**
     * Cuts off the scheme, the three characters "://" and the raw authority, then puts the
     * property value in front of the rest. For example, with scheme "http" (4) and authority "a.b"
     * (3), 4 + 3 + 3 = 10 characters are dropped, and the path and query are kept. Any trailing
     * slash in the property is therefore kept in front of the rest.
     */
    private static String onServer(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        // An unset or empty property leaves the address unchanged.
        if (server == null || server.isEmpty()) {
            return url;
        }
        URI uri = URI.create(url);
        return server + url.substring(uri.getScheme().length() + 3 + uri.getRawAuthority().length());
    }

    private static String action(String action) {
        // The query starts with the action and the API version, joined with the EQ and AND
        // constants; builders append their own parameters after this.
        return onServer(BASE_URL + ACTION_TAG + EQ + action + AND + API_VERSION + EQ + CURRENT_VERSION_VAL);
    }

    public static class StopListUrlBuilder {
        public ServerUrl build() {
            return new ServerUrl(action(ACTION_VALUE_LIST));
        }
    }

    public static class ForcastUrlBuilder {
        private final String mAbrev;

        public ForcastUrlBuilder(String abrev) {
            mAbrev = abrev;
        }

        public ServerUrl build() {
            // The stop abbreviation is appended after onServer has run, so only the base part is
            // affected by the server property.
            return new ServerUrl(action(ACTION_VALUE_FORECAST) + AND + STOP_TAG + EQ + mAbrev);
        }
    }

    public static class FeatureListUrlBuilder {
        public ServerUrl build() {
            return new ServerUrl(action(ACTION_VALUE_FEATURES));
        }
    }

    public static class FareCalcUrlBuilder {
        private final String mFrom;
        private final String mTo;
        private final String mAdults;
        private final String mChildren;

        public FareCalcUrlBuilder(String from, String to, String adults, String children) {
            mFrom = from;
            mTo = to;
            mAdults = adults;
            mChildren = children;
        }

        public ServerUrl build() {
            // Parameters are appended in the order from, to, adults, children, as the strings
            // given.
            return new ServerUrl(action(ACTION_VALUE_FARECALC)
                    + AND + FROM_TAG + EQ + mFrom + AND + TO_TAG + EQ + mTo
                    + AND + ADULTS_TAG + EQ + mAdults + AND + CHILDREN_TAG + EQ + mChildren);
        }
    }

    public static class TimesUrlBuilder {
        public ServerUrl build() {
            // Times and news requests carry no action query; their fixed URLs only go through the
            // server swap.
            return new ServerUrl(onServer(TIMES_URL));
        }
    }

    public static class NewsUrlBuilder {
        public ServerUrl build() {
            return new ServerUrl(onServer(NEWS_URL));
        }
    }

    public static class ReportCreateUrlBuilder {
        /**
         * Returns the address as a String, not a ServerUrl like the builders above.
         */
        public String build() {
            return onServer(REPORT_CREATE_URL);
        }
    }

    /**
     * The identify request; the tram number and key are sent only in test mode (not null).
     */
    public static class ReportIncidentUrlBuilder {
        private final String mQuery;

        public ReportIncidentUrlBuilder(float lat, float lng, float acc, String sessionId,
                String tramId, String key) {
            // The query is built once, in the constructor; the floats are written by
            // StringBuilder's float form, and the session id is appended as given.
            StringBuilder query = new StringBuilder()
                    .append(LAT).append(EQ).append(lat)
                    .append(AND).append(LON).append(EQ).append(lng)
                    .append(AND).append(ACC).append(EQ).append(acc)
                    .append(AND).append(SID).append(EQ).append(sessionId);
            // A null tram number or key leaves its parameter out entirely; when present, each is
            // encoded with Uri.encode.
            if (tramId != null) {
                query.append(AND).append(TID).append(EQ).append(Uri.encode(tramId));
            }
            if (key != null) {
                query.append(AND).append(KEY).append(EQ).append(Uri.encode(key));
            }
            mQuery = query.toString();
        }

        public String build() {
            // The server property is read here at build time, not when the builder was
            // constructed.
            return onServer(REPORT_DATA_URL + mQuery);
        }
    }
}
