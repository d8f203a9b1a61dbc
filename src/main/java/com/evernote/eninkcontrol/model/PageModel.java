/*
 * Implements the Document2 operations on a single InkPage, mostly by delegating or by editing
 * page.layers directly. Editing operations remove layers left empty through detachLayer, which
 * records backlog entries while a transaction is open. They then set the dirty flag when anything
 * changed and refresh the page timestamp once the page is empty. Transaction control maps onto the
 * page: save begins a transaction, close replays the backlog through commitTransaction and
 * findByIds hands it out through takeChanges. Several accessors report page flags under other
 * names; for example, isModified returns penKit and isLoaded returns whether a transaction is
 * open.
 */
package com.evernote.eninkcontrol.model;

import android.graphics.Matrix;

import app.signature.PageSignature2;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xmlpull.v1.XmlSerializer;

/**
 * Document backed by a single InkPage, managing its layers and strokes.
 */
public class PageModel extends Document2 {
    private InkPage page;
    /**
     * Revision number kept only here, set by setRevision and returned by getRevision; writeXml
     * does not include it.
     */
    private int state;

    public PageModel(PUSizeF size) {
        state = 0;
        page = new InkPage(size);
    }

    @Override
    public void close() {
        page.commitTransaction();
    }

    @Override
    public void setLastModified(long time) {
        page.blankDate = time;
    }

    @Override
    public void setDirty(boolean dirty) { page.setDirty(dirty); }

    @Override
    public void setName(String name) {
        page.name = name;
    }

    @Override
    public void setRevision(int revision) {
        state = revision;
    }

    /**
     * Sets the page's pen kit flag, which switches writeXml to the backing-file payload.
     */
    @Override
    public void setSaved(boolean state) { page.penKit = state; }

    @Override
    public void setFile(File file) { page.file = file; }

    public void writeXml(XmlSerializer serializer) throws IOException {
        page.writeXml(serializer);
    }

    /**
     * The stroke always goes into the first layer, which insertLayer creates when the page has
     * none; only that insertion enters the backlog, not the added child.
     */
    @Override
    public void addStroke(Stroke element, IntPoint anchor) {
        InkPage content = page;
        if (content.layers.isEmpty())
            content.insertLayer(0);
        PageNode item = content.layers.get(0);

        item.addChild(element);

        content.setDirty(true);
        return;
    }

    @Override
    public void addElements(List<ContentItem> list) {
        page.applyChanges(list);
    }

    /**
     * Opens a page transaction, replacing any earlier backlog.
     */
    @Override
    public void save() {
        page.beginTransaction();
    }

    /**
     * Refreshes the timestamp, then detaches layers from the front until none remain, so within a
     * transaction each removal leaves a type 1 entry.
     */
    @Override
    public void reset() {
        InkPage content = page;
        content.updateTimestamp();
        while (content.layers.size() > 0)
            content.detachLayer(content.layers.get(0));
        content.setDirty(true);
    }

    /**
     * Returns the page backlog and fills misc with removed resource ids, exactly as
     * InkPage.takeChanges does.
     */
    @Override
    public List<ContentItem> findByIds(Set<String> misc) {
        return page.takeChanges(misc);
    }

    /**
     * Searches layers and their children from last to first and returns the first non-zero result
     * of Stroke.findNearest, or 0 when no stroke matches; non-stroke children are skipped and
     * coords is passed through unchanged.
     */
    @Override
    public int findNearestPoint(float x, float y, float distance, int cmd, float[] coords) {
        InkPage content = page;
        PageNode group;

        int index = content.layers.size();
        while ( --index >= 0 ) {

            group = content.layers.get(index);
            List<? extends InkElement> list = group.getChildren();

            int counter = list.size();
            while ( --counter >= 0 ) {

                InkElement item = list.get(counter);
                if ( item.isStroke() ) {
                    Stroke stroke = (Stroke) item;
                    int cmd2 = stroke.findNearest(x, y, distance, cmd, coords);
                    if ( cmd2 != 0 ) return cmd2;
                }
            }
        }
        return 0;
    }

