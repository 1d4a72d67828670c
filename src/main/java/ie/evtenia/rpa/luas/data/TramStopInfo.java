/*
 * Holds the live details for one tram stop: the stop name and abbreviation, a creation time parsed
 * from text, a free-text message and the list of trams. The first three are fixed at construction,
 * while the message and tram list are set later as they become known.
 */
package ie.evtenia.rpa.luas.data;

import ie.evtenia.rpa.luas.utils.DateFormatter;

import java.util.ArrayList;
import java.util.Date;

/**
 * Luas tram information
 */
public class TramStopInfo {
	
	private final Date mCreationDate;
	private final String mStopName;
	private final String mStopAbbrev;
	
	private String mMessage;
	/**
	 * Null until setTramInfos is called; the stopInfo parser sets it when the stopInfo element
	 * closes.
	 */
	private ArrayList<TramInfo> mTramInfos;
	
	public TramStopInfo(
			String creationDate, String stopName, String stopAbbrev)
	{
		// The text is turned into a Date by DateFormatter when the object is built, so only the
		// converted value is kept.
		mCreationDate = DateFormatter.convertStringToDate(creationDate);
		mStopName = stopName;
		mStopAbbrev = stopAbbrev;
	}

	public String getMessage() {
		return mMessage;
	}
	
	public void setMessage(String message) {
		this.mMessage = message;
	}

	public Date getCreationDate() {
		return mCreationDate;
	}

	public String getStopName() {
		return mStopName;
	}

	public String getStopAbbrev() {
		return mStopAbbrev;
	}

	/**
	 * Returns the stored list itself, so a caller's changes to it are seen by this object.
	 */
	public ArrayList<TramInfo> getTramInfos() {
		return mTramInfos;
	}
	
	public void setTramInfos(ArrayList<TramInfo> infos) {
		this.mTramInfos = infos;
	}

	@Override
	public String toString() {
		return "TramStopInfo [mCreationDate=" + mCreationDate
				+ ", mStopName=" + mStopName + ", mStopAbbrev=" + mStopAbbrev
				+ ", mMessage=" + mMessage + ", mTramInfos=" + mTramInfos
				+ "]";
	}
}
