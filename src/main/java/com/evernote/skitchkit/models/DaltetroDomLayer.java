package com.evernote.skitchkit.models;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One layer of a page: the background (bitmaps), the annotations (vectors) or the text layer
 * (texts and stamps).
 */
public class DaltetroDomLayer extends DaltetroDomNodeImpl {
    public static final String BACKGROUND = "background";
    public static final String ANNOTATIONS = "annotations";
    public static final String TEXT = "text";

    private String layerId;

    public DaltetroDomLayer() {
        type = "Layer";
        children = new CopyOnWriteArrayList<>();
    }

    public DaltetroDomLayer(String layerId) {
        this();
        this.layerId = layerId;
    }

    public String getLayerId() {
        return layerId;
    }

    public void setLayerId(String layerId) {
        this.layerId = layerId;
    }

    public boolean isTextLayer() {
        return TEXT.equals(layerId);
    }

    @Override
    public boolean isSelectable() {
        return false;
    }
}
