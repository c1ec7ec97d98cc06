/*
 * Implemented by responses whose body ResponseBase parses with an XML pull parser when the content
 * type is 1.
 */
package com.dalnetec.response;

import org.xmlpull.v1.XmlPullParser;

public interface XmlResponseHandler {
	public void parse(XmlPullParser parser);
}
