/*
 * Gson serializer that turns a text direction value into a JSON string primitive holding its
 * toString() result; nothing else about the value is written.
 */
package com.evernote.skitchkit.models.serialization;

import com.evernote.skitchkit.models.DaltetroDomText;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class DaltetroTextDirectionSerializer implements JsonSerializer<DaltetroDomText.TextDirection> {

	@Override
	public JsonElement serialize(DaltetroDomText.TextDirection src, Type type, JsonSerializationContext context) {
		return new JsonPrimitive(src.toString());
	}

}
