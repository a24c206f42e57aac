package com.drabeza.hermes.sdk.impl.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * Keeps objects in a SharedPreferences file as their Gson JSON string, beside the plain values.
 * Puts are saved by commit.
 */
public class ComplexPreferences {

	private static final Gson GSON = new Gson();

	private final SharedPreferences preferences;
	/**
	 * There is one editor per instance, so puts accumulate until commit. An instance that is never
	 * committed writes nothing.
	 */
	private final SharedPreferences.Editor editor;

	private ComplexPreferences(SharedPreferences preferences) {
		this.preferences = preferences;
		this.editor = preferences.edit();
	}

	public static ComplexPreferences getComplexPreferences(Context context, String name, int mode) {
		return new ComplexPreferences(context.getSharedPreferences(name, mode));
	}

	public void putObject(String key, Object object) {
		editor.putString(key, GSON.toJson(object));
	}

	public void commit() {
		editor.commit();
	}

	/**
	 * Null when nothing is stored under the key.
	 */
	public <T> T getObject(String key, Class<T> type) {
		String json = preferences.getString(key, null);
		// A stored string that Gson cannot map to the type makes fromJson throw.
		return json == null ? null : GSON.fromJson(json, type);
	}
}
