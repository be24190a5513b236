/*
 * Gson adapter that turns a JSON number of epoch milliseconds back into a Date, the inverse of
 * DateSerializer. A null element yields null.
 */
package com.renronor.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;
import java.util.Date;

final class DateDeserializer implements JsonDeserializer<Date> {
	public final Date deserialize(JsonElement json, Type typeOfT,
			JsonDeserializationContext context) {
		return json == null ? null : new Date(json.getAsLong());
	}
}
