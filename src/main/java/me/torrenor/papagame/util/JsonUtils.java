/*
 * Lenient JSON reads: absent or null strings give null; absent or non-numeric floats give 0.
 */
package me.torrenor.papagame.util;

import org.json.JSONObject;

public class JsonUtils {

	public static String getString(JSONObject object, String key) {
		return object.isNull(key) ? null : object.optString(key, null);
	}

	public static float getFloat(JSONObject object, String key) {
		return (float) object.optDouble(key, 0);
	}
}
