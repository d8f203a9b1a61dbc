package com.evernote.skitchkit.models.traversal;

import com.evernote.skitchkit.models.DaltetroDomNode;

import java.util.List;

/**
 * Walks a document: containers (multipage documents, pages, layers: nodes with a child list) are
 * descended into through traverseNodes, every other node is handed to the visitor through
 * acceptVisitor, in child order.
 */
public abstract class DaltetroDomTraverser implements DaltetroDomVisitor {

    protected void traverseNodes(DaltetroDomNode node) {
        if (node == null) {
            return;
        }
        List<DaltetroDomNode> children = node.getChildren();
        if (children == null) {
            node.acceptVisitor(this);
            return;
        }
        for (DaltetroDomNode child : children) {
            if (child.getChildren() != null) {
                traverseNodes(child);
            } else {
                child.acceptVisitor(this);
            }
        }
    }
}
