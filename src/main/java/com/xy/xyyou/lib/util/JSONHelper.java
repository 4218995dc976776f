package com.xy.xyyou.lib.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class JSONHelper {
	/**
	 * Parses a JSON array into the given collection type of elements, for example List.class of
	 * ADImageBean.class. Text that is not such an array throws.
	 */
	public static Object parseCollection(String json, Class<?> collection, Class<?> element) {
		return new Gson().fromJson(json, TypeToken.getParameterized(collection, element).getType());
	}
}
