/*
 * Abstract base for the layers of an InkPage, holding identity, dirty state and a parent link,
 * with no-op defaults for setChildren, setVisible and serialize. Identity is a random UUID set in
 * both constructors, and equals and hashCode use only that uuid, so a copy never equals its
 * original. copy handles only ElementGroup; null or any other subtype yields null.
 */
package com.evernote.eninkcontrol.model;

import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.xmlpull.v1.XmlSerializer;

public abstract class PageNode {

    protected String uuid;
    public String resourceId;
    protected boolean dirty;
    /** Set while a transaction holds a backup of this layer; InkPage clears it. */
    boolean mark;
    /**
     * Typed as the empty ParentContainer interface, but notifyParent casts it to InkPage, so any
     * non-null parent must be an InkPage.
     */
    protected ParentContainer parent;

    protected PageNode() {
        uuid = UUID.randomUUID().toString();
        resourceId = null;
        dirty = false;
    }

    public static PageNode copy(PageNode original, int transferType) {
        if (original == null) {
            return null;
        } else if (original instanceof ElementGroup) {
            return new ElementGroup((ElementGroup)original, transferType);
        } else {
            return null;
        }
    }

    @Override
    public boolean equals(Object rhs) {
        return rhs != null && rhs instanceof PageNode && uuid.equals(((PageNode)rhs).uuid);
    }

    @Override
    public int hashCode() {
        return uuid.hashCode();
    }

    public abstract boolean containsChild(InkElement pathNode);
    abstract void addChild(InkElement pathNode);
    void setChildren(Collection<Object> children) {
        // nothing by default
    }
    public abstract void scale(float scaleFactor);
    abstract PURectF getBounds();
    public abstract List<? extends InkElement> getChildren();
    abstract boolean isEmpty();
    public abstract boolean replaceChild(InkElement oldPathNode, InkElement newPathNode);
    public void setVisible(boolean isVisible) {
        // intentionally blank
    }

    public void serialize(XmlSerializer serializer) throws IOException {
        // do nothing by default
    }

    /**
     * With no parent this does nothing; otherwise the page's eraseLayer receives this node.
     */
    void notifyParent() {
        if (parent != null) {
            PageNode node = this;
            ((InkPage)parent).eraseLayer(node);
        }
    }

    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();
        // For an ElementGroup with no resourceId the result reads
        // "<com.evernote.eninkcontrol.model.ElementGroup: ;; uuid = " followed by the uuid and
        // ">".
        buf.append(String.format("<%s: ;", getClass().getName()));
        if (uuid != null) {
            buf.append(String.format("; uuid = %s", uuid));
        }
        if (resourceId != null) {
            buf.append(String.format("; resourceId = %s", resourceId));
        }
        buf.append(">");
        return buf.toString();
    }

    /**
     * Gives the copy a new uuid, carries resourceId over and starts it clean whatever the
     * original's dirty flag.
     */
    protected PageNode(PageNode original) {
        uuid = UUID.randomUUID().toString();
        resourceId = original.resourceId;
        dirty = false;
    }

    interface ParentContainer {}
}
