/*
 * Renders media like its parent but without an icon provider, and can shrink images to fit a
 * maximum size. It overrides only how media attributes are written: hash and type are always left
 * out, and in resize mode the original width and height are dropped and replaced by scaled values
 * when the image is too large.
 */
package enml;

import java.io.IOException;
import java.io.Writer;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.evernote.android.edam.ResourceLookup;

public class ResizingRenderer extends EnmlRenderer {
    protected final boolean resize;
    protected final Area maxSize;
    private static Set<String> baseExcludedAttributes = new HashSet<String>();
    private static Set<String> sizedExcludedAttributes = new HashSet<String>();
    static {
        baseExcludedAttributes.add("hash");
        baseExcludedAttributes.add("type");

        sizedExcludedAttributes.addAll(baseExcludedAttributes);
        sizedExcludedAttributes.add("width");
        sizedExcludedAttributes.add("height");
    }

    public ResizingRenderer(boolean resize, Area maxSize, ResourceProvider resolver) {
        // With no icon provider, to-dos get no src and attachments show no icon or buttons.
        super(resolver, null);
        this.resize = resize;
        this.maxSize = maxSize;
    }

    @Override
    protected void writeMediaAttributes(Writer writer, String hash, List<String> mediaList, Map<String, String> attributes, String additionalClasses) throws IOException {
        EnmlWriter w = new EnmlWriter(writer);
        Set<String> excluded = baseExcludedAttributes;
        // When resize is on but the image fits or has no known size, no width or height is written
        // at all.
        if (resize) {
            excluded = sizedExcludedAttributes;
            ResourceLookup lookup = (ResourceLookup)resolver;
            Area resourceSize = lookup.getDimensions(hash);
            // The same factor scales both sides, keeping the aspect ratio: with a maximum of
            // 800x600 and a 1600x1200 image, the factor is 600/1600 = 0.375, giving 600x450.
            if (resourceSize != null && !maxSize.isAtLeast(resourceSize)) {
                double rescaleFactor = Math.min(maxSize.width, maxSize.height)
                                       / (double)Math.max(resourceSize.width, resourceSize.height);
                // The int cast truncates toward zero.
                long width = (int)(resourceSize.width * rescaleFactor);
                long height = (int)(resourceSize.height * rescaleFactor);
                EnmlWriter.writeAttribute(w.out, "width", Long.toString(width), true);
                EnmlWriter.writeAttribute(w.out, "height", Long.toString(height), true);
            }
        }
        if (additionalClasses != null && additionalClasses.length() > 0) {
            EnmlWriter.writeAttribute(writer, "class", additionalClasses, true);
        }

        for (Map.Entry<String, String> attr : attributes.entrySet()) {
            if (!excluded.contains(attr.getKey())) {
                w.addAttribute(attr.getKey(), attr.getValue());
            }
        }
    }
}