    /**
     * @return the time at which the page was last left blank
     */
    @Override
    public long getTimestamp() {
        return page.blankDate;
    }

    /**
     * @return the PURectF in Page coordinates that contains all contents of the page
     */
    @Override
    public PURectF getBounds() {
        // With no layers the result is a freshly constructed PURectF.
        PURectF bounds = new PURectF();
        for (PageNode node : page.layers) bounds.union(node.getBounds());
        return bounds;
    }

    @Override
    public List<PageNode> getElements() { return page.layers; }

    /**
     * @return the name that identifies the page
     */
    @Override
    public String getName() { return page.name; }

    /**
     * @return an int indicating the page data model revision
     */
    @Override
    public int getRevision() {
        return state;
    }

    /**
     * @return a PageSignature2 that describes the page
     */
    @Override
    public PageSignature2 getStyle() {
        return new PageSignature2(page.name, page.size.x, page.size.y);
    }

    /**
     * @return the size of the page, in Page coordinates
     */
    @Override
    public PUSizeF getSize() {
        return page.size;
    }

    @Override
    public File getFile() { return page.file; }

    /**
     * Hit-tests layer by layer and returns as soon as one layer yields strokes, so strokes from
     * later layers are not included; null, not an empty list, means nothing was hit.
     */
    @Override
    public List<Stroke> findStrokes(PURectF rect, boolean ind) {
        InkPage content = page;
        ArrayList<Stroke> arrayList = new ArrayList<>();
        for (PageNode item : content.layers) {
            ((ElementGroup) item).hitTest(rect, arrayList);
            if (arrayList.size() > 0) return arrayList;
        }
        return null;
    }

    /**
     * Erases the path from SegmentedPath.fromCircle(x, y, circle) from every layer and returns the
     * union of erased areas grown by distance on each side: an erased span from 10 to 20 with
     * distance 2 becomes 8 to 22.
     */
    @Override
    public PURectF toBounds(float x, float y, float circle, float distance) {
        InkPage content = page;
        ElementGroup element;
        PURectF result = new PURectF();
        HashSet<String> used = new HashSet<>();
        ArrayList<ElementGroup> delete = new ArrayList<>();
        for (PageNode child : content.layers) {
            element = (ElementGroup) child;
            PURectF working = element.eraseWithPath(SegmentedPath.fromCircle(x, y, circle), null);
            if (element.isEmpty()) delete.add(element);
            result.union(working);
        }
        // Empty layers are detached after the loop, not during it, because detachLayer removes
        // from the list being iterated.
        for (PageNode item : delete) content.detachLayer(item);
        if (result.isEmpty() == false) {
            result.inset(-distance, -distance);
            content.setDirty(true);
        }
        if (content.isEmpty()) content.updateTimestamp();
        return result;
    }

    @Override
    public PURectF toBoundsWithWidth(float x1, float y1, float x2, float y2, float width, float distance, float thickness) {
        InkPage content = page;
        ElementGroup element;
        PURectF result = new PURectF();
        HashSet<String> used = new HashSet<>();
        ArrayList<ElementGroup> delete = new ArrayList<>();
        for (PageNode child : content.layers) {
            element = (ElementGroup) child;
            SegmentedPath path = SegmentedPath.fromSegment(x1, y1, x2, y2, width, distance);
            // A null path from fromSegment leaves that layer untouched; here the result is grown
            // by thickness rather than distance.
            if (path != null) {
                PURectF working = element.eraseWithPath(path, null);
                result.union(working);
                if (element.isEmpty()) delete.add(element);
            }
        }
        for (PageNode item : delete) content.detachLayer(item);
        if (result.isEmpty() == false) {
            result.inset(-thickness, -thickness);
            content.setDirty(true);
        }
        if (content.isEmpty()) content.updateTimestamp();
        return result;
    }

    /**
     * Reports the page dirty flag.
     */
    @Override
    public boolean isReady() {
        return page.isModified();
    }

    /**
     * True when the page has no layers or, in pen kit mode, no entries in penKitLayerIds.
     */
    @Override
    public boolean isSaved() {
        return page.isEmpty();
    }

