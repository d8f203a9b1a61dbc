package com.evernote.eninkcontrol.model;

import java.util.Collection;

/**
 * One recorded change to the layers of a page, as InkPage.applyChanges replays it: type 1 inserts
 * node at index, 2 removes the layer at index, 3 replaces the layer at index with node, 4 sets the
 * children of the layer at index.
 */
public class ContentItem {
    public final int type;
    public final PageNode node;
    public final int index;
    public final Collection<Object> children;
    /** Carried with the change; applyChanges does not read it. */
    public final boolean flag;

    public ContentItem(int type, PageNode node, int index, Collection<Object> children, boolean flag) {
        this.type = type;
        this.node = node;
        this.index = index;
        this.children = children;
        this.flag = flag;
    }

    /** The change that removes the layer at index. */
    public static ContentItem forIndex(int index) {
        return new ContentItem(2, null, index, null, false);
    }
}
