package ie.evtenia.rpa.luas.parser;

import ie.evtenia.rpa.luas.data.TramFeatureList;

/**
 * Notifies when a TramFeatureList has been parsed
 */
public interface TramFeatureListParserListener {
	
	/**
	 * Called from within the parse call each time a features element closes.
	 */
	public void onFeaturesParsed(TramFeatureList featureList);

}
