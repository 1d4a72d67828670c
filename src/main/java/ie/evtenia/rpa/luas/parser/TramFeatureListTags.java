package ie.evtenia.rpa.luas.parser;

/**
 * The tags expected XML
 * e.g.
 * <features name=\"LUAS_01 GMT 15:54:46\">
 *   <feature name=\"Sandyford (LUAS)\" type=\"Tram Stop\" long=\"-6.221833\" lat=\"53.282928\" />
 *   ...
 *   <feature name=\"Blackrock (IR)\" type=\"IRRail Stop\" long=\"-6.182817\" lat=\"53.300929\" />
 * </features>
 */
class TramFeatureListTags 
{
	/**
	 * Root element; its name attribute is read only when it is the first attribute.
	 */
	public static final String FEATURES = "features";
	public static final String FEATURE = "feature";

	/**
	 * Shared by the root and each feature element.
	 */
	public static final String ATTR_NAME = "name";
	public static final String ATTR_TYPE = "type";
	public static final String ATTR_LONG = "long";
	public static final String ATTR_LAT = "lat";

	public static final String ATTR_CREATED = "created"; 
	
	private TramFeatureListTags() {}
}
