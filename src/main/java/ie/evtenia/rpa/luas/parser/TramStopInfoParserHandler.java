/*
 * Builds a TramStopInfo from a stopInfo document. The stopInfo start tag creates the object and an
 * empty tram list, direction tags set the current direction state, and each tram tag with a
 * destination becomes a TramInfo carrying that state. The message element's text becomes the
 * stop's message. The stopInfo end tag attaches the tram list and notifies each listener.
 * Direction state sits in shared fields and is cleared after use, so element order decides which
 * tram gets which direction.
 */
package ie.evtenia.rpa.luas.parser;

import android.text.TextUtils;

import ie.evtenia.rpa.luas.data.TramInfo;
import ie.evtenia.rpa.luas.data.TramStopInfo;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * XML parser
 */
public class TramStopInfoParserHandler extends DefaultHandler 
{
	// attributes that can found at the "root" element.
	private static final int ROOT_ATTR_ID = 0;

	private final StringBuilder mTagValue;	
	private final List<TramStopInfoParserListener> mTramStopInfoParserListeners;
	
	/**
	 * These four fields hold the most recent direction's attributes until a tram uses them or the
	 * direction element ends.
	 */
	private boolean mOperatingNormally;
	private TramStopInfo mTramStopInfo;
	private ArrayList<TramInfo> mTrams;
	private String mCurrentDirectionName;
	private String mStatusMessage;
	private boolean mForecastsEnabled;
	
	public TramStopInfoParserHandler() {
		super();
		mTagValue = new StringBuilder();
		mTramStopInfoParserListeners = new ArrayList<>();
	}

	/** 
	 * Retrieve characters
	 */
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		mTagValue.append(ch, start, length);
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}
	
	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {
		super.endElement(uri, localName, name);
				
		if(TramStopInfoTags.DIRECTION.equalsIgnoreCase(localName)) {
			// A non-empty name means no tram used this direction, so its state is cleared here to
			// keep it from reaching trams under the next direction.
			if(!TextUtils.isEmpty(mCurrentDirectionName)) {
				mCurrentDirectionName = "";
				mStatusMessage  = "";
				mForecastsEnabled = false;
				mOperatingNormally = false;
			}
		} else if(TramStopInfoTags.STOP_INFO.equalsIgnoreCase(localName)) {
			// Relies on an earlier stopInfo start tag having set mTramStopInfo and mTrams.
			mTramStopInfo.setTramInfos(mTrams);
			notifyTramStopInfoParsed(mTramStopInfo);
		} else if(TramStopInfoTags.MESSAGE.equalsIgnoreCase(localName)) {
			// The builder is cleared only at end tags, so this text holds everything since the
			// previous end tag, including whitespace before the message start tag.
			if (mTramStopInfo != null)
				mTramStopInfo.setMessage(mTagValue.toString());
		}
		// clear the string builder that collects tag characters...
		mTagValue.setLength(0);
	}
	
	@Override
	public void startElement(String uri, String localName, String name, Attributes attributes)
			throws SAXException {
		super.startElement(uri, localName, name, attributes);
		
		if (TramStopInfoTags.STOP_INFO.equalsIgnoreCase(localName)) {
			String created = null;
			String stop = null;
			String stopAbv = null;
			
			for(int i = 0; i < attributes.getLength(); i++) {
				String attrName = attributes.getLocalName(i);
				String attrValue = attributes.getValue(i);
				
				if(TramStopInfoTags.ATTR_CREATED.equalsIgnoreCase(attrName)) {
					created = attrValue;
				} else if(TramStopInfoTags.ATTR_STOP.equalsIgnoreCase(attrName)) {
					stop = attrValue;
				} else if(TramStopInfoTags.ATTR_STOP_ABV.equalsIgnoreCase(attrName)) {
					stopAbv = attrValue;
				}
			}
			
			// Attributes that are absent stay null; created is converted by the TramStopInfo
			// constructor.
			mTramStopInfo = new TramStopInfo(created, stop, stopAbv);
			mTrams = new ArrayList<>();
		} else if (TramStopInfoTags.DIRECTION.equalsIgnoreCase(localName)) {
			for(int i = 0; i < attributes.getLength(); i++) {
				String attrName = attributes.getLocalName(i);
				String attrValue = attributes.getValue(i);

				if(TramStopInfoTags.ATTR_NAME.equalsIgnoreCase(attrName)) {
					mCurrentDirectionName = attrValue;
				} else if (TramStopInfoTags.ATTR_STATUS.equalsIgnoreCase(attrName)) {
					mStatusMessage = attrValue;
				} else if (TramStopInfoTags.ATTR_FORECASTS_ENABLED.equalsIgnoreCase(attrName)) {
					// Boolean.parseBoolean gives true only for the text true in any letter case;
					// yes or 1 give false.
					mForecastsEnabled = Boolean.parseBoolean(attrValue);
				} else if (TramStopInfoTags.ATTR_OPERATING_NRM.equalsIgnoreCase(attrName)) {
					mOperatingNormally = Boolean.parseBoolean(attrValue);
				}
			}
		} else if (TramStopInfoTags.TRAM.equalsIgnoreCase(localName)) {
			String dueMins = null;
			String destination = null;
			
			for(int i = 0; i < attributes.getLength(); i++) {
				String attrName = attributes.getLocalName(i);
				String attrValue = attributes.getValue(i);

				if(TramStopInfoTags.ATTR_DUE_MINS.equalsIgnoreCase(attrName)) {
					dueMins = attrValue;
				} else if(TramStopInfoTags.ATTR_DESTINATION.equalsIgnoreCase(attrName)) {
					destination = attrValue;
				}
			}
			
			// A tram with no destination or an empty one is skipped and leaves the direction state
			// for the next tram.
			if (!TextUtils.isEmpty(destination)) {
				TramInfo tramInfo = 
						new TramInfo(dueMins, destination, mCurrentDirectionName, mStatusMessage, mForecastsEnabled, mOperatingNormally);
				if (mTrams != null)
					mTrams.add(tramInfo);
				// The state is reset after one tram, so in a direction named Inbound holding two
				// trams, the first tram gets Inbound and the second gets an empty name and false
				// flags.
				mCurrentDirectionName = "";
				mStatusMessage  = "";
				mForecastsEnabled = false;
				mOperatingNormally = false;
			}
		}
	}
	
	public void addListener(TramStopInfoParserListener listener) {
		mTramStopInfoParserListeners.add(listener);
	}
	
	public void removeListener(TramStopInfoParserListener listener) {
		mTramStopInfoParserListeners.remove(listener);
	}
	
	public void removeAllListeners() {
		mTramStopInfoParserListeners.clear();
	}
	
	/**
	 * Listeners are called in the order they were added, from inside endElement.
	 */
	private void notifyTramStopInfoParsed(TramStopInfo tramStopInfo) {
		for(TramStopInfoParserListener l : mTramStopInfoParserListeners) {
			l.onTramInfoParsed(tramStopInfo);
		}
	}
}
