/*
 * Callback that the stop-list parser handler invokes with all parsed tram lines when the closing
 * stops element ends.
 */
package ie.evtenia.rpa.luas.parser;

import ie.evtenia.rpa.luas.data.TramStopList;

public interface TramStopListParserListener {
    public void onStopsParsed(TramStopList stopList);
}
