/*
 * Renders note media, to-dos and encrypted blocks as HTML fragments. writeResource picks by MIME
 * type: images and ink drawings become img tags, and anything else becomes an attachment card
 * built from nested divs. Each resource URI comes from the resolver, and the renderer records
 * which hashes it resolved and which images it wrote; it also numbers to-dos across calls, and
 * nothing here resets these counters or lists. The resolver and icon provider are cast to the
 * library's lookup and icon resolver types, so they must be instances of those.
 */
package enml;

import java.io.IOException;
import java.io.Writer;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.evernote.android.edam.ResourceIconResolver;
import com.evernote.android.edam.ResourceLookup;

public class EnmlRenderer implements TodoRenderer {
    /**
     * Set by writeImage to the most recent media list passed in.
     */
    protected List<String> mediaList;
    /**
     * Every hash passed to resolveResourceUrl, whether or not a URI came back.
     */
    protected Set<String> renderedHashes = new HashSet<String>();
    protected int todoCount = 0;
    /**
     * Hashes of images in the order written; a hash used twice appears twice.
     */
    protected ArrayList<String> resources = new ArrayList<String>();
    protected final ResourceProvider resolver;
    protected final IconResolver iconProvider;


    public EnmlRenderer(ResourceProvider resolver, IconResolver iconProvider) {
        this.resolver = resolver;
        this.iconProvider = iconProvider;
    }
    /**
     * Writes nothing unless a non-empty URI resolves for the hash. The card is an outer div
     * carrying the URI and hash, an optional icon cell, a text cell, one cell per button with a
     * divider between neighbours, and a padding cell.
     */
    private void writeAttachment(Writer writer, String hash, Map<String, String> attrs, List<String> mediaList ) throws IOException
    {
        String uri = this.resolveResourceUrl(hash, Collections.<String>emptyList());
        if (uri != null && uri.length() != 0)
        {
            String attachmentType = attrs.get("type");
            String thumbnailUri = null;
            String[] displayParts;
            String[] attachmentButtons;
            // Without an icon provider there is no thumbnail and there are no buttons, and the
            // text cell falls back to the file name.
            if (this.iconProvider != null)
            {
                thumbnailUri = ResourceIconResolver.getTypeIconUri(attachmentType);
                String name = ((ResourceLookup) this.resolver).getFileName(hash);
                displayParts = ((ResourceIconResolver) this.iconProvider).getDisplayParts(attachmentType, hash, name);
                // attachments with a known type get an overflow menu button
                List<String> buttons = new ArrayList<String>();
                // Only attachments with a non-empty type get the single overflow button.
                if (attachmentType != null && attachmentType.length() > 0) {
                    buttons.add("content://attachments.example/overflowicon");
                }
                attachmentButtons = buttons.toArray(new String[buttons.size()]);
            }
            else
            {
                attachmentButtons = null;
                displayParts = null;
            }

            if (uri.length() != 0)
            {
                String mime = attrs.get("type");
                EnmlWriter w = new EnmlWriter(writer);
                w.out.append('<');
                w.out.append("div");
                EnmlWriter.writeAttribute(w.out, "class", "pretty-attachment long-clickable en-media", true);
                EnmlWriter.writeAttribute(w.out, "src", uri, true);
                EnmlWriter.writeAttribute(w.out, "name", hash, true);
                w.endStartTag();
                if (thumbnailUri != null) {
                    w.out.append('<');
                    w.out.append("div");
                    String typeClass = ((ResourceLookup) this.resolver).getAttachmentType(mime);
                    w.writeClass("attachment-cell attachment-icon " + (typeClass == null ? "" : typeClass));
                    EnmlWriter.writeAttribute(w.out, "align", "center", true);
                    w.endStartTag();
                    w.out.append('<');
                    w.out.append("img");
                    EnmlWriter.writeAttribute(w.out, "src", thumbnailUri, true);
                    EnmlWriter.writeAttribute(w.out, "class", "icon-dimen", true);
                    w.endEmptyTag();
                    w.writeEndTag("div");
                }

                w.out.append('<');
                w.out.append("div");
                EnmlWriter.writeAttribute(w.out, "class", "attachment-cell-right", true);
                w.endStartTag();
                // A missing or empty display-parts array is replaced by the file name alone.
                if (displayParts == null || displayParts.length == 0) {
                    displayParts = new String[]{((ResourceLookup) this.resolver).getFileName(hash)};
                }
                boolean first = true;
                String[] parts = displayParts;
                int partCount = displayParts.length;
                for (int index = 0; index < partCount; ++index) {
                    String part = parts[index];
                    // Parts are separated by br tags with none before the first, so three parts
                    // give part, br, part, br, part.
                    if (first) {
                        first = false;
                    } else {
                        w.out.append('<');
                        w.out.append("br");
                        w.endEmptyTag();
                    }

                    EnmlWriter.writeEscapedText(w.out, part);
                }

                w.writeEndTag("div");
                if (attachmentButtons != null) {
                    for (int buttonIndex = 0; buttonIndex < attachmentButtons.length; ++buttonIndex) {
                        w.out.append('<');
                        w.out.append("div");
                        EnmlWriter.writeAttribute(w.out, "class", "attachment-cell attachment-icon short-clickable long-clickable en-media", true);
                        // Clicking navigates to the resource URI, with the button's icon URI,
                        // URL-encoded as UTF-8, in the action query parameter.
                        String onClick = "window.location.href='" + uri + "?action=" + URLEncoder.encode(attachmentButtons[buttonIndex], "UTF-8") + "';";
                        EnmlWriter.writeAttribute(w.out, "onClick", onClick, true);
                        EnmlWriter.writeAttribute(w.out, "align", "center", true);
                        w.endStartTag();
                        w.out.append('<');
                        w.out.append("img");
                        String action = attachmentButtons[buttonIndex];
                        EnmlWriter.writeAttribute(w.out, "src", action, true);
                        EnmlWriter.writeAttribute(w.out, "class", "icon-dimen", true);
                        w.endEmptyTag();
                        w.writeEndTag("div");
                        // Dividers go only between buttons, so n buttons get n-1 dividers.
                        if (buttonIndex < attachmentButtons.length - 1) {
                            w.out.append('<');
                            w.out.append("div");
                            EnmlWriter.writeAttribute(w.out, "class", "divider", true);
                            w.endStartTag();
                            w.writeEndTag("div");
                        }
                    }
                }

                w.out.append('<');
                w.out.append("div");
                EnmlWriter.writeAttribute(w.out, "class", "attachment-padding", true);
                w.endStartTag();
                w.writeEndTag("div");
                // Closes the outer attachment div opened at the top.
                w.writeEndTag("div");
            }
        }
    }

