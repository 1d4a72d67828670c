package ie.evtenia.rpa.luas.parser;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parser that performs XML parsing on an input stream
 */
public final class TramParser 
{
	private final DefaultHandler mHandler;

	/**
	 * Constructs an instance of a TramParser
	 *
	 * @param handler the {@link DefaultHandler} to use.
	 */
	public TramParser(DefaultHandler handler) {
		mHandler = handler;
	}

	/**
	 * Parse the given input stream
	 * @param stream the input stream
	 * @throws IOException if the stream can't be read or no parser is available
	 * @throws SAXException if the XML is malformed
	 */
	public void parse(InputStream stream) throws IOException, SAXException {
		InputSource source = new InputSource(stream);
		XMLReader reader = createXmlReader();
		reader.setContentHandler(mHandler);
		// DefaultHandler ignores recoverable errors and warnings; only fatal errors stop the
		// parse.
		reader.setErrorHandler(mHandler);
		// external entities are never loaded
		reader.setEntityResolver(new EntityResolver() {
			@Override
			public InputSource resolveEntity(String publicId, String systemId) {
				// Returning null would let the reader fetch the system ID itself; an empty source
				// avoids that.
				return new InputSource(new StringReader(""));
			}
		});
		
		reader.parse(source);
		
		// Closed only after a successful parse; if parse throws, the caller must close the stream.
		stream.close();
	}

	/**
	 * Create the XML reader
	 * @return the XML reader
	 * @throws IOException if the reader can't be created
	 */
	private XMLReader createXmlReader() throws IOException {
		SAXParser parser = createSaxParser();
		
		try {
			return parser.getXMLReader();
		} catch (SAXException e) {
			// Only the message is kept; the original exception is not attached as the cause.
			throw new IOException(e.getMessage());
		}
	}

	/**
	 * Create the SAX parser
	 * @return the SAX parser
	 * @throws IOException if the parser can't be created
	 */
	private SAXParser createSaxParser() throws IOException {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// the handlers match tags and attributes on their local names, which SAX fills only here
		factory.setNamespaceAware(true);
		try {
			return factory.newSAXParser();
		} catch (ParserConfigurationException e) {
			throw new IOException(e.getMessage());
		} catch (SAXException e) {
			throw new IOException(e.getMessage());
		}
	}
}
