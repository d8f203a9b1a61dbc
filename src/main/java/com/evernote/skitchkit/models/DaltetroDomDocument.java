package com.evernote.skitchkit.models;

import android.graphics.PointF;

/**
 * One page of drawing: a frame and three layers. Bitmaps go to the background layer, texts and
 * stamps to the text layer, everything else to the annotation layer.
 */
public interface DaltetroDomDocument extends DaltetroDomNode {

    void add(DaltetroDomNode node);

    void remove(DaltetroDomNode node);

    boolean containsNode(DaltetroDomNode node);

    /** True when the annotation or the text layer holds a node. */
    boolean containsAnnotations();

    DaltetroDomLayer getAnnotationLayer();

    DaltetroDomLayer getBackgroundLayer();

    DaltetroDomLayer getTextLayer();

    /** Null until the content has been scaled for the screen once. */
    Float getContentScaleFactor();

    void setContentScaleFactor(Float contentScaleFactor);

    Float getDeviceScale();

    void setDeviceScale(Float deviceScale);

    DaltetroDomRect getFrame();

    void setFrame(DaltetroDomRect frame);

    /** Width and height of the widest and of the tallest background bitmap. */
    PointF getLargestHeightWidthBackground();

    /** The 1-based PDF page this drawing belongs to, or null for a single image. */
    Integer getPageNumber();

    void setPageNumber(Integer pageNumber);

    boolean hasEmptyBackground();

    /** Records a program that saved the document, oldest first. */
    void addToUserAgentHistory(String userAgent);

    java.util.List<String> getUserAgentHistory();
}