    @Override
    public void writeTodo(Writer writer, Map<String, String> attributes) throws IOException {
        EnmlWriter w = new EnmlWriter(writer);
        w.out.append('<');
        w.out.append("img");
        String name = "todo-" + todoCount;
        EnmlWriter.writeAttribute(w.out, "name", name, true);
        todoCount++;

        // Only the exact string "true" marks the box checked; a missing attribute or "TRUE"
        // renders unchecked.
        if ("true".equals(attributes.get("checked"))) {
            EnmlWriter.writeAttribute(w.out, "class", "en-todo-checked", true);
            // The icon source is written only when an icon provider was supplied; the class still
            // tells the two states apart.
            if (iconProvider != null) {
                String uri = ResourceIconResolver.getTypeIconUri("en-todo/checked");
                EnmlWriter.writeAttribute(w.out, "src", uri, true);
            }
        } else {
            EnmlWriter.writeAttribute(w.out, "class", "en-todo-unchecked", true);
            if (iconProvider != null) {
                String uri = ResourceIconResolver.getTypeIconUri("en-todo/unchecked");
                EnmlWriter.writeAttribute(w.out, "src", uri, true);
            }
        }
        w.endEmptyTag();
    }
    public ResourceProvider getResolver() {
        return resolver;
    }
    public ArrayList<String> getResources() {
        return resources;
    }

