package ie.evtenia.rpa.luas.parser;

import ie.evtenia.rpa.luas.data.TramStopInfo;

/**
 * Notifies when a TramStopInfo has been parsed
 */
public interface TramStopInfoParserListener {
	
	/**
	 * Called from within the parse call each time a stopInfo element closes.
	 */
	public void onTramInfoParsed(TramStopInfo tramStopInfo);

}
