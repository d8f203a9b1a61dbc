/*
 * Gson serializer that writes a text style value as a JSON string primitive made from toString();
 * the declared type passed in plays no part in the output.
 */
package com.evernote.skitchkit.models.serialization;

import com.evernote.skitchkit.models.DaltetroDomText;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class DaltetroTextStyleSerializer implements JsonSerializer<DaltetroDomText.TextStyle> {

	@Override
	public JsonElement serialize(DaltetroDomText.TextStyle src, Type typeOfSrc, JsonSerializationContext context) {
		return new JsonPrimitive(src.toString());
	}

}
