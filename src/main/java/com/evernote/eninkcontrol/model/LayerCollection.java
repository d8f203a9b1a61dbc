/*
 * Groups layer nodes taken from or destined for a page. The public layer list is filled through
 * addLayer, and helpers report emptiness, collect uuids, set visibility on every layer and print a
 * summary.
 */
package com.evernote.eninkcontrol.model;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Layers taken out of a page, detached from their parent.
 */

public class LayerCollection {

    public List<PageNode> layers = new ArrayList<>();

    public void addLayer(PageNode node) {
        // The parent is cleared as each layer is added.
        node.parent = null;
        layers.add(node);
    }

    public boolean isEmpty() {
        return layers.size() == 0;
    }

    /**
     * Layers with a null uuid are skipped, and duplicate uuids collapse into one entry in the set.
     */
    public Set<String> getIds() {
        Set<String> set = new HashSet<>();
        for (PageNode node : layers)
            if (node.uuid != null)
                set.add(node.uuid);

        return set;
    }

    /**
     * Passes the flag to setVisible on every layer.
     */
    public void setLayersFlag(boolean flag) {
        for (PageNode layer : layers) {
            layer.setVisible(flag);
        }
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(String.format(Locale.US, "<%s: ; %d layers", LayerCollection.class.getName(), layers.size()));
        if (layers.size() > 0) {
            Iterator<PageNode> iterator = layers.iterator();
            while (iterator.hasNext()) buffer.append(String.format("\n\t%s", iterator.next().toString()));
            buffer.append("\n");
        }
        buffer.append(">");

        return buffer.toString();
    }
}
