package ie.evtenia.rpa.luas.parser;

import android.text.TextUtils;

import ie.evtenia.rpa.luas.data.TramLine;
import ie.evtenia.rpa.luas.data.TramStop;
import ie.evtenia.rpa.luas.data.TramStopList;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This parser is used to parse XML which contains information about Tram Stops, as well as
 * information about Tram Lines. An instance of this class takes pre-parsed Tram Stops, generates
 * corresponding Tram Lines and returns a list of Tram Lines which contain Tram Stops.
 *
 */
public class TramStopListParserHandler extends DefaultHandler {

    /**
     * Declared but not read by any code in this class.
     */
    private static final int ROOT_ATTR_ID = 0;
    
    /**
     * SAX may deliver one element's text over several characters() calls, so text is accumulated
     * here. It is cleared at every closing tag, so a stop's name holds all text since the previous
     * end tag.
     */
    private final StringBuilder mTagValue = new StringBuilder();
    private final List<TramStopListParserListener> mTramStopListParserListeners =
            new ArrayList<TramStopListParserListener>();

    /**
     * mLines is non-null only between the opening and closing stops tags, and mStops only inside a
     * line. Stops must nest in a line, and lines in stops, or the add calls hit a null list and
     * throw NullPointerException.
     */
    private ArrayList<TramLine> mLines;
    private ArrayList<TramStop> mStops;
    /**
     * Set only when a stop element carries an abrev attribute, and null for a stop without one.
     */
    private TramStop mTramStop;
    private String mCurrentLineName;
    private String mCurrentStatusMessage;

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        mTagValue.append(ch, start, length);
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
    }

    @Override
    public void endElement(String namespaceURI, String localName,
            String qName) throws SAXException {
        super.endElement(namespaceURI, localName, qName);

        // Tags are matched on localName, ignoring case. SAX fills localName only when the reader
        // is namespace aware.
        if (TramStopListTags.STOP.equalsIgnoreCase(localName)) {
            //Set the value of the current stop and save it to the list.
            if (mTramStop != null) {
                // The stop's name comes from the element's text, not from an attribute.
                mTramStop.setName(mTagValue.toString());
                mStops.add(mTramStop);
            }
        } else if (TramStopListTags.LINE.equalsIgnoreCase(localName)) {
            //Create a new line which contains the current list of stops.
            if (!TextUtils.isEmpty(mCurrentLineName)) {
                TramLine line = new TramLine(mCurrentLineName, mCurrentStatusMessage, mStops);
                mLines.add(line);
                // Reset so the next line cannot inherit this line's name or status.
                mCurrentLineName = null;
                mCurrentStatusMessage = null;
            }
            // Cleared even when the line was dropped, so any stop appearing after this point and
            // before the next line throws.
            mStops = null;
        } else if (TramStopListTags.STOPS.equalsIgnoreCase(localName)){
            //Finish the document by creating a new list of tram lines.
            TramStopList allStops = new TramStopList(mLines);
            // Listeners run synchronously inside endElement, on the parsing thread, before parse()
            // returns.
            notifyTramStopsParsed(allStops);
            mLines = null;
        }

        // Runs for every closing tag, including unrecognised ones.
        mTagValue.setLength(0);

    }

    @Override
    public void startElement(String namespaceURI, String localName,
            String qName, Attributes attributes) throws SAXException {
        super.startElement(namespaceURI, localName, qName, attributes);
        if (TramStopListTags.STOPS.equalsIgnoreCase(localName)) {
            //Create a new list to hold the Lines of the document.
            mLines = new ArrayList<TramLine>();
        } else if (TramStopListTags.LINE.equalsIgnoreCase(localName)) {
            //Create a new list of Stops for each new Line that has been found.
            mStops = new ArrayList<TramStop>();
            int length = attributes.getLength();
            // A line without a status message gets an empty one.
            mCurrentStatusMessage = "";
            for (int incr = 0; incr < length; incr++) {
                String currentAttrName = attributes.getLocalName(incr);
                String currentAttrValue = attributes.getValue(incr);
                if (TramStopListTags.ATTR_NAME.equalsIgnoreCase(currentAttrName)) {
                    mCurrentLineName = currentAttrValue;
                }

                if (TramStopListTags.ATTR_STATUS_MESSAGE.equalsIgnoreCase(currentAttrName)) {
                    mCurrentStatusMessage = currentAttrValue;
                }
            }

        } else if (TramStopListTags.STOP.equalsIgnoreCase(localName)) {
          //Create a new Stop for each new Stop which has been found.
            int length = attributes.getLength();
            // The stop is made from its abrev before the other attributes are read, whatever
            // their order; a stop without abrev stays null and is not added.
            mTramStop = null;
            for (int incr = 0; incr < length; incr++) {
                if (TramStopListTags.ATTR_ABREV.equalsIgnoreCase(attributes.getLocalName(incr))) {
                    mTramStop = new TramStop(attributes.getValue(incr));
                }
            }
            for (int incr = 0; incr < length; incr++) {
                String currentAttrName = attributes.getLocalName(incr);
                String currentAttrValue = attributes.getValue(incr);
                if (TramStopListTags.ATTR_IS_CYCLE_RIDE.equalsIgnoreCase(currentAttrName)) {
                    if (!TextUtils.isEmpty(currentAttrValue) && mTramStop != null) {
                        // Integer.parseInt throws NumberFormatException for non-integer text such
                        // as "true". This is not a SAXException, so the parse catch blocks do not
                        // catch it.
                        int cycleRide = Integer.parseInt(currentAttrValue);
                        mTramStop.setCycleRide(cycleRide);
                    }
                } else if (TramStopListTags.ATTR_IS_PARK_RIDE.equalsIgnoreCase(currentAttrName)) {
                    if (mTramStop != null && !TextUtils.isEmpty(currentAttrValue)) {
                        int parkRide = Integer.parseInt(currentAttrValue);
                        mTramStop.setParkRide(parkRide);
                    }
                } else if (TramStopListTags.ATTR_LAT.equalsIgnoreCase(currentAttrName)) {
                    if (mTramStop != null && !TextUtils.isEmpty(currentAttrValue)) {
                        // Float.parseFloat always expects '.' as the decimal separator, whatever
                        // the locale; for example "53.35" gives 53.35f.
                        float latitude = Float.parseFloat(currentAttrValue);
                        mTramStop.setLatitude(latitude);
                    }
                } else if (TramStopListTags.ATTR_LONG.equalsIgnoreCase(currentAttrName)) {
                    if (!TextUtils.isEmpty(currentAttrValue) && mTramStop != null) {
                        float longitude = Float.parseFloat(currentAttrValue);
                        mTramStop.setLongitude(longitude);
                    }
                } else if (TramStopListTags.ATTR_OUTBOUND_STATUS.equalsIgnoreCase(currentAttrName)) {
                    if (!TextUtils.isEmpty(currentAttrValue) && mTramStop != null) {
                        mTramStop.setOutboundStatus(currentAttrValue);
                    }
                } else if (TramStopListTags.ATTR_OUTBOUND_FORECASTS_ENABLED
                        .equalsIgnoreCase(currentAttrName)) {
                    if (!TextUtils.isEmpty(currentAttrValue) && mTramStop != null) {
                        // Boolean.parseBoolean gives true only for "true" in any case, so "1" or
                        // "yes" give false.
                        boolean outForecastEnabled =
                                Boolean.parseBoolean(currentAttrValue);
                        mTramStop.setOutboundForecastsEnabled(outForecastEnabled);
                    }
                } else if (TramStopListTags.ATTR_OUTBOUND_OPERATING_NORM
                        .equalsIgnoreCase(currentAttrName)) {
                    if (!TextUtils.isEmpty(currentAttrValue) && mTramStop != null) {
                        boolean outOperNorm =
                                Boolean.parseBoolean(currentAttrValue);
                        mTramStop.setOutboundOperatingNormally(outOperNorm);
                    }
                } else if (TramStopListTags.ATTR_INBOUND_STATUS
                        .equalsIgnoreCase(currentAttrName)) {
                    if (!TextUtils.isEmpty(currentAttrValue) && mTramStop != null) {
                        mTramStop.setInboundStatus(currentAttrValue);
                    }
                } else if (TramStopListTags.ATTR_INBOUND_FORECAST_ENABLED
                        .equalsIgnoreCase(currentAttrName)) {
                    if (!TextUtils.isEmpty(currentAttrValue) && mTramStop != null) {
                        boolean inForecastEnabled =
                                Boolean.parseBoolean(currentAttrValue);
                        mTramStop.setInboundForecastsEnabled(inForecastEnabled);
                    }
                } else if (TramStopListTags.ATTR_INBOUND_OPERATING_NRM
                        .equalsIgnoreCase(currentAttrName)) {
                    if (!TextUtils.isEmpty(currentAttrValue) && mTramStop != null) {
                        boolean inOperNorm =
                                Boolean.parseBoolean(currentAttrValue);
                        mTramStop.setInboundOperatingNormally(inOperNorm);
                    }
                }
            }
        }
    }

    /**
     * This set of methods allows the parser to notify the SplashScreenActivity when it has parsed
     * the full list of tram stops/lines.
     */
    public void addListener(TramStopListParserListener listener) {
        // Duplicates are kept, so a listener added twice is notified twice.
        mTramStopListParserListeners.add(listener);
    }

    public void removeListener(TramStopListParserListener listener) {
        // Removes only the first matching registration.
        mTramStopListParserListeners.remove(listener);
    }

    public void removeAllListeners() {
        mTramStopListParserListeners.clear();
    }

    private void notifyTramStopsParsed(TramStopList stopList) {
        // A listener that adds or removes listeners from inside onStopsParsed causes a
        // ConcurrentModificationException.
        for (TramStopListParserListener listener : mTramStopListParserListeners) {
            listener.onStopsParsed(stopList);
        }
    }
}