    /**
     * True while a page transaction is open.
     */
    @Override
    public boolean isLoaded() {
        return page.isInTransaction();
    }

    @Override
    public boolean isModified() {
        return page.penKit;
    }

    /**
     * @param list
     * @return a new LayerCollection who's Layers collectively contain the Strokes in the given List<Stroke>
     */
    @Override
    public LayerCollection groupStrokes(List<Stroke> list) {
        InkPage content = page;
        LayerCollection collection = null;
        if (list.isEmpty() == false) {
            collection = new LayerCollection();
            ArrayList<ElementGroup> delete = new ArrayList<>();
            ArrayList<Stroke> vector = new ArrayList<>(list);
            for (PageNode child : content.layers) {
                ElementGroup element = ((ElementGroup) child).splitOff(vector);
                if (element != null) collection.addLayer(element);
                if (child.isEmpty()) delete.add((ElementGroup) child);
            }
            for (PageNode item : delete) content.detachLayer(item);
            // Dirty is set only when something was split off.
            if (collection.isEmpty() == false) content.setDirty(true);
            if (content.isEmpty()) content.updateTimestamp();
        }
        return collection;
    }

    /**
     * @param collection ids of the layers to take out of the page
     * @return a new LayerCollection holding the layers that were taken out
     */
    @Override
    public LayerCollection groupByIds(Collection<String> collection) {
        InkPage content = page;
        LayerCollection group = new LayerCollection();
        ArrayList<PageNode> ids = new ArrayList<>();
        for (PageNode layer : content.layers) {
            // Matching layers move whole: addLayer clears their parent, and detachLayer below
            // takes them off the page with a backlog entry.
            if (collection.contains(layer.uuid)) {
                group.addLayer(layer);
                ids.add(layer);
            }
        }
        for (PageNode result : ids) content.detachLayer(result);
        if (group.isEmpty() == false) content.setDirty(true);
        if (content.isEmpty()) content.updateTimestamp();
        return group;
    }

    /**
     * Erases along the path and collects the erased parts of the touched layers.
     */
    @Override
    public LayerCollection eraseAlong(SegmentedPath xy0) {
        InkPage content = page;
        List<PageNode> pLayers = content.layers;
        PageNode obj[] = new PageNode[1];
        LayerCollection group1 = null;
        if (xy0 != null && pLayers != null) {
            group1 = new LayerCollection();

            HashSet<String> used = new HashSet<>();
            ArrayList<PageNode> delete = new ArrayList<>();
            Iterator<PageNode> iterator = pLayers.iterator();
            while (iterator.hasNext()) {
                PageNode object = iterator.next();

                obj[0] = null;
                PURectF working = ((ElementGroup) object).eraseWithPath(xy0, obj);
                if (object.isEmpty()) delete.add(object);
                if (working.isUnset() == false) group1.addLayer(obj[0]);
            }
            for (PageNode item : delete) content.detachLayer(item);
            if (group1.isEmpty() == false) content.setDirty(true);
            if (content.isEmpty()) content.updateTimestamp();
        }
        return group1;
    }

    @Override
    public List<PageNode> transformGroup(LayerCollection layers, Matrix matrix, float[] oid, float simplifyLevel) {
        return page.copyLayers(layers, matrix, oid, simplifyLevel);
    }

    /**
     * Only the first layer that contains old is tried; the search stops there even when
     * replaceChild fails, and dirty is set only on success.
     */
    @Override
    public boolean replaceElement(InkElement old, InkElement repl) {
        InkPage content = page;
        boolean result = false;
        for (PageNode element : content.layers) {
            if (element.containsChild(old)) {
                if (element.replaceChild(old, repl)) {
                    result = true;
                    content.setDirty(true);
                }
                break;
            }
        }
        return result;
    }

    /**
     * Loads the page from XML; the revision starts at 0.
     */
    public PageModel(XMLReader reader, InputStream stream, File file) throws SAXException {
        state = 0;
        page = new InkPage(reader, stream, file);
    }
}
