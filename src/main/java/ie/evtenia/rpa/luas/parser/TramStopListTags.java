package ie.evtenia.rpa.luas.parser;

/**
 * This class contains all of the XML tags, attributes and values which are used by
 * {@link TramStopListParserHandler}.
 * 
 */
class TramStopListTags {

    /**
     * Holds constants only and is never instantiated.
     */
    private TramStopListTags() {
    }

    /*
     * Top level Tags
     */
    public static final String STOPS = "stops";

    /*
     * Stop List Tags
     */
    public static final String LINE = "line";

    /*
     * Tram Line Tags
     */
    public static final String STOP = "stop";
    /**
     * name and statusMessage are read from line elements. The attributes below are read from stop
     * elements. The handler compares all of these ignoring case.
     */
    public static final String ATTR_NAME = "name";
    public static final String ATTR_STATUS_MESSAGE = "statusMessage";

    /*
     * Tram Stop Tags
     */
    public static final String ATTR_ABREV = "abrev";
    public static final String ATTR_IS_CYCLE_RIDE = "isCycleRide";
    public static final String ATTR_IS_PARK_RIDE = "isParkRide";
    public static final String ATTR_LAT = "lat";
    public static final String ATTR_LONG = "long";
    public static final String ATTR_OUTBOUND_STATUS = "outboundStatusMessage";
    public static final String ATTR_OUTBOUND_FORECASTS_ENABLED = "outboundForecastsEnabled";
    public static final String ATTR_OUTBOUND_OPERATING_NORM = "outboundOperatingNormally";
    public static final String ATTR_INBOUND_STATUS = "inboundStatusMessage";
    public static final String ATTR_INBOUND_FORECAST_ENABLED = "inboundForecastsEnabled";
    public static final String ATTR_INBOUND_OPERATING_NRM = "inboundOperatingNormally";
    
}
