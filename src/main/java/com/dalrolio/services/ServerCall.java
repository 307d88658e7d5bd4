/*
 * Performs blocking HTTP GETs, so it must run off the main thread, and returns the whole body in
 * memory or null for any failure; callers test for null instead of catching.
 */
package com.dalrolio.services;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * HTTP GET requests to the portal.
 */
public class ServerCall {

	/**
	 * Milliseconds, used both for connecting and for each read.
	 */
	private static final int TIMEOUT = 15000;

	/**
	 * The body of the answer as text, or null when the request fails.
	 */
	public String executeHttpGetRequestJson(String url) {
		byte[] body = executeHttpGetRequest(url);
		return body == null ? null : new String(body, StandardCharsets.UTF_8);
	}

	/**
	 * The body of the answer, or null when the request fails or is not answered with 200 OK.
	 */
	public byte[] executeHttpGetRequest(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			// Any status other than 200 gives null with no body read.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				body.write(buffer, 0, n);
			}
			in.close();
			return body.toByteArray();
		} catch (IOException e) {
			// Malformed addresses and timeouts are IOExceptions too, so they also give null.
			return null;
		} finally {
			// Runs on every return, early ones included.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
