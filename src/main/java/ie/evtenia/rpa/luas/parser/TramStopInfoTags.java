/*
 * Holds the element and attribute names of the stopInfo XML: stopInfo, message, direction and tram
 * elements with their attributes. The handler compares them case-insensitively with SAX local
 * names, so the letter case in the stream need not match.
 */
package ie.evtenia.rpa.luas.parser;

/**
 * The tags expected XML
 */
class TramStopInfoTags 
{
	public static final String STOP_INFO = "stopInfo";
	public static final String MESSAGE = "message";
	public static final String DIRECTION = "direction";
	public static final String TRAM = "tram";

	public static final String ATTR_CREATED = "created";
	public static final String ATTR_NAME = "name";
	public static final String ATTR_STOP = "stop";
	public static final String ATTR_STOP_ABV = "stopAbv";
	
	public static final String ATTR_DESTINATION = "destination";
	public static final String ATTR_DUE_MINS = "dueMins";
	
	public static final String ATTR_STATUS = "statusMessage";
	public static final String ATTR_FORECASTS_ENABLED = "forecastsEnabled";
	public static final String ATTR_OPERATING_NRM = "operatingNormally";

	private TramStopInfoTags() {}
}
