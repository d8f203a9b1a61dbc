/*
 * Writes the attributes of an img tag that stands for a note resource, as an EnmlRenderer
 * subclass. It looks the resource up by hash through the resolver, which must be a ResourceLookup,
 * and first writes a class chosen by whether the resource carries an ink signature. It then adds
 * width and height only when maxSize does not count as at least the image's known size. Last, it
 * copies every tag attribute not in the skipped set.
 */
package com.evernote.android.edam;

import com.evernote.database.type.Resource;

import java.io.IOException;
import java.io.Writer;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import enml.Area;
import enml.IconResolver;
import enml.ResourceProvider;
import enml.EnmlRenderer;
import enml.EnmlWriter;
import logging.Logger2;

/**
 * This class writes img tags.
 */
public class ImageTagWriter extends EnmlRenderer {
    private static final Logger2 LOG = Logger2
            .getLogger(ImageTagWriter.class);

    /**
     * Holds hash and type, which are only used to fill skippedAttributes below.
     */
    private static Set<String> resourceAttributes = new HashSet<>();
    private static Set<String> skippedAttributes = new HashSet<>();

    static {
        resourceAttributes.add("hash");
        resourceAttributes.add("type");

        skippedAttributes.add("class");
        skippedAttributes.addAll(resourceAttributes);
        skippedAttributes.add("width");
        skippedAttributes.add("height");
    }

    /**
     * May be null, in which case width and height are never written.
     */
    protected final Area maxSize;

    public ImageTagWriter(ResourceProvider lookup, IconResolver resolver,
            Area maxImageSize) {
        super(lookup, resolver);
        maxSize = maxImageSize;
    }

    /*
    * Writes the attributes for img tags representing resources.
    */
    @Override
    protected void writeMediaAttributes(Writer writer, String hash, List<String> imgData,
            Map<String, String> attributes, String endTag) throws IOException {
        LOG.debug("writeImageResourceTagAttributes()", null);

        // Throws ClassCastException unless the renderer was built with a ResourceLookup as its
        // resolver.
        ResourceLookup resourceLookup = (ResourceLookup) resolver;
        final EnmlWriter tagWriter = new EnmlWriter(writer);

        // attributes that are written in this method or never copied
        Set<String> excludedAttributes = skippedAttributes;
        // write resource class
        final Resource r = resourceLookup.getResource(hash);
        // An unknown hash writes no attributes at all, not even class.
        if (r == null) {
            return;
        }
        String classValue;
        if (r.inkSignature == null) {
            classValue = "pretty-img long-clickable";
        } else {
            classValue = "ink-img";
        }
        // A non-empty endTag is treated as an existing class value: "long-clickable" is removed
        // from it, then a space and the resource class are appended, so "note long-clickable" on
        // an ink resource becomes "note  ink-img".
        if (endTag != null && endTag.length() > 0) {
            // drop long-clickable from the given class and append the resource class
            endTag = endTag.replace("long-clickable", "");
            tagWriter.addAttribute("class", endTag + " " + classValue);
        } else {
            tagWriter.addAttribute("class", classValue);
        }

        // write image size
        Area imageSize = ((ResourceLookup) getResolver()).getDimensions(hash);
        // getDimensions returns null for an unknown hash or for a zero width or height, so such
        // images get no size attributes. Otherwise width and height are copied only if the tag has
        // them.
        if (maxSize != null && imageSize != null && !maxSize.isAtLeast(imageSize)) {
            if (attributes.containsKey("width")) {
                tagWriter.addAttribute("width", attributes.get("width"));
            }

            if (attributes.containsKey("height")) {
                tagWriter.addAttribute("height", attributes.get("height"));
            }
        }

        // write remaining attributes
        for (Map.Entry<String, String> entry : attributes.entrySet()) {
            if (!excludedAttributes.contains(entry.getKey())) {// not excluded above
                tagWriter.addAttribute(entry.getKey(), entry.getValue());
            }
        }
    }
}
