/*
 * A page layer holding an ordered list of ink elements, with operations to add, replace, split
 * off, erase, hit-test, scale, and read and write XML. Every edit that changes the list first
 * calls notifyParent, which hands this group to the owning InkPage's eraseLayer, then changes the
 * list and sets dirty. splitOff and eraseWithPath build their result groups through the copy
 * constructor with transfer type 3. PageDataHandler appends one InkStroke per parsed trace
 * element.
 */
package com.evernote.eninkcontrol.model;

import android.graphics.Matrix;
import android.graphics.RectF;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ink.xml.NestedInkHandler;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xmlpull.v1.XmlSerializer;

public class ElementGroup extends PageNode {

    /**
     * List order is drawing order: hitTest scans from the end to reach the topmost element first,
     * and replaceChild keeps a replaced element at its old index.
     */
    private List<InkElement> children = new ArrayList<InkElement>(); 

    public ElementGroup() {
    }

    @Override
    void addChild(InkElement pathNode) {
        // Runs before the list changes, so the parent page is handed this group while it still
        // holds its old children.
        notifyParent();

        new ArrayList<InkElement>(children);
        children.add(pathNode);
        dirty = true;

        if (parent != null) {
            ((InkPage)parent).layers.indexOf(this);
        }
    }

    @Override
    void setChildren(Collection<Object> c) {
        notifyParent();
        new ArrayList<InkElement>(children);
        children.clear();
        // Raw cast: elements that are not InkElement are not rejected here and fail only when
        // later read.
        children.addAll((Collection)c);
        dirty = true;

        if (parent != null) {
            ((InkPage)parent).layers.indexOf(this);
        }
    }

    @Override
    public boolean containsChild(InkElement pathNode) {
        return children.contains(pathNode);
    }

    @Override
    public void serialize(XmlSerializer serializer) throws IOException {
        // Only InkStroke children are written; any other element kind is skipped.
        for (InkElement pathNode : children) {
            if (pathNode instanceof InkStroke)
                ((InkStroke)pathNode).serialize(serializer);
        }
    }

    @Override
    PURectF getBounds() {
        PURectF rect = new PURectF();
        for (Object pathNode : children) {
            rect.union(((InkElement)pathNode).getBounds());
        }
        return rect;
    }

    @Override
    public List<? extends InkElement> getChildren() {
        // Returns the live list, so callers that change it bypass notifyParent and the dirty flag.
        return children;
    }

    @Override
    boolean isEmpty() {
        return children.isEmpty();
    }

    @Override
    public boolean replaceChild(InkElement oldPathNode, InkElement newPathNode) {
        // A missing oldPathNode returns false before notifyParent, so a failed replace leaves the
        // group and its dirty flag untouched.
        int index = children.indexOf(oldPathNode);
        if (index < 0)
            return false;
        notifyParent();
        new ArrayList<InkElement>(children);
        children.remove(index);
        children.add(index, newPathNode);
        dirty = true;

        if (parent != null) {
            ((InkPage)parent).layers.indexOf(this);
        }
        return true;
    }

    @Override
    public void scale(float scaleFactor) {
        // Only stroke children are scaled; other elements keep their size.
        for (Object child : children) {
            if (((InkElement)child).isStroke())
                ((InkElement)child).scale(scaleFactor);
        }
    }

    @Override
    public void setVisible(boolean isVisible) {
        for (Object pathNode : children) {
            ((InkElement)pathNode).setSelected(isVisible);
        }
    }

    void addTransformedChildren(ElementGroup other, Matrix m, float[] points) {
        // Each transformed child goes through addChild, so the parent is notified and dirty is set
        // once per child, not once for the batch.
        for (InkElement child : other.children) {
            addChild(child.transform(m, points));
        }
    }

    /**
     * Moves the children found in elements into a new group and keeps the rest here in their old
     * order; matches are also removed from elements. For children [a, b, c] and elements [b, x],
     * this group keeps [a, c], a new group holding [b] is returned, and elements becomes [x]. With
     * no match it returns null and changes nothing.
     */
    ElementGroup splitOff(List<? extends Stroke> elements) {
        ArrayList<InkElement> kept = new ArrayList<InkElement>();
        ArrayList<InkElement> moved = new ArrayList<InkElement>();
        boolean bset = false;

        for (InkElement child : children) {
            if (elements.contains(child)) {
                moved.add(child);
                bset = true;
                elements.remove(child);
            } else {
                kept.add(child);
            }
        }
        if (bset) {
            // Type 3 yields an empty group with a new uuid and this group's resourceId; moved
            // children go straight into its list, so the unparented group runs no notifyParent.
            ElementGroup g = new ElementGroup(this, 3);
            g.children.addAll(moved);
            notifyParent();
            new ArrayList<InkElement>(children);
            children.clear();
            children.addAll(kept);
            dirty = true;

            if (parent != null) {
                ((InkPage)parent).layers.indexOf(this);
            }
            return g;
        }
        return null;
    }

