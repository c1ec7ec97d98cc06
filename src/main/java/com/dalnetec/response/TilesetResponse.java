package com.dalnetec.response;

import com.dalnetec.map.FrameInfo;

import java.io.InputStreamReader;
import java.util.ArrayList;

import lombok.SneakyThrows;

import org.apache.http.HttpResponse;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public final class TilesetResponse extends ResponseBase {
	public ArrayList tilesets;
	
	@Override
	@SneakyThrows
	public final void parse(HttpResponse response) {
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(new InputStreamReader(response.getEntity().getContent()));
			
			int type = xpp.getEventType();
			// A new list is made on each parse; if the XML fails partway, the list is dropped.
			tilesets = new ArrayList();
			// Every event is visited. Each Tileset start tag adds one FrameInfo, so a document
			// without one leaves the list empty.
			while (type != XmlPullParser.END_DOCUMENT) {
				if (type == XmlPullParser.START_TAG && xpp.getName().equals("Tileset")) {
					FrameInfo info = new FrameInfo();
					info.path = xpp.getAttributeValue(null, "directory");
					info.id = xpp.getAttributeValue(null, "timeGmt");
					// A missing or non-numeric time attribute throws NumberFormatException, which
					// this catch does not handle.
					info.time = Long.parseLong( xpp.getAttributeValue(null, "time"));
					tilesets.add(info);
				} 
				type = xpp.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			// null, so the caller keeps its tiles and tries again instead of using a partial list
			tilesets = null;
		}
	}

}
