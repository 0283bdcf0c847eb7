package com.zalnera.qos.xml;

import android.content.Context;
import android.os.SystemClock;

import com.zalnera.qos.utils.LogUtils;
import com.zalnera.qos.utils.ParseUtil;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the play document that the streaming SDK returned into a BoxPlay2.
 */
public class BoxPlayHandler2 {

	public BoxPlayHandler2(Context context) {
	}

	/** The parsed document, or null when there is none or it is not XML. */
	public BoxPlay2 parseXMLforStreamSDK(String xml) {
		if (xml == null) {
			return null;
		}
		final BoxPlay2 box = new BoxPlay2();
		box.boxplayRequestTime = SystemClock.elapsedRealtime();
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(xml)), new DefaultHandler() {
				private BoxPlay2.Dt mDt;
				private final StringBuilder mText = new StringBuilder();

				@Override
				public void startElement(String uri, String localName, String qName, Attributes attributes) {
					mText.setLength(0);
					if ("channel".equalsIgnoreCase(qName)) {
						box.channel.id = attributes.getValue("id");
						box.channel.nm = attributes.getValue("nm");
						box.channel.vt = attributes.getValue("vt");
					} else if ("dt".equalsIgnoreCase(qName)) {
						mDt = new BoxPlay2.Dt();
						mDt.ft = ParseUtil.parseInt(attributes.getValue("ft"), -1);
						box.dts.add(mDt);
					}
				}

				@Override
				public void characters(char[] ch, int start, int length) {
					mText.append(ch, start, length);
				}

				@Override
				public void endElement(String uri, String localName, String qName) {
					String text = mText.toString().trim();
					mText.setLength(0);
					if (mDt == null) {
						return;
					}
					if ("sh".equalsIgnoreCase(qName)) {
						mDt.sh = text;
					} else if ("st".equalsIgnoreCase(qName)) {
						mDt.st = text;
					} else if ("bwt".equalsIgnoreCase(qName)) {
						mDt.bwt = text;
					} else if ("dt".equalsIgnoreCase(qName)) {
						mDt = null;
					}
				}
			});
		} catch (Exception e) {
			LogUtils.error("parse boxplay failed", e);
			return null;
		}
		return box;
	}
}
