/*
 * Holds the element and attribute names of the farecalc XML. The handler compares them
 * case-insensitively with SAX local names, so for example Params also matches params.
 */
package ie.evtenia.rpa.luas.parser;

/**
 * The tags expected in the LUAS farecalc XML file
 */
class FareCalcTags 
{
	public static final String FARECALC = "farecalc";
	public static final String PARAMS = "params";
	public static final String RESULT = "result";
	
	public static final String ATTR_CREATED = "created";
	
	public static final String ATTR_FROM = "from";
	public static final String ATTR_TO = "to";
	public static final String ATTR_ADULTS = "adults";
	public static final String ATTR_CHILDREN = "children";
	
	public static final String ATTR_PEAK = "peak";
	public static final String ATTR_OFFPEAK = "offpeak";
	public static final String ATTR_ZONESTRAVELLED = "zonesTravelled";

	private FareCalcTags() {}
}
