package com.evernote.skitchkit.models.serialization;

import com.evernote.skitchkit.models.DaltetroDomLayer;
import com.evernote.skitchkit.models.DaltetroDomNode;
import com.evernote.skitchkit.models.DaltetroDomStampImpl;
import com.evernote.skitchkit.models.DaltetroDomText;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Writes a document (one page or all pages of a PDF) as JSON. Stamp labels are written as text
 * nodes of the text layer (DaltetroStampTextMacHack), so a stamp's own text is left out.
 */
public class DaltetroDocumentSerializer {

    static final ExclusionStrategy STAMP_TEXT = new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            return f.getDeclaringClass() == DaltetroDomStampImpl.class && f.getName().equals("text");
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            return false;
        }
    };

    private final Gson gson = new GsonBuilder()
            .setExclusionStrategies(STAMP_TEXT)
            .registerTypeAdapter(DaltetroDomLayer.class, new DaltetroStampTextMacHack())
            .registerTypeAdapter(DaltetroDomText.TextStyle.class, new DaltetroTextStyleSerializer())
            .registerTypeAdapter(DaltetroDomText.TextDirection.class, new DaltetroTextDirectionSerializer())
            .registerTypeAdapter(DaltetroDomText.Alignment.class, new DaltetroTextAlignmentSerializer())
            .create();

    public String serialize(DaltetroDomNode document) {
        return gson.toJson(document);
    }
}