    protected String resolveResourceUrl(String hash, List<String> mediaList) {
        // Records the hash before the lookup, so renderedHashes holds it even when no URI is
        // found.
        renderedHashes.add(hash);
        return ((ResourceLookup) resolver).getResourceUri(hash, mediaList, null);
    }

    public void writeEncryptedButton(Writer writer, String label, String hint, String cipher) throws IOException {
        // Removes Unicode control, format and separator characters, so "a b\n" becomes "ab"; this
        // label goes into alt, while the visible text is always eight bullets.
        label = label.replaceAll("[\\p{C}\\p{Z}]", "");
        ((EnmlWriter) writer).out.append("<button");
        EnmlWriter.writeAttribute(writer, "name", "en-crypt", true);
        EnmlWriter.writeAttribute(writer, "title", hint, true);
        EnmlWriter.writeAttribute(writer, "alt", label, true);
        EnmlWriter.writeAttribute(writer, "cipher", cipher, true);
        ((EnmlWriter) writer).out.append(">&bull;&bull;&bull;&bull;&bull;&bull;&bull;&bull;</button>"); // 8 bull dots
    }

    protected void writeImage(Writer writer, String hash, Map<String, String> attributes, List<String> mediaList) throws IOException {
        String mime = attributes.get("type");

        this.mediaList = mediaList;

        EnmlWriter w = new EnmlWriter(writer);
        w.out.append('<');
        w.out.append("img");
        String uri = resolveResourceUrl(hash, mediaList);

        EnmlWriter.writeAttribute(w.out, "src", uri, true);

        resources.add(hash);

        EnmlWriter.writeAttribute(w.out, "name", hash, true);

        String additionalClasses = null;
        // Ink drawings get a mime attribute and no extra classes; every other image gets the
        // long-clickable and en-media classes.
        if(!"application/vnd.evernote.ink".equalsIgnoreCase(mime))
        {
            additionalClasses = "long-clickable en-media";
        }else
        {
            EnmlWriter.writeAttribute(w.out, "mime", mime, true);
        }
        // src and name are already written; the remaining attributes and the classes follow before
        // the empty tag is closed.
        writeMediaAttributes(writer, hash, mediaList, attributes, additionalClasses);
        w.endEmptyTag();
        renderedHashes.add(hash);
    }

    protected void writeMediaAttributes(Writer writer, String hash, List<String> mediaList, Map<String, String> attributes, String additionalClasses) throws IOException {
        // This version copies every attribute, hash and type included, and then adds the classes;
        // ResizingRenderer overrides it.
        EnmlWriter.writeAttributes(writer, attributes);
        if (additionalClasses != null && additionalClasses.length() > 0) {
            EnmlWriter.writeAttribute(writer, "class", additionalClasses, true);
        }
    }

    public void writeResource(Writer writer, Map<String, String> attributes, List<String> mediaList) throws IOException {
        // Both hash and type attributes must be present, or this throws NullPointerException; the
        // hash is lowercased before every use below.
        String hash = attributes.get("hash").toLowerCase();
        String type = attributes.get("type");

        // The image prefix test is case-sensitive, while the ink type is compared ignoring case;
        // audio, video and every other type take the same attachment path.
        if (type.startsWith("image/")) {
            writeImage(writer, hash, attributes, mediaList);
        } else if (type.equalsIgnoreCase("application/vnd.evernote.ink")) {
            writeImage(writer, hash, attributes, mediaList);
        } else if (type.startsWith("audio/")) {
            writeAttachment(writer, hash, attributes, mediaList);
        } else if (type.startsWith("video/")) {
            writeAttachment(writer, hash, attributes, mediaList);
        } else {
            writeAttachment(writer, hash, attributes, mediaList);
        }
    }
}
