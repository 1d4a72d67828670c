/*
 * Turns a SAX stream of a farecalc document into a FareCalcInfo and hands it to each registered
 * listener. startElement reads attributes: the created timestamp from farecalc, stops and
 * passenger counts from params, and peak, off-peak and zone figures from result, keeping each
 * built object in a field. When the farecalc end tag arrives, endElement combines those fields and
 * notifies listeners, so params and result must appear before farecalc closes. Listeners need to
 * be added before the handler is given to a parser.
 */
package ie.evtenia.rpa.luas.parser;

import android.text.TextUtils;

import ie.evtenia.rpa.luas.data.FareCalcInfo;
import ie.evtenia.rpa.luas.data.FareCalcParams;
import ie.evtenia.rpa.luas.data.FareCalcResult;
import ie.evtenia.rpa.luas.data.TramStop;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * XML parser
 */
public class FareCalcParserHandler extends DefaultHandler 
{
	// attributes that can found at the "root" element.
	private static final int ROOT_ATTR_ID = 0;

	private final StringBuilder mTagValue;	
	private final List<FareCalcParserListener> mFareCalcParserListener;
	
	/**
	 * These fields persist after a parse and are not reset, so a later document lacking an element
	 * would carry over the earlier value.
	 */
	private String mCreated;
	private FareCalcParams mFareCalcParams;
	private FareCalcResult mFareCalcResult;
	
	public FareCalcParserHandler() {
		super();
		mTagValue = new StringBuilder();
		mFareCalcParserListener = new ArrayList<>();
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
		
		// Fires once per farecalc end tag; a params or result element missing from the stream
		// leaves that part null in the FareCalcInfo.
		if(FareCalcTags.FARECALC.equalsIgnoreCase(localName)) {
			notifyFareCalcParsed(new FareCalcInfo(mFareCalcParams, mFareCalcResult, mCreated));
		}

		
		// clear the string builder that collects tag characters...
		mTagValue.setLength(0);
	}
	
	@Override
	public void startElement(String uri, String localName, String name, Attributes attributes)
			throws SAXException {
		super.startElement(uri, localName, name, attributes);
		
		
		if(FareCalcTags.FARECALC.equalsIgnoreCase(localName)) {
			// Only the attribute at index 0 is inspected, so created is recorded only when it is
			// the first attribute of farecalc.
			String attrName = attributes.getLocalName(ROOT_ATTR_ID);
			String attrValue = attributes.getValue(ROOT_ATTR_ID);
			
			if(FareCalcTags.ATTR_CREATED.equalsIgnoreCase(attrName)) {
				mCreated = attrValue;
			}
		} else if(FareCalcTags.PARAMS.equalsIgnoreCase(localName)) {
			// Attributes may come in any order; each is matched by name, and an empty value is
			// skipped, leaving its local at null.
			String from = null;
			String to = null;
			Integer adults = null;
			Integer children = null;
			
			for(int i = 0; i < attributes.getLength(); i++) {
				
				String attrName = attributes.getLocalName(i);
				String attrValue = attributes.getValue(i);

				if(FareCalcTags.ATTR_FROM.equalsIgnoreCase(attrName)) {
					if(!TextUtils.isEmpty(attrValue)) {
						from = attrValue;
					}
				} else if(FareCalcTags.ATTR_TO.equalsIgnoreCase(attrName)) {
					if(!TextUtils.isEmpty(attrValue)) {
						to = attrValue;
					}
				} else if(FareCalcTags.ATTR_ADULTS.equalsIgnoreCase(attrName)) {
					if(!TextUtils.isEmpty(attrValue)) {
						// Integer.parseInt throws NumberFormatException on non-numeric text such
						// as 2.5, and that exception leaves startElement.
						adults = Integer.parseInt(attrValue);
					}
				} else if(FareCalcTags.ATTR_CHILDREN.equalsIgnoreCase(attrName)) {
					if(!TextUtils.isEmpty(attrValue)) {
						children = Integer.parseInt(attrValue);
					}
				}
			}
			
			// Both counts are unboxed here, so params needs non-empty adults and children
			// attributes; for example adults="2" children="1" gives 2 and 1.
			mFareCalcParams = new FareCalcParams(new TramStop(from), new TramStop(to), 
					adults.intValue(), children.intValue());
			
		} else if(FareCalcTags.RESULT.equalsIgnoreCase(localName)) {
			Float peak = null;
			Float offpeak = null;
			Integer zonesTravelled = null;
			
			for(int i = 0; i < attributes.getLength(); i++) {
				
				String attrName = attributes.getLocalName(i);
				String attrValue = attributes.getValue(i);
				
				if(FareCalcTags.ATTR_PEAK.equalsIgnoreCase(attrName)) {
					if(!TextUtils.isEmpty(attrValue)) {
						// Float.valueOf accepts decimals; for example peak="2.10" gives 2.1f.
						peak = Float.valueOf(attrValue);
					}
				} else if(FareCalcTags.ATTR_OFFPEAK.equalsIgnoreCase(attrName)) {
					if(!TextUtils.isEmpty(attrValue)) {
						offpeak = Float.valueOf(attrValue);
					}
				} else if(FareCalcTags.ATTR_ZONESTRAVELLED.equalsIgnoreCase(attrName)) {
					if(!TextUtils.isEmpty(attrValue)) {
						zonesTravelled = Integer.parseInt(attrValue);
					}
				}

			}
			
			// The values stay boxed, so an absent or empty attribute reaches FareCalcResult as
			// null.
			mFareCalcResult = new FareCalcResult(peak, offpeak, zonesTravelled);
		}
	}
	
	public void addListener(FareCalcParserListener listener) {
		mFareCalcParserListener.add(listener);
	}
	
	public void removeListener(FareCalcParserListener listener) {
		mFareCalcParserListener.remove(listener);
	}
	
	public void removeAllListeners() {
		mFareCalcParserListener.clear();
	}
	
	/**
	 * Listeners are called in the order they were added, on the parsing thread, from inside
	 * endElement.
	 */
	private void notifyFareCalcParsed(FareCalcInfo fareCalcInfo) {
		for(FareCalcParserListener l : mFareCalcParserListener) {
			l.onFareCalcParsed(fareCalcInfo);
		}
	}
}
