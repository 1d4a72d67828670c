package ie.evtenia.rpa.luas.parser;

import ie.evtenia.rpa.luas.data.FareCalcInfo;

/**
 * Notifies when a FareCalcInfo has been parsed
 */
public interface FareCalcParserListener {
	
	/**
	 * Called from within the parse call each time a farecalc element closes.
	 */
	public void onFareCalcParsed(FareCalcInfo fareCalcInfo);

}
