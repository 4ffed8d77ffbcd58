/*
 * Static wrappers over named, private SharedPreferences files opened from the application context.
 * The getters fall back to fixed defaults: false, 0 or null. The setters write with commit, which
 * blocks until the value is stored. String lists are kept as a string set from Honeycomb onward,
 * and as a JSON array string on earlier versions.
 */
package com.garnebex.bart.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.garnebex.bart.SuperApplication;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class PreferenceUtils {
	public static boolean getBoolean(String name, String key) {
		return getPreferences(name).getBoolean(key, false);
	}
	
	public static int getInt(String name, String key) {
		return getPreferences(name).getInt(key, 0);
	}

	private static SharedPreferences getPreferences(String name) {
		return SuperApplication.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public static String getString(String name, String key) {
		return getPreferences(name).getString(key, null);
	}
	
	@SuppressLint("NewApi")
	public static List<String> getStringList(String preference, String key) {
		List<String> strings;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Copying out of a set keeps no order. A missing key gives an empty list.
			strings = new ArrayList<String>(getPreferences(preference).getStringSet(key, new HashSet<String>()));
		} else {
			JSONArray stringsArray = new JSONArray();
			try {
				// If the stored text doesn't parse, the exception is caught and the empty array
				// made above stays, so the result is an empty list.
				stringsArray = new JSONArray(getPreferences(preference).getString(key, ""));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			strings = new ArrayList<String>();
			for (int i = 0, length = stringsArray.length(); i < length; i++) {
				strings.add(stringsArray.optString(i));
			}
		}
		return strings;
	}
	
	public static boolean hasKey(String name, String key) {
		return getPreferences(name).contains(key);
	}
	
	public static void setBoolean(String name, String key, boolean value) {
		getPreferences(name).edit().putBoolean(key, value).commit();
	}
	
	public static void setInt(String name, String key, int value) {
		getPreferences(name).edit().putInt(key, value).commit();
	}
	
	public static void setString(String name, String key, String value) {
		getPreferences(name).edit().putString(key, value).commit();
	}
	
	@SuppressLint("NewApi")
	public static void setStringList(String preference, String key, List<String> list) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// The HashSet drops duplicates and order, so a list read back may be shorter and in a
			// different order than the one written.
			getPreferences(preference).edit().putStringSet(key, new HashSet<String>(list)).commit();
		} else {
			JSONArray stringsArray = new JSONArray(list);
			getPreferences(preference).edit().putString(key, stringsArray.toString()).commit();
		}
	}
}
