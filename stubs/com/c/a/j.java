/*
 * Stand-in for the shrunk JSON parser that UpdateChecker names "com.c.a.j": a(String, Class) hands
 * on to Gson.
 */
package com.c.a;

import com.google.gson.Gson;

public class j {

	private final Gson gson = new Gson();

	public <T> T a(String json, Class<T> type) {
		return gson.fromJson(json, type);
	}
}
