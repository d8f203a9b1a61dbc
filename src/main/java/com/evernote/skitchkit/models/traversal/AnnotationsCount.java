package com.evernote.skitchkit.models.traversal;

import com.evernote.skitchkit.models.DaltetroDomDocument;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Number of annotations in a document by kind (node interfaces and stamp classes), kept in the
 * order the kinds were put; under DaltetroDomDocument, the number of pages holding any annotation.
 */
public class AnnotationsCount extends LinkedHashMap<Class<?>, Integer> {

    /** All annotations of every kind; the page count is not one of them. */
    public int getAnnotationsCount() {
        int total = 0;
        for (Map.Entry<Class<?>, Integer> entry : entrySet()) {
            if (entry.getKey() != DaltetroDomDocument.class && entry.getValue() != null) {
                total += entry.getValue();
            }
        }
        return total;
    }

    public boolean hasAnnotations() {
        return getAnnotationsCount() > 0;
    }
}