    /**
     * <p>
     * Performs a hit-test on the children of this ElementGroup against the given PURectF. The children are
     * checked in reverse, so that the topmost one in z-order is found first. The first stroke that intersects
     * the rect is added to the given list and the search stops.
     * </p>
     */
    public boolean hitTest(PURectF rect, ArrayList strokes) {
        for (int pass = 0; pass < 2; pass++) {
            for (int i = children.size() - 1; i >= 0; i--) {
                InkElement child = children.get(i);
                if (child.isStroke() && child.intersects(rect)) {
                    strokes.add((Stroke)child);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Splits strokes crossed by eraserPath into kept and erased parts and returns the union of the
     * erased parts' bounds, or a fresh PURectF when nothing changed. A non-null removed gets
     * removed[0] set to a new group of the erased parts, or to null when there are none.
     */
    PURectF eraseWithPath(SegmentedPath eraserPath, PageNode[] removed) {
        List<InkStroke> kept = new ArrayList<InkStroke>();
        List<InkStroke> erased = new ArrayList<InkStroke>();
        StrokeEraser eraser = new StrokeEraser(eraserPath);
        PURectF rect = eraserPath.bounds;
        boolean changed = false;

        // Only stroke children are collected into kept, and kept replaces the whole child list
        // once anything is erased.
        for (InkElement child : children) {
            if (child.isStroke()) {
                InkStroke current = (InkStroke)child;
                // findFirstOutOfBounds and splitStroke run only for strokes whose bounds meet the
                // eraser's bounds; a negative index or a null from splitStroke keeps the stroke
                // whole.
                if (RectF.intersects(current.getBounds(), rect)) {
                    int i = eraser.findFirstOutOfBounds(current);
                    if (i >= 0) {
                        List<InkStroke> erasedParts = new ArrayList<InkStroke>();
                        List<InkStroke> keptParts = eraser.splitStroke(current, i, erasedParts);
                        if (keptParts != null) {
                            kept.addAll(keptParts);
                            erased.addAll(erasedParts);
                            changed = true;
                            continue;
                        }
                        kept.add(current);
                        continue;
                    }
                }
                kept.add(current);
            }
        }

        // changed can be true while erasedParts was empty, so the child list may be replaced while
        // removed[0] ends null and the returned bounds stay a fresh PURectF.
        if (changed) {
            PURectF bounds = new PURectF();
            for (InkStroke stroke : erased) {
                bounds.union(stroke.getBounds());
            }
            if (removed != null) {
                if (erased.size() > 0) {
                    ElementGroup g = new ElementGroup(this, 3);
                    g.children.addAll(erased);
                    removed[0] = g;
                } else {
                    removed[0] = null;
                }
            }
            notifyParent();
            new ArrayList<InkElement>(children);
            children.clear();
            children.addAll(kept);
            dirty = true;

            if (parent != null) {
                ((InkPage)parent).layers.indexOf(this);
            }
            return bounds;
        }
        if (removed != null) {
            removed[0] = null;
        }
        return new PURectF();
    }

    /**
     * transferType 1 wraps each child through InkElement.toSelectable, and 2 shares the same child
     * objects with the original. Values other than 0, 1 and 2, such as the 3 used by splitOff and
     * eraseWithPath, leave the list empty for the caller to fill.
     */
    public ElementGroup(ElementGroup original, int transferType) {
        super(original);
        InkElement pathNode;

        switch (transferType) {
            case 0:
                throw null;
            case 1:
                for (InkElement child : original.children) {
                    pathNode = InkElement.toSelectable(child);
                    children.add(pathNode);
                }
                break;
            case 2:
                for (InkElement child : original.children) {
                    children.add(child);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Inner rather than static, so each parsed trace is appended to the enclosing group's children
     * in document order.
     */
    public class PageDataHandler extends NestedInkHandler {

        public PageDataHandler(XMLReader parser, ContentHandler parent, String element) {
            super(parser, parent, element);
        }

        @Override
        public void startElement(String uri, String name, String qName, Attributes attrs) throws SAXException {
            if ("items".equals(name)) {
                // wrapper element, nothing to create
            } else if ("trace".equals(name)) {
                InkStroke stroke = new InkStroke(reader, this, name, qName, attrs);
                children.add(stroke);
            } else {
                // Any element other than items or trace aborts the parse with a SAXException
                // naming it.
                throw new SAXException("startElement() called in PageDataHandler for name: " + name);
            }
        }
    }

    public ElementGroup(XMLReader parser, ContentHandler parent, String uri, String qName, Attributes attrs) 
            throws SAXException {
        // Starts the group empty and unmodified before the handler is created.
        dirty = false;
        children.clear();
        new PageDataHandler(parser, parent, uri);
    }
}
