/*
 * Turns portal answers into shown values: two methods read one field of a JSON object, and
 * getWeather scans an array of places for the one nearest a point.
 */
package com.dalrolio.server.helpers;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the portal's answers. Each method returns null when the answer is not what it expects.
 */
public class JsonParser {

	public String getFullDesc(String json) {
		return getString(json, "Obsah");
	}

	public String getUrl(String json) {
		return getString(json, "Url");
	}

	private String getString(String json, String name) {
		try {
			// A missing field throws JSONException just as malformed text does, so both give null.
			return new JSONObject(json).getString(name);
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * The weather of the place nearest latLng, as "place: temperature °C, sky".
	 */
	public String getWeather(String json, LatLng latLng) {
		try {
			JSONArray places = new JSONArray(json);
			JSONObject nearest = null;
			double nearestDistance = Double.MAX_VALUE;
			// a degree of longitude shrinks with the cosine of the latitude
			double lngScale = Math.cos(Math.toRadians(latLng.latitude));
			for (int i = 0; i < places.length(); i++) {
				JSONObject place = places.getJSONObject(i);
				double dLat = place.getDouble("Lat") - latLng.latitude;
				double dLng = (place.getDouble("Lng") - latLng.longitude) * lngScale;
				// Squared distance in degrees, with no square root since only the order matters;
				// e.g. from 48.05, 18.0 the place 48.0, 17.0 scores 0.05² + (1 × 0.668)² ≈ 0.449
				// and 49.0, 18.0 scores 0.95² ≈ 0.903, so the first wins, though unscaled it would
				// score 1.0025 and lose.
				double distance = dLat * dLat + dLng * dLng;
				if (distance < nearestDistance) {
					nearestDistance = distance;
					nearest = place;
				}
			}
			if (nearest == null) {
				return null;
			}
			return nearest.getString("Mesto") + ": " + nearest.getInt("Teplota") + " °C, "
					+ nearest.getString("Popis");
		} catch (JSONException e) {
			return null;
		}
	}
}
