/*
 * Turns the JSON that DaltetroDocumentSerializer writes back into a document tree. Gson hands
 * every value read as a DaltetroDomNode to NodeDeserializer, which picks a concrete class from the
 * "type" field and, for vectors, from the fields present. The root is read the same way. Then each
 * stamp gets back the label that was written as a separate text node of its page's text layer.
 * parse handles a single page, and parserMutlipageDocument does this for each page of a multipage
 * document.
 */
package com.evernote.skitchkit.models.parsing;

import com.evernote.skitchkit.models.DaltetroDomArrowImpl;
import com.evernote.skitchkit.models.DaltetroDomBitmapImpl;
import com.evernote.skitchkit.models.DaltetroDomDocument;
import com.evernote.skitchkit.models.DaltetroDomDocumentImpl;
import com.evernote.skitchkit.models.DaltetroDomEllipseImpl;
import com.evernote.skitchkit.models.DaltetroDomLayer;
import com.evernote.skitchkit.models.DaltetroDomLineImpl;
import com.evernote.skitchkit.models.DaltetroDomNode;
import com.evernote.skitchkit.models.DaltetroDomPixelateBitmap;
import com.evernote.skitchkit.models.DaltetroDomRectangleImpl;
import com.evernote.skitchkit.models.DaltetroDomStamp;
import com.evernote.skitchkit.models.DaltetroDomStampImpl;
import com.evernote.skitchkit.models.DaltetroDomText;
import com.evernote.skitchkit.models.DaltetroDomTextImpl;
import com.evernote.skitchkit.models.DaltetroDomVectorImpl;
import com.evernote.skitchkit.models.DaltetroMultiPageDomDocumentImpl;
import com.evernote.skitchkit.models.DaltetroMultipageDomDocument;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.io.Reader;
import java.lang.reflect.Type;
import java.util.Map;

/**
 * Reads what DaltetroDocumentSerializer wrote. Each node is read as the class its "type" (and,
 * for vectors, the kind of its members) names; stamp labels, written as text nodes, are given back
 * to their stamps.
 */
public class SkitchDomDocumentParser {

    /**
     * Key in an arrow's extension map whose value must end up as a Float rather than the Double
     * that Gson produces for JSON numbers.
     */
    private static final String TOOL_ARROW_SIZE_KEY = "toolArrowSize";

    /**
     * One Gson per parser, with the node deserializer registered for DaltetroDomNode. Any field or
     * list element declared as DaltetroDomNode, including the root, therefore goes through the
     * type switch below.
     */
    private final Gson gson = new GsonBuilder()
            .registerTypeAdapter(DaltetroDomNode.class, new NodeDeserializer())
            .create();

    private static class NodeDeserializer implements JsonDeserializer<DaltetroDomNode> {
        @Override
        public DaltetroDomNode deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            JsonObject o = json.getAsJsonObject();
            // A node with no "type" field gets the empty string, which matches no case and ends in
            // the JsonParseException of the default branch.
            String type = o.has("type") ? o.get("type").getAsString() : "";
            Class<? extends DaltetroDomNode> nodeClass;
            switch (type) {
                case "Document":
                    nodeClass = DaltetroDomDocumentImpl.class;
                    break;
                case "MultipageDocument":
                    nodeClass = DaltetroMultiPageDomDocumentImpl.class;
                    break;
                case "Layer":
                    nodeClass = DaltetroDomLayer.class;
                    break;
                case "Text":
                    nodeClass = DaltetroDomTextImpl.class;
                    break;
                case "Stamp":
                    nodeClass = DaltetroDomStampImpl.class;
                    break;
                case "Bitmap":
                    nodeClass = DaltetroDomBitmapImpl.class;
                    break;
                case "PixelateBitmap":
                    nodeClass = DaltetroDomPixelateBitmap.class;
                    break;
                case "Vector":
                    // Vectors carry no finer type, so the subclass is guessed from the object's
                    // members.
                    nodeClass = vectorClass(o);
                    break;
                default:
                    throw new JsonParseException("Unknown node type: " + type);
            }
            // This deserializes with the concrete class rather than DaltetroDomNode, so this
            // adapter is not invoked again for the same object. Nested DaltetroDomNode values
            // still come back through it.
            DaltetroDomNode node = context.deserialize(o, nodeClass);
            if (node instanceof DaltetroDomArrowImpl) {
                // Numbers come back as doubles; the arrow reads its size as a Float.
                Map<Object, Object> extension = node.getExtension();
                Object size = extension == null ? null : extension.get(TOOL_ARROW_SIZE_KEY);
                if (size instanceof Number) {
                    // The Number is replaced in place, so for example 3.0 (a Double) becomes 3.0f
                    // before the arrow reads it.
                    extension.put(TOOL_ARROW_SIZE_KEY, ((Number) size).floatValue());
                }
            }
            return node;
        }

