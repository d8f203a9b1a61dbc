/*
 * Gson serializer that writes a text alignment value as a single JSON string built from its
 * toString(), so the JSON holds whatever that method returns for the constant.
 */
package com.evernote.skitchkit.models.serialization;

import com.evernote.skitchkit.models.DaltetroDomText;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class DaltetroTextAlignmentSerializer implements JsonSerializer<DaltetroDomText.Alignment> {

	@Override
	public JsonElement serialize(DaltetroDomText.Alignment src, Type type, JsonSerializationContext context) {
		return new JsonPrimitive(src.toString());
	}

}
