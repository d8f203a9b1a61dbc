/*
 * Holds one page of ink as an ordered list of layer nodes, reads it from and writes it to InkML
 * XML, and records backlog entries for layer edits. beginTransaction opens a backlog list and
 * resets layer marks. Each edit made through applyChanges, insertLayer, detachLayer, copyLayers or
 * eraseLayer then puts an entry at the front of that list, describing how to restore the earlier
 * state. commitTransaction replays the backlog through applyChanges, while takeChanges hands it to
 * the caller together with the resource ids that left the page. When penKit is set, the page
 * content is the bytes of the backing file, carried base64-encoded inside the traceGroup element
 * in both directions.
 */
package com.evernote.eninkcontrol.model;

import android.graphics.Matrix;
import android.util.Base64;

import logging.Logger2;
import ink.xml.NestedInkHandler;
import ink.xml.SaxAttributeHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xmlpull.v1.XmlSerializer;

public class InkPage implements PageNode.ParentContainer {
    protected File file;
    protected String name;
    /**
     * Written as the version attribute; a file read with version 2 and this class's own source id
     * is rescaled on load.
     */
    private int version = 3;
    /**
     * In pen kit mode only the size of this list matters: isEmpty checks it, and parsing adds one
     * entry per traceGroup.
     */
    protected List<Integer> penKitLayerIds;
    /**
     * Page size in page coordinates; the context attributes store it as hundredths truncated to
     * int, so 612.345 becomes 61234.
     */
    protected PUSizeF size;
    /**
     * When true, writeXml and the parser carry the backing file's bytes instead of layer nodes.
     */
    protected boolean penKit;

    protected List<PageNode> layers;
    /**
     * Milliseconds since the epoch, set by updateTimestamp or read from the blankdate attribute;
     * zero means writeXml leaves the attribute out.
     */
    protected long blankDate;

    private boolean inTransaction;
    /**
     * Backlog of the open transaction, newest entry first; null outside a transaction, in which
     * case layer edits record nothing.
     */
    private List<ContentItem> pendingChanges;
    /**
     * Resource ids of layers removed or replaced during the transaction; created by
     * beginTransaction and set to null by commitTransaction and takeChanges.
     */
    private Set<String> removedIds;

    private boolean dirty;

    /**
     * A new page starts with no layers, outside a transaction, not in pen kit mode, with a random
     * UUID as its name and the current time as blankDate.
     */
    protected InkPage(PUSizeF pageSize) {
        layers = new ArrayList<>();
        penKitLayerIds = new ArrayList<>();
        inTransaction = false;
        penKit = false;
        name = UUID.randomUUID().toString();
        size = new PUSizeF(pageSize);
        updateTimestamp();
    }

    /**
     * Clears the mark flag on each layer; eraseLayer records nothing for a marked layer, so the
     * flags are reset whenever a transaction starts or ends.
     */
    private void resetLayerFlags() {
        Iterator<PageNode> it = layers.iterator();
        while (it.hasNext())
            it.next().mark = false;
    }

    // item types: 1 inserts, 2 removes, 3 replaces a layer, 4 sets the children of a layer
    protected void applyChanges(List<ContentItem> list) {
        // Each applied item puts its inverse at the front of the backlog, so the backlog reads
        // newest first and replaying it front to back undoes the latest edit first. Example:
        // inserting at 0 and then removing the layer at 2 leaves the backlog as [reinsert removed
        // layer at 2, forIndex(0)].
        for (ContentItem item : list) {
            if (item.type == 1) {
                item.node.parent = this;
                layers.add(item.index, item.node);
                ContentItem backlog = ContentItem.forIndex(item.index);
                if (pendingChanges != null) pendingChanges.add(0, backlog);
            } else if (item.type == 2) {
                PageNode removed = layers.get(item.index);
                layers.remove(item.index);
                // A removal is undone by a type 1 entry that reinserts the same node at the same
                // index.
                ContentItem backlog = new ContentItem(1, removed, item.index, null, false);
                if (pendingChanges != null) pendingChanges.add(0, backlog);
                // The resource id is noted so takeChanges can report it unless another layer still
                // carries it; removedIds exists only after beginTransaction.
                if (removed.resourceId != null) removedIds.add(removed.resourceId);
            } else if (item.type == 3) {
                PageNode replaced = layers.get(item.index);
                item.node.parent = this;
                layers.set(item.index, item.node);
                // The old node goes into a type 3 entry, so replaying it puts the replaced layer
                // back.
                ContentItem backlog = new ContentItem(3, replaced, item.index, null, false);
                if (pendingChanges != null) pendingChanges.add(0, backlog);
                if (replaced.resourceId != null) removedIds.add(replaced.resourceId);
            } else if (item.type == 4) {
                // Setting children records no backlog entry, and an index past the end is ignored.
                if (item.index < layers.size())
                    layers.get(item.index).setChildren(item.children);
            }
        }
        // The page is marked dirty even when the list held no items.
        setDirty(true);
    }

