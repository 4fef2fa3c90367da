package com.ralsator.legend;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Analytics events with their parameters; the analytics service is not in the project, so each
 * event is logged with its pairs.
 */
public class AnalyticsHelp {

	public static final String TAG = "AnalyticsHelp";

	/**
	 * One map is shared by all events, and pairs stay until clearParamsMap, so clear it before
	 * adding an event's pairs. The log line keeps insertion order.
	 */
	private static final Map<String, String> paramsMap = new LinkedHashMap<String, String>();

	public static void clearParamsMap() {
		paramsMap.clear();
	}

	public static void addParamsMapOnePair(String key, String value) {
		paramsMap.put(key, value);
	}

	public static void analyticsLogMapParamsEvent(String eventId, boolean timed) {
		// The map is logged, not cleared.
		Log.i(TAG, eventId + " " + paramsMap + (timed ? " timed" : ""));
	}
}
