/*
 * Implemented by responses whose body ResponseBase parses as a JSON object when the content type
 * is 2.
 */
package com.dalnetec.response;

import org.json.JSONObject;

public interface JsonResponseHandler {
	public void parse(JSONObject json);
}
