/*
 * Base implementation for the node classes: each node gets a random UUID string as its guid on
 * construction, and type, extension map, child list and transform are fields that subclasses set
 * directly. Children stay null unless a container subclass creates the list, and hasChildren and
 * the document's layer code check for that null.
 */
package com.evernote.skitchkit.models;

import com.evernote.skitchkit.models.traversal.DaltetroDomVisitor;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import drawing.CanvasColor;

public class DaltetroDomNodeImpl implements DaltetroDomNode {
    protected String type;
    protected String guid;
    protected Map<Object, Object> extension;
    protected CopyOnWriteArrayList<DaltetroDomNode> children;
    protected DaltetroAffineTransform transform;

    public DaltetroDomNodeImpl() {
        // Each new node gets a fresh random guid, which stays until setGuid replaces it.
        guid = UUID.randomUUID().toString();
    }

    @Override
    public void acceptVisitor(DaltetroDomVisitor visitor) {
        // The execute overload is chosen from the static type here; the text, stamp and vector
        // classes override this method so their own type is passed instead.
        visitor.execute(this);
    }

    @Override
    public CopyOnWriteArrayList<DaltetroDomNode> getChildren() {
        return children;
    }

    @Override
    public void setChildren(CopyOnWriteArrayList<DaltetroDomNode> children) {
        this.children = children;
    }

    @Override
    public boolean hasChildren() {
        // A null list and an empty list both count as no children.
        return children != null && !children.isEmpty();
    }

    @Override
    public CanvasColor getColor() {
        // Plain nodes have no color; the vector and text classes override this.
        return null;
    }

    @Override
    public Map<Object, Object> getExtension() {
        return extension;
    }

    @Override
    public void setExtension(Map<Object, Object> extension) {
        this.extension = extension;
    }

    @Override
    public String getGuid() {
        return guid;
    }

    @Override
    public void setGuid(String guid) {
        this.guid = guid;
    }

    @Override
    public void setGuid(UUID guid) {
        // A null UUID clears the guid instead of throwing.
        this.guid = guid == null ? null : guid.toString();
    }

    @Override
    public DaltetroAffineTransform getTransform() {
        return transform;
    }

    @Override
    public void setTransform(DaltetroAffineTransform transform) {
        this.transform = transform;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public boolean isSelectable() {
        // Nodes are selectable unless overridden; documents, multipage documents and layers return
        // false.
        return true;
    }
}