        /**
         * Checks run in a fixed order and the first hit wins. An arrow extension beats every shape
         * field, "vertices" beats "xRadius", and so on. An object with both "vertices" and
         * "xRadius" becomes a rectangle. A vector with none of these becomes a plain
         * DaltetroDomVectorImpl.
         */
        private static Class<? extends DaltetroDomNode> vectorClass(JsonObject o) {
            JsonElement extension = o.get("extension");
            if (extension != null && extension.isJsonObject() && extension.getAsJsonObject().has("type")
                    && "Arrow".equals(extension.getAsJsonObject().get("type").getAsString())) {
                return DaltetroDomArrowImpl.class;
            }
            if (o.has("vertices")) {
                return DaltetroDomRectangleImpl.class;
            }
            if (o.has("xRadius")) {
                return DaltetroDomEllipseImpl.class;
            }
            if (o.has("startPoint")) {
                return DaltetroDomLineImpl.class;
            }
            return DaltetroDomVectorImpl.class;
        }
    }

    public DaltetroDomDocument parse(Reader reader) {
        // The root must be a single-page document; any other root type fails the cast with a
        // ClassCastException.
        DaltetroDomDocument document = (DaltetroDomDocument) gson.fromJson(reader, DaltetroDomNode.class);
        restoreStampLabels(document);
        return document;
    }

    public DaltetroMultipageDomDocument parserMutlipageDocument(Reader reader) {
        // The root must be a multipage document. Only children that are pages get their stamp
        // labels restored; other children are left as read.
        DaltetroMultipageDomDocument document = (DaltetroMultipageDomDocument) gson.fromJson(reader, DaltetroDomNode.class);
        for (DaltetroDomNode page : document.getChildren()) {
            if (page instanceof DaltetroDomDocument) {
                restoreStampLabels((DaltetroDomDocument) page);
            }
        }
        return document;
    }

    /** Gives each stamp the text of the label node its label guid names, and drops that node. */
    private static void restoreStampLabels(DaltetroDomDocument document) {
        // A null document or a page without a text layer has no labels to restore, so nothing is
        // done.
        DaltetroDomLayer textLayer = document == null ? null : document.getTextLayer();
        if (textLayer == null) {
            return;
        }
        for (DaltetroDomNode node : textLayer.getChildren()) {
            // Only stamps that name a label are looked at; every other child of the text layer is
            // passed over.
            if (!(node instanceof DaltetroDomStamp) || ((DaltetroDomStamp) node).getLabelGuid() == null) {
                continue;
            }
            DaltetroDomStamp stamp = (DaltetroDomStamp) node;
            for (DaltetroDomNode label : textLayer.getChildren()) {
                // A label matches when it is a text node whose guid equals the stamp's label guid.
                if (label instanceof DaltetroDomText && stamp.getLabelGuid().equals(label.getGuid())) {
                    stamp.setText(((DaltetroDomText) label).getText());
                    textLayer.getChildren().remove(label);
                }
            }
            // The guid is cleared even when no matching label was found, so the stamp keeps
            // whatever text it had.
            stamp.setLabelGuid(null);
        }
    }
}