    protected void beginTransaction() {
        // Opening a transaction while one is open is only logged; the fresh lists below then
        // discard the earlier backlog and removed ids.
        if (inTransaction)
            Logger2.debug("============= beginTransaction(): ");
        inTransaction = true;
        pendingChanges = new ArrayList<>();
        removedIds = new HashSet<>();
        resetLayerFlags();
    }

    /**
     * Inserts a new empty ElementGroup at index and records its forIndex entry, so the insertion
     * appears in the backlog.
     */
    protected PageNode insertLayer(int index) {
        ElementGroup layer = new ElementGroup();
        layer.parent = this;
        layers.add(index, layer);
        ContentItem backlog = ContentItem.forIndex(index);
        if (pendingChanges != null) pendingChanges.add(0, backlog);
        return layer;
    }

    public void writeXml(XmlSerializer serializer) throws IOException {
        serializer.startTag("", "ink");
        serializer.attribute("", "xmlns", "http://www.w3.org/2003/InkML");
        serializer.attribute("", "xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
        serializer.attribute("", "xsi:schemaLocation", "http://www.w3.org/TR/2011/REC-InkML-20110920/inkml.xsd");
        serializer.attribute("", "xmlns:enink", "http://www.evernote.com/2013/InkNote");
        serializer.startTag("", "context");
        serializer.attribute("", "enink:name", name);
        serializer.attribute("", "enink:penKit", String.valueOf(penKit));
        serializer.attribute("", "enink:version", Integer.toString(version));
        // The parser divides these values by 100, so a width of 612.5 is written as 61250 and read
        // back as 612.5.
        serializer.attribute("", "enink:sizeWidth", Integer.toString((int) (size.x * 100)));
        serializer.attribute("", "enink:sizeHeight", Integer.toString((int) (size.y * 100)));
        if (blankDate != 0) serializer.attribute("", "enink:blankdate", Long.toString(blankDate));
        serializer.startTag("", "inkSource");
        serializer.attribute("", "xml:id", "evernote-android");
        serializer.startTag("", "traceFormat");
        serializer.startTag("", "channel");
        serializer.attribute("", "name", "X");
        serializer.attribute("", "type", "decimal");
        serializer.endTag("", "channel");
        serializer.startTag("", "channel");
        serializer.attribute("", "name", "Y");
        serializer.attribute("", "type", "decimal");
        serializer.endTag("", "channel");
        serializer.startTag("", "channel");
        serializer.attribute("", "name", "W");
        serializer.attribute("", "type", "decimal");
        serializer.endTag("", "channel");
        serializer.endTag("", "traceFormat");
        serializer.startTag("", "activeArea");
        // The activeArea carries the size as plain floats, unlike the context attributes.
        serializer.attribute("", "width", Float.toString(size.x));
        serializer.attribute("", "height", Float.toString(size.y));
        serializer.endTag("", "activeArea");
        serializer.endTag("", "inkSource");
        serializer.endTag("", "context");
        serializer.startTag("", "traceGroup");
        // Layer nodes are written whenever the page is not in pen kit mode or has no existing
        // backing file.
        if (!penKit || file == null || !file.exists()) {
            for (PageNode node : layers) node.serialize(serializer);
        } else {
            // pen kit content is written as the base64 of the backing file
            String base64 = null;
            try {
                FileInputStream input = new FileInputStream(file);
                // The file is read in one read call sized by available() and encoded with
                // Base64.DEFAULT, which matches the decode in the parser.
                byte[] bytes = new byte[input.available()];
                input.read(bytes);
                input.close();
                base64 = Base64.encodeToString(bytes, Base64.DEFAULT);
            } catch (Exception e) {
                // A read error is only printed and does not stop serialization.
                e.printStackTrace();
            }
            serializer.text(base64);
        }
        serializer.endTag("", "traceGroup");
        serializer.endTag("", "ink");
    }

    /**
     * Ends the transaction without applying the backlog and returns it to the caller, leaving none
     * behind. When misc is given, it is cleared and filled with the resource ids removed during
     * the transaction that no remaining layer carries: removing layers with ids a and b while
     * another layer still has b yields {a}. When misc is null, removedIds is left as it is.
     */
    protected List<ContentItem> takeChanges(Set<String> misc) {
        inTransaction = false;
        resetLayerFlags();
        if (misc != null) {
            misc.clear();
            if (removedIds != null) {
                Set<String> activeIds = new HashSet<>();
                for (PageNode item : layers) {
                    if (item.resourceId != null) activeIds.add(item.resourceId);
                }
                removedIds.removeAll( activeIds );
                misc.addAll(removedIds);
                removedIds = null;
            }
        }
        List<ContentItem> pending = pendingChanges;
        pendingChanges = null;
        return pending;
    }

    protected boolean isModified() {
        return dirty;
    }

    protected boolean isEmpty() {
        // In pen kit mode emptiness comes from penKitLayerIds, since parsing does not fill the
        // layer list then.
        return penKit ? penKitLayerIds.size() == 0 : layers.size() == 0;
    }

    protected boolean isInTransaction() {
        return inTransaction;
    }

    /**
     * Records a type 3 backlog entry at the layer's current index, holding the node returned by
     * PageNode.copy(item, 2); the layer itself is not changed, and a marked layer is skipped.
     */
    public void eraseLayer(PageNode item) {
        if (!item.mark) {
            int index = layers.indexOf(item);
            PageNode duplicate = PageNode.copy(item, 2);
            ContentItem backlog = new ContentItem(3, duplicate, index, null, false);
            if (pendingChanges != null) pendingChanges.add(0, backlog);
        }
    }

    /**
     * Adds the source layers at the front of the page in their source order by walking them
     * backwards and inserting each at index 0. Example: source [A, B] visits B first, giving [B',
     * ...], then A, giving [A', B', ...], and the result list is [A', B'].
     */
    protected List<PageNode> copyLayers(LayerCollection transform, Matrix m1, float[] oids, float flag) {
        List<PageNode> result = new ArrayList<>();
        Iterator<PageNode> it = new ReverseIterable<>(transform.layers).iterator();
        while (it.hasNext()) {
            PageNode oid = it.next();
            // Without a matrix each layer goes through PageNode.copy and a forIndex(0) entry is
            // recorded. With a matrix, insertLayer records the entry and the new group keeps the
            // source uuid while addTransformedChildren fills it, so the source layers must be
            // ElementGroups.
            if (m1 == null) {
                PageNode duplicate = PageNode.copy(oid, 2);
                duplicate.parent = this;
                layers.add(0, duplicate);
                result.add(0, duplicate);
                ContentItem backlog = ContentItem.forIndex(0);
                if (pendingChanges != null) pendingChanges.add(0, backlog);
            } else {
                ElementGroup group = (ElementGroup) insertLayer(0);
                group.uuid = oid.uuid;
                group.addTransformedChildren((ElementGroup) oid, m1, oids);
                result.add(0, group);
            }
        }
        // Dirty is set only when the source collection had layers.
        if (!transform.isEmpty()) setDirty(true);
        return result;
    }

    /**
     * Returns null for a null node or one not on the page; otherwise records a type 1 entry that
     * would reinsert the node at its index, then removes and returns it.
     */
    protected PageNode detachLayer(PageNode node) {
        if (node == null) return null;
        int index = layers.indexOf(node);
        if (index < 0) return null;
        ContentItem item = new ContentItem(1, node, index, null, false);
        if (pendingChanges != null) pendingChanges.add(0, item);
        return layers.remove(index);
    }

    /**
     * Replays the backlog through applyChanges. The field is set to null first so the replay
     * records no entries of its own, while removedIds stays present during the replay because
     * applyChanges adds to it for type 2 and 3 entries.
     */
    protected void commitTransaction() {
        inTransaction = false;
        List<ContentItem> pending = pendingChanges;
        pendingChanges = null;
        applyChanges(pending);
        resetLayerFlags();
        removedIds = null;
    }

    protected void updateTimestamp() {
        blankDate = (new Date()).getTime();
    }

    protected void setDirty(boolean state) {
        if (dirty != state) dirty = state;
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(String.format(Locale.US, "<%s: ; %d layers", InkPage.class.getName(), layers.size()));
        if (layers.size() > 0) {
            for (PageNode item : layers) buffer.append(String.format("\n\t%s", item.toString()));
            buffer.append("\n");
        }
        buffer.append(">");
        return buffer.toString();
    }

    /**
     * Parses a page from XML; the handler's callbacks fill this page's name, penKit, size,
     * blankDate and layers, and an IOException from the parse is rethrown as SAXException.
     */
    public InkPage(XMLReader reader, InputStream stream, File file) throws SAXException {
        layers = new ArrayList<>();
        penKitLayerIds = new ArrayList<>();
        this.file = file;
        this.layers.clear();
        new InkPageHandler(reader, null, null);
        try {
            reader.parse(new InputSource(stream));
        } catch (IOException e) {
            throw new SAXException("PUPage: IOException on getting InputSource");
        }
        // Layers that parsed empty are dropped, walking backwards so each removal leaves the
        // indices still to be visited unchanged.
        for (int i = layers.size(); --i >= 0; ) {
            if (layers.get(i).isEmpty()) layers.remove(i);
        }
    }

    /**
     * SAX handler for the page document; it writes directly into the fields of the enclosing
     * InkPage.
     */
    class InkPageHandler extends NestedInkHandler {
        int fileVersion = -1;
        String sourceId = null;
        private StringBuffer traceData = new StringBuffer();
        private String currentElement;

        public InkPageHandler(XMLReader reader, ContentHandler container, String localName) {
            super(reader, container, localName);
        }

        @Override
        public void startDocument() throws SAXException {
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attrs) throws SAXException {
            if ("context".equals(localName)) {
                // Context attributes are read in the page namespace that writeXml declares under
                // the enink prefix.
                name = SaxAttributeHelper.getStringAttribute(attrs, "http://www.evernote.com/2013/InkNote", "name");
                try {
                    // A missing penKit attribute is only logged, so penKit keeps its default of
                    // false.
                    String penKitValue = attrs.getValue("http://www.evernote.com/2013/InkNote", "penKit");
                    if (penKitValue == null) {
                        throw new SAXException(String.format("SAXHelper: boolean named '%s' not found ", "penKit"));
                    }
                    penKit = Boolean.parseBoolean(penKitValue);
                } catch (Exception e) {
                    Logger2.error("PUPage e = " + e.getMessage());
                }
                fileVersion = SaxAttributeHelper.getIntAttribute(attrs, "http://www.evernote.com/2013/InkNote", "version");
                // Size attributes are hundredths: 61250 becomes 612.5.
                size = new PUSizeF((float)SaxAttributeHelper.getIntAttribute(attrs, "http://www.evernote.com/2013/InkNote", "sizeWidth") / 100.0F, (float)SaxAttributeHelper.getIntAttribute(attrs, "http://www.evernote.com/2013/InkNote", "sizeHeight") / 100.0F);
                // A missing or non-numeric blankdate leaves blankDate at 0.
                long longValue = 0L;
                String longS = attrs.getValue("http://www.evernote.com/2013/InkNote", "blankdate");
                if (longS != null) {
                    try {
                        longValue = Long.parseLong(longS);
                    } catch (NumberFormatException used) {
                    }
                }
                blankDate = longValue;
            } else if ("inkSource".equals(localName)) {
                sourceId = SaxAttributeHelper.getStringAttribute(attrs, null, "id");
            } else if ("traceGroup".equals(localName)) {
                // In pen kit mode the group's text is collected for endElement and one entry is
                // added to penKitLayerIds, which is what makes isEmpty false. Otherwise an
                // ElementGroup is built from the nested elements and appended as a layer.
                if (penKit) {
                    traceData = new StringBuffer();
                    currentElement = localName;
                    penKitLayerIds.add(1);
                } else {
                    PageNode layer = new ElementGroup(reader, this, localName, qName, attrs);
                    layer.parent = InkPage.this;
                    layers.add(layer);
                }
            }
        }

        @Override
        public void characters(char[] ch, int start, int len) throws SAXException {
            // Text is kept only after a pen kit traceGroup has started.
            if ("traceGroup".equals(currentElement)) {
                if (penKit) {
                    String data = new String(ch, start, len);
                    traceData.append(data);
                }
            }
        }

        @Override
        public void endDocument() throws SAXException {
            // Only version 2 files carrying this class's own source id are converted; the scale is
            // the page width over 2000, so a 1000-wide page scales each layer by 0.5.
            if (fileVersion == 2 && "evernote-android".equals(sourceId)) {
                // version 2 pages are rescaled to the version 3 coordinates
                Logger2.debug("============= convert old version (2) to next (3) ");
                float scale = size.x / 2000;
                for (PageNode element : layers) {
                    element.scale(scale);
                }
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            if ("traceGroup".equals(localName)) {
                if (penKit) {
                    // The decoded traceGroup payload overwrites the backing file. Write errors
                    // fail the parse; a page read without a backing file (InkDocument) has
                    // nothing to store.
                    byte[] fio = Base64.decode(traceData.toString(), Base64.DEFAULT);
                    File mFile = file;
                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(mFile);
                        fos.write(fio, 0, fio.length);
                        fos.flush();
                        fos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (mFile != null)
                            throw new SAXException(e);
                    } finally {
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException ignored) {
                            }
                        }
                    }
                }
            }
        }
    }
}
