/*
 * Gson adapter that writes a Date as a JSON number of milliseconds since the epoch, taken from
 * getTime, so the epoch itself becomes 0. A null Date yields null.
 */
package com.renronor.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Date;

final class DateSerializer implements JsonSerializer<Date> {
	public final JsonElement serialize(Date src, Type typeOfSrc,
			JsonSerializationContext context) {
		return src == null ? null : new JsonPrimitive(src.getTime());
	}
}
