package com.evernote.android.edam;

import com.evernote.database.type.Resource;

import java.io.IOException;
import java.io.Writer;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import enml.AttributeWriter;
import enml.IconResolver;
import enml.ResourceProvider;
import enml.ResourceTagWriter;
import enml.Size;
import logging.Logger2;

/**
 * This class writes img tags.
 */
public class ImageTagWriter extends ResourceTagWriter {
    private static final Logger2 LOG = Logger2
            .getLogger(ImageTagWriter.class);

    /**
     * Attribute names that come from the resource itself rather than from the tag.
     */
    private static Set<String> resourceAttributes = new HashSet<>();
    /**
     * Never copied in the final loop: class is rebuilt from the resource, and width and height are
     * written only when the size is constrained.
     */
    private static Set<String> skippedAttributes = new HashSet<>();

    static {
        resourceAttributes.add("hash");
        resourceAttributes.add("type");

        skippedAttributes.add("class");
        skippedAttributes.addAll(resourceAttributes);
        skippedAttributes.add("width");
        skippedAttributes.add("height");
    }

    protected final Size maxSize;

    public ImageTagWriter(ResourceProvider lookup, IconResolver resolver,
            Size maxImageSize) {
        super(lookup, resolver);
        maxSize = maxImageSize;
    }

    /*
    * Writes the attributes for img tags representing resources.
    */
    @Override
    protected void writeImageTagAttributes(Writer writer, String hash, List<String> imgData,
            Map<String, String> attributes, String endTag) throws IOException {
        LOG.debug("writeImageResourceTagAttributes()", null);

        // The cast fails unless the writer was built with a ResourceLookup.
        ResourceLookup resourceLookup = (ResourceLookup) lookup;
        final AttributeWriter tagWriter = new AttributeWriter(writer);

        // attributes that are written in this method or never copied
        Set<String> excludedAttributes = skippedAttributes;
        // write resource class
        final Resource r = resourceLookup.getResource(hash);
        if (r == null) {
            return;
        }
        String classValue;
        // Ink resources get "ink-img" without "long-clickable".
        if (r.inkSignature == null) {
            classValue = "pretty-img long-clickable";
        } else {
            classValue = "ink-img";
        }
        if (endTag != null && endTag.length() > 0) {
            // drop long-clickable from the given class and append the resource class
            endTag = endTag.replace("long-clickable", "");
            tagWriter.writeAttribute("class", endTag + " " + classValue);
        } else {
            tagWriter.writeAttribute("class", classValue);
        }

        // write image size
        Size imageSize = ((ResourceLookup) getLookup()).getDimensions(hash);
        // Width and height are copied only when a max size exists and constrains the resource's
        // dimensions; imageSize may be null for unknown or zero-sized resources.
        if (maxSize != null && maxSize.constrains(imageSize)) {
            if (attributes.containsKey("width")) {
                tagWriter.writeAttribute("width", attributes.get("width"));
            }

            if (attributes.containsKey("height")) {
                tagWriter.writeAttribute("height", attributes.get("height"));
            }
        }

        // write remaining attributes
        for (Map.Entry<String, String> entry : attributes.entrySet()) {
            if (!excludedAttributes.contains(entry.getKey())) {// not excluded above
                tagWriter.writeAttribute(entry.getKey(), entry.getValue());
            }
        }
    }
}
