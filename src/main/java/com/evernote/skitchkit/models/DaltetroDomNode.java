package com.evernote.skitchkit.models;

import com.evernote.skitchkit.models.traversal.Traversable;

import java.io.Serializable;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import drawing.CanvasColor;

/**
 * A node of the drawing model. Containers (documents, layers) hold a child list; other nodes
 * return null from getChildren.
 */
public interface DaltetroDomNode extends Traversable, Serializable {

    CopyOnWriteArrayList<DaltetroDomNode> getChildren();

    void setChildren(CopyOnWriteArrayList<DaltetroDomNode> children);

    boolean hasChildren();

    /** The palette color the node is drawn in, or null when it has none. */
    CanvasColor getColor();

    Map<Object, Object> getExtension();

    void setExtension(Map<Object, Object> extension);

    String getGuid();

    void setGuid(String guid);

    void setGuid(UUID guid);

    DaltetroAffineTransform getTransform();

    void setTransform(DaltetroAffineTransform transform);

    /** The serialized kind: "Document", "Layer", "Vector", "Text", "Stamp", "Bitmap". */
    String getType();

    boolean isSelectable();
}
