/*
 * Reads the whole HTTP response body into a byte array; read errors escape unchecked through
 * SneakyThrows.
 */
package com.dalnetec.response;

import lombok.SneakyThrows;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.util.EntityUtils;

public final class ByteArrayResponse extends ResponseBase {
	public byte [] data;
	
	@Override
	@SneakyThrows
	public final void parse(HttpResponse response) {
		HttpEntity entity = response.getEntity();	
		// Buffers the entity's content in memory before it is copied out.
		entity = new BufferedHttpEntity(entity);
		data = EntityUtils.toByteArray(entity);
	}
}
