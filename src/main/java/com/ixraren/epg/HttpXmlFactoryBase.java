package com.ixraren.epg;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * HTTP factory whose response is XML: the body is read with SAX into the object made by
 * createContent; each start tag goes to xmlStartElement with its attributes, each end tag to
 * xmlEndElement with the element's trimmed text (null when it has none).
 */
public abstract class HttpXmlFactoryBase<T> extends HttpFactoryBase<T> {

	public HttpXmlFactoryBase() {
		super();
	}

	public HttpXmlFactoryBase(String cacheDir) {
		super(cacheDir);
	}

	protected abstract T createContent();

	protected abstract void xmlStartElement(String name, T content, Attributes attributes) throws SAXException;

	protected abstract void xmlEndElement(String name, String value, T content) throws SAXException;

	@Override
	protected T analysisContent(InputStream in) throws IOException {
		final T content = createContent();
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(in), new DefaultHandler() {
				private StringBuilder mText = new StringBuilder();

				@Override
				public void startElement(String uri, String localName, String qName, Attributes attributes)
						throws SAXException {
					mText.setLength(0);
					xmlStartElement(localName == null || localName.length() == 0 ? qName : localName, content,
							attributes);
				}

				@Override
				public void characters(char[] ch, int start, int length) {
					mText.append(ch, start, length);
				}

				@Override
				public void endElement(String uri, String localName, String qName) throws SAXException {
					String text = mText.toString().trim();
					mText.setLength(0);
					xmlEndElement(localName == null || localName.length() == 0 ? qName : localName,
							text.length() == 0 ? null : text, content);
				}
			});
		} catch (SAXException e) {
			throw new IOException("bad xml: " + e.getMessage(), e);
		} catch (ParserConfigurationException e) {
			throw new IOException(e);
		}
		return content;
	}
}
