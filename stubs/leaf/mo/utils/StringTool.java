// Stand-in for the leaf.mo base framework: string helpers. The convertTime* methods turn a time in milliseconds
// (as a numeric string) into display text; isPureNumber, isPhone2 and isURL check a string's form; json2HashMap
// turns a JSON object text into a map.
package leaf.mo.utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

public class StringTool {

	/** Milliseconds to "MM-dd HH:mm". */
	public static String convertTime(String millis) {
		return format("MM-dd HH:mm", millis);
	}

	/** Milliseconds to "yyyy-MM-dd". */
	public static String convertTimeY(String millis) {
		return format("yyyy-MM-dd", millis);
	}

	/** Milliseconds to "yyyy-MM-dd HH:mm:ss". */
	public static String convertTimeFull(String millis) {
		return format("yyyy-MM-dd HH:mm:ss", millis);
	}

	private static String format(String pattern, String millis) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(Long.parseLong(millis.trim())));
	}

	/** True when the string is not empty and holds digits only. */
	public static boolean isPureNumber(String str) {
		return str != null && str.matches("[0-9]+");
	}

	/** True for a mainland mobile number: 11 digits, "1" then 3-9 then nine digits. */
	public static boolean isPhone2(String str) {
		return str != null && str.matches("1[3-9][0-9]{9}");
	}

	/** The members of a JSON object text as a key to value-text map. */
	public static HashMap<String, String> json2HashMap(String json) throws JSONException {
		HashMap<String, String> map = new HashMap<String, String>();
		JSONObject jO = new JSONObject(json);
		Iterator<String> keys = jO.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, jO.getString(key));
		}
		return map;
	}

	/** True when the string is an http or https address. */
	public static boolean isURL(String str) {
		return str.startsWith("http://") || str.startsWith("https://");
	}
}
