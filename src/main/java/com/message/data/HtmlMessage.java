/*
 * Card message whose XML body, after the parent class decodes the KMessage, is walked with an
 * XmlPullParser into a list of CardCellItem entries. Each Item or appitem element becomes one
 * entry, filled by parseItem from its Title, Name, Image, Des, URL and Version children, whose
 * text readText gathers. An html or app tag sets mType, and after parsing an html card with
 * several entries is turned into a list card. dealXmlData returns false when the body is empty,
 * parsing throws, or an html card has no entries.
 */
package com.message.data;

import cn.zenlatra.kmsg.service.KMessage;

import com.message.ui.CardCellItem;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class HtmlMessage extends XMLContentMessage {
	public static final int CELL_TYPE_LIST = 0;
	public static final int CELL_TYPE_HTML = 1;
	public static final int CELL_TYPE_APP = 2;
	
	public Date mTime;
	public int mType = 0;

	public ArrayList<CardCellItem> mStacks;
	
	@Override
	public void parseKMessage(KMessage message) {
		super.parseKMessage(message);
		dealXmlData();
	}
	
	/**
	 * Joins the text events until the end tag at the starting depth; a nested element makes
	 * getText return null, which raises an exception.
	 */
	private static String readText(XmlPullParser parser) throws XmlPullParserException, IOException {
		String result = "";

		int parserDepth = parser.getDepth();
		while (true)
		{
			int eventType = parser.next();
			if (eventType == XmlPullParser.END_TAG && parser.getDepth() == parserDepth)
				break;
			String text = parser.getText();
			if (null == text)
				throw new XmlPullParserException("PullParser error " + text);
			result += text;
		}

		return result;
	}
	
	/**
	 * Consumes events up to the closing Item or appitem tag; Name and Title both write mTitle, so
	 * whichever comes later wins.
	 */
	private void parseItem(XmlPullParser parser, CardCellItem item) throws XmlPullParserException, IOException {
		boolean done = false;
		while (!done) {
			int eventType = parser.next();
			String elementName = parser.getName();
			switch (eventType) {
			case XmlPullParser.START_TAG:
				if (elementName.equals("Title")) {
					item.mTitle = readText(parser);
				} else if (elementName.equals("Image")) {
					item.setImageUrl(readText(parser));
				} else if (elementName.equals("Des")) {
					item.mDes = readText(parser);
				} else if (elementName.equals("URL")) {
					item.mUrl = readText(parser);
				} else if (elementName.equals("Name")) {
					item.mTitle = readText(parser);
				} else if (elementName.equals("Version")) {
					item.mVersion = readText(parser);
				}
				break;
			case XmlPullParser.END_TAG:
				if (elementName.equals("Item") || elementName.equals("appitem")) {
					done = true;
				}
				break;
			}
		}
	}
	
	public boolean dealXmlData() {
		byte[] data = content.getBytes();
		
		if (null == data || 0 == data.length)
			return false;
		
		mTime = time;

		ArrayList<CardCellItem> array = new ArrayList<CardCellItem>();
		try {
			ByteArrayInputStream bIn = new ByteArrayInputStream(data);
			InputStreamReader inReader = new InputStreamReader(bIn);
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(inReader);
			int eventType = xpp.getEventType();
			// mType keeps the last html or app tag seen and otherwise stays at CELL_TYPE_LIST.
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					if (xpp.getName().equals("html"))
						mType = CELL_TYPE_HTML;
					else if (xpp.getName().equals("app"))
						mType = CELL_TYPE_APP;

					if (xpp.getName().equals("Item")) {
						CardCellItem nowItem = new CardCellItem();

						parseItem(xpp, nowItem);
						array.add(nowItem);
					}
					else if (xpp.getName().equals("appitem")) {
						CardCellItem nowItem = new CardCellItem();

						parseItem(xpp, nowItem);
						array.add(nowItem);
					}
				}
				eventType = xpp.next();
			}
		} catch (Exception e) {
			return false;
		}

		mStacks = array;
		
		if (null == mStacks)
			return false;
		
		// Only html cards are reclassified: 3 entries give CELL_TYPE_LIST, 1 stays CELL_TYPE_HTML
		// and 0 fails, while app and list types pass whatever their count.
		if (CELL_TYPE_HTML == mType) {
			if (mStacks.size() > 1)
				mType = CELL_TYPE_LIST;
			else if (1 == mStacks.size())
				mType = CELL_TYPE_HTML;
			else
				return false;
		}
		
		return true;
	}

}
