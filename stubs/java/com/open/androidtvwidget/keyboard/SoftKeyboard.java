/*
 * Stand-in for androidtvwidget (com.open.androidtvwidget) written for this project: the library is
 * served by no registry. Only the members the app calls.
 */
package com.open.androidtvwidget.keyboard;

import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

/**
 * A keyboard layout read from an XML resource:
 * {@code <keyboard><row><key label="a" code="97" [width="2"]/>...</row>...</keyboard>}; width is
 * the key's share of its row (1 by default).
 */
public class SoftKeyboard {
	private final List<KeyRow> keyRows = new ArrayList<KeyRow>();

	public SoftKeyboard(Context context, int xmlId) {
		XmlResourceParser parser = context.getResources().getXml(xmlId);
		try {
			KeyRow row = null;
			for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
				if (type != XmlPullParser.START_TAG)
					continue;
				if ("row".equals(parser.getName())) {
					row = new KeyRow();
					keyRows.add(row);
				} else if ("key".equals(parser.getName()) && row != null) {
					SoftKey key = new SoftKey(parser.getAttributeValue(null, "label"),
							Integer.parseInt(parser.getAttributeValue(null, "code")));
					String width = parser.getAttributeValue(null, "width");
					if (width != null)
						key.weight = Float.parseFloat(width);
					row.getSoftKeys().add(key);
				}
			}
		} catch (Exception e) {
			throw new IllegalArgumentException("bad keyboard xml " + xmlId, e);
		} finally {
			parser.close();
		}
	}

	public List<KeyRow> getKeyRows() {
		return keyRows;
	}
}
