package com.garnebex.bart.util.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * JSON through one Gson that applies {@link SuperExclusions}.
 */
public class JsonUtils {

	private static Gson sGson;

	private static Gson getGson() {
		if (sGson == null) {
			sGson = new GsonBuilder().setExclusionStrategies(new SuperExclusions()).create();
		}
		return sGson;
	}

	public static String toJson(Object object) {
		return getGson().toJson(object);
	}

	public static <T> T fromJson(String json, Class<T> clazz) {
		return getGson().fromJson(json, clazz);
	}
}
