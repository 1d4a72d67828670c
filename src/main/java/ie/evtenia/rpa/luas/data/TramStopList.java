/*
 * Wraps the list of tram lines and gives access by position.
 */
package ie.evtenia.rpa.luas.data;

import java.util.ArrayList;

/**
 * Represents all available tram stops, grouped by line 
 */
public class TramStopList {
	
	private final ArrayList<TramLine> mLines;
	
	public TramStopList(ArrayList<TramLine> mLines) {
		super();
		this.mLines = mLines;
	}

	public ArrayList<TramLine> getLines() {
		return mLines;
	}

	public TramLine getLineByIdx(int idx) {
		// An index at or beyond the size gives null, while a negative index reaches ArrayList.get,
		// which throws IndexOutOfBoundsException.
		if(idx < mLines.size()) {
			return mLines.get(idx);
		}
		
		return null;
	}

	@Override
	public String toString() {
		return "TramStops [mLines=" + mLines + "]";
	}

}
