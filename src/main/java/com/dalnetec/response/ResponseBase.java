package com.dalnetec.response;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.util.Date;

import lombok.SneakyThrows;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.impl.cookie.DateParseException;
import org.apache.http.impl.cookie.DateUtils;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Base for parsed HTTP responses. It tracks when the result expires and records errors and a log
 * for the caller.
 */
public class ResponseBase {
	protected long expiresAt = 0;
	
	private Throwable error = null;
	private StringBuilder log = new StringBuilder();
	
	public ContentValues toContentValues() {
		return new ContentValues();
	}

	public final void setExpiry(long time) {
        // ensure that expiry time is at least 5 minutes in the future
		long newMinExpiry = System.currentTimeMillis() + 300000L;
        // For example, with now at 1,000,000 ms, a time of 1,100,000 becomes 1,300,000, and a time
        // of 0 also gives now plus 300,000.
        expiresAt = time > newMinExpiry ? time : newMinExpiry;
	}
	
	/**
	 * Used for any content_type other than 1 or 2; subclasses that don't override it throw on such
	 * responses.
	 */
	public void parse(HttpResponse response) {
		throw new RuntimeException("Must define a setup method to read data");
	}
	/**
	 * parse the response which is received 
	 * @param response HttpResponse that came back from the read operation
	 * @param readOperationParams parameters of the read operation; "content_type" selects how the body is parsed
	 */
	@SneakyThrows
	public void handleResponse(HttpResponse response, Bundle readOperationParams) {
        // A non-200 status drains the body, sets the minimum expiry and logs the status line.
        // Nothing is parsed and no Throwable is stored.
        if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
            HttpEntity entity = response.getEntity();
            if (entity != null) { entity.consumeContent(); }
            setExpiry(0);
            recordError(null, response.getStatusLine().toString());
        }
		else {
		

		// Only the last Expires header counts. Without one, or with an unparseable date (printed),
		// the result keeps the minimum expiry, so a stored row is not fetched again at once.
		setExpiry(0);
		Header expires = response.getLastHeader("Expires");
		if (expires != null) {
			String expiresStr = expires.getValue();
			if (expiresStr != null) {
				try {
					Date exp = DateUtils.parseDate(expiresStr);
					setExpiry(exp.getTime());
				} catch (DateParseException e) {
					e.printStackTrace();
				}
			}
		}

		// A missing content_type reads as 0 and falls to the default branch.
		switch (readOperationParams.getInt("content_type")) {
			case 1: {
				HttpEntity entity = response.getEntity();
				// The subclass must implement XmlResponseHandler, otherwise this cast throws
				// ClassCastException.
				XmlResponseHandler handler = (XmlResponseHandler)this;
				try {
					XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
					factory.setNamespaceAware(true);
					XmlPullParser parser = factory.newPullParser();
					
					InputStream in = entity.getContent();
					// The pushback capacity must hold the three bytes that may be unread below.
					PushbackInputStream push = new PushbackInputStream(in, 3);
					
					byte [] buf = new byte[3];
					// Up to three bytes are read so a UTF-8 byte order mark can be detected before
					// the parser sees the stream.
					push.read(buf, 0, 3);

					// skip a leading UTF-8 byte order mark, otherwise put the bytes back
					if (buf[0] != (byte)0xEF || buf[1] != (byte)0xBB || buf[2] != (byte)0xBF) {
						push.unread(buf);
					}
					
					// The bytes are decoded with the platform default charset.
					parser.setInput(new InputStreamReader(push));
					handler.parse(parser);
				} catch (XmlPullParserException e) {
					throw new RuntimeException(e);
				} catch (IllegalStateException e) {
					throw new RuntimeException(e);
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
				break;
			}
			
			case 2: {
				HttpEntity entity = response.getEntity();
				// The subclass must implement JsonResponseHandler. The whole body is read into one
				// string and must be a JSON object.
				JsonResponseHandler handler = (JsonResponseHandler)this;
				try {
					handler.parse(new JSONObject(EntityUtils.toString(entity)));
				} catch (ParseException e) {
					throw new RuntimeException(e);
				} catch (JSONException e) {
					throw new RuntimeException(e);
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
				break;
			}
			
			default: {
				parse(response);
			}
		}}
	
	}
	
	public final long getExpiry() {
		return expiresAt;
	}
		
	public void applyTo(ContentResolver resolver){
		
	}
	
	public void restoreFrom(ContentResolver resolver, Cursor cursor) {
		
	}
	
	public final Throwable getError() {
		return error;
	}
	
	public final String getLog() {
		return log.toString();
	}
	
	//hook method that child classes can override to provide their own logging behavior.
	public boolean hasLog() {
		return (log.length() > 0);
	}
	
	public final void recordError(Throwable e, String description) {
		this.error = e;
		// Each call appends one line and replaces any earlier Throwable, so only the last error is
		// kept.
		log.append(description).append('\n');
	}

	public final boolean isExpired() {
		// This is true at or after expiresAt, so a response that never got an expiry counts as
		// expired.
		return System.currentTimeMillis() >= expiresAt;
	}
}
