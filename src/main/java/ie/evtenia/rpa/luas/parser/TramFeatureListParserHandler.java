/*
 * Collects each feature element inside a features element into a list. When features closes, it
 * wraps that list together with the features name in a TramFeatureList and passes it to each
 * registered listener. startElement builds one TramFeature from each feature's name, type, long
 * and lat attributes, and endElement does the notifying. A features start tag has to come before
 * any feature, because it creates the list the features are added to.
 */
package ie.evtenia.rpa.luas.parser;

import android.text.TextUtils;

import ie.evtenia.rpa.luas.data.TramFeature;
import ie.evtenia.rpa.luas.data.TramFeatureList;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * XML parser
 */
public class TramFeatureListParserHandler extends DefaultHandler 
{
	// attributes that can found at the "root" element.
	private static final int ROOT_ATTR_ID = 0;

	private final StringBuilder mTagValue;	
	private final List<TramFeatureListParserListener> mTramFeatureListParserListener;
	
	private String mName;
	private ArrayList<TramFeature> mFeatures;
	
	public TramFeatureListParserHandler() {
		super();
		mTagValue = new StringBuilder();
		mTramFeatureListParserListener = new ArrayList<>();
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
				
		if(TramFeatureListTags.FEATURES.equalsIgnoreCase(localName)) {
			// Hands over the handler's own list; a later features start tag replaces the field
			// with a new list rather than clearing this one.
			notifyFeaturesParsed(new TramFeatureList(mFeatures, mName));
		}
		
		// clear the string builder that collects tag characters...
		mTagValue.setLength(0);
	}
	
	@Override
	public void startElement(String uri, String localName, String name, Attributes attributes)
			throws SAXException {
		super.startElement(uri, localName, name, attributes);
		
		if(TramFeatureListTags.FEATURES.equalsIgnoreCase(localName)) {
			// A new list for each features element, so a second features block starts empty
			// instead of appending to the first.
			mFeatures = new ArrayList<>();
			// Only index 0 is checked, so name is picked up only when it is the first attribute of
			// features.
			String attrName = attributes.getLocalName(ROOT_ATTR_ID);
			String attrValue = attributes.getValue(ROOT_ATTR_ID);
			
			if(TramFeatureListTags.ATTR_NAME.equalsIgnoreCase(attrName)) {
				mName = attrValue;
			}
		} else if(TramFeatureListTags.FEATURE.equalsIgnoreCase(localName)) {
			// These locals start null for each feature, so a missing or empty attribute gives
			// null; for example lat="" leaves latitude null.
			String featureName = null;
			String type = null;
			Float longitude = null;
			Float latitude = null;
			
			for(int i = 0; i < attributes.getLength(); i++) {
				
				String attrName = attributes.getLocalName(i);
				String attrValue = attributes.getValue(i);

				if(TramFeatureListTags.ATTR_NAME.equalsIgnoreCase(attrName)) {
					if(!TextUtils.isEmpty(attrValue)) {
						featureName = attrValue;
					}
				} else if(TramFeatureListTags.ATTR_TYPE.equalsIgnoreCase(attrName)) {
					if(!TextUtils.isEmpty(attrValue)) {
						type = attrValue;
					}
				} else if(TramFeatureListTags.ATTR_LONG.equalsIgnoreCase(attrName)) {
					if(!TextUtils.isEmpty(attrValue)) {
						// Float.valueOf throws NumberFormatException on non-numeric text, ending
						// the parse.
						longitude = Float.valueOf(attrValue);
					}
				} else if(TramFeatureListTags.ATTR_LAT.equalsIgnoreCase(attrName)) {
					if(!TextUtils.isEmpty(attrValue)) {
						latitude = Float.valueOf(attrValue);
					}
				}
			}
			
			TramFeature feature = new TramFeature(featureName, type, longitude, latitude);
			mFeatures.add(feature);
		}
	}
	
	public void addListener(TramFeatureListParserListener listener) {
		mTramFeatureListParserListener.add(listener);
	}
	
	public void removeListener(TramFeatureListParserListener listener) {
		mTramFeatureListParserListener.remove(listener);
	}
	
	public void removeAllListeners() {
		mTramFeatureListParserListener.clear();
	}
	
	/**
	 * Listeners run in the order they were added, inside endElement on the parsing thread.
	 */
	private void notifyFeaturesParsed(TramFeatureList featureList) {
		for(TramFeatureListParserListener l : mTramFeatureListParserListener) {
			l.onFeaturesParsed(featureList);
		}
	}
}
