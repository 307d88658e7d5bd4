/*
 * Builds every request address from one base, appending the ids as plain decimal query parameters.
 */
package com.dalrolio.server.helpers;

/**
 * Addresses of the portal's API.
 */
public class UrlGetter {

	private static final String API = "http://api.portal.example/api/";

	/**
	 * The items of one server; -1 gives the items of all of them.
	 */
	public String getMagazineUrl(int server) {
		return API + "items?server=" + server;
	}

	public String getItemUrl(int server, int itemId) {
		return API + "item?server=" + server + "&id=" + itemId;
	}

	public String getWeatherUrl() {
		return API + "weather";
	}
}
