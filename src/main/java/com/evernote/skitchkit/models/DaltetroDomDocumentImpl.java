/*
 * Holds one page as a node whose children are three layers, created by the constructor in the
 * order background, annotations, text. Every layer getter scans the children for a
 * DaltetroDomLayer with the matching id, so it returns null if the child list has been replaced by
 * one without that layer. add picks one layer by the node's runtime type, while remove and
 * containsNode search every layer. A node placed by hand in a different layer is therefore still
 * found and removed. Scale factors, page number and user-agent history are plain fields that
 * nothing in this class reads.
 */
package com.evernote.skitchkit.models;

import android.graphics.PointF;

import java.util.concurrent.CopyOnWriteArrayList;

public class DaltetroDomDocumentImpl extends DaltetroDomNodeImpl implements DaltetroDomDocument {
    private DaltetroDomRect frame;
    private Float contentScaleFactor;
    private Float deviceScale;
    private Integer pageNumber;
    private java.util.List<String> userAgentHistory;

    public DaltetroDomDocumentImpl() {
        type = "Document";
        // Iteration over a copy-on-write list works on a snapshot, so the loops below are not
        // disturbed by adds or removes made during them; each write copies the array.
        children = new CopyOnWriteArrayList<>();
        children.add(new DaltetroDomLayer(DaltetroDomLayer.BACKGROUND));
        children.add(new DaltetroDomLayer(DaltetroDomLayer.ANNOTATIONS));
        children.add(new DaltetroDomLayer(DaltetroDomLayer.TEXT));
    }

    /**
     * The frame starts at the origin: (800, 600) gives a rect at (0, 0) with width 800 and height
     * 600.
     */
    public DaltetroDomDocumentImpl(int width, int height) {
        this();
        frame = new DaltetroDomRect(0, 0, width, height);
    }

    /**
     * Returns the first layer whose id equals layerId; layerId must not be null, since equals is
     * called on it.
     */
    private DaltetroDomLayer getLayer(String layerId) {
        if (children == null) {
            return null;
        }
        for (DaltetroDomNode child : children) {
            if (child instanceof DaltetroDomLayer && layerId.equals(((DaltetroDomLayer) child).getLayerId())) {
                return (DaltetroDomLayer) child;
            }
        }
        return null;
    }

    /**
     * Anything that is not a bitmap, text or stamp, vectors included, goes to the annotation
     * layer.
     */
    private DaltetroDomLayer getLayerFor(DaltetroDomNode node) {
        if (node instanceof DaltetroDomBitmap) {
            return getBackgroundLayer();
        }
        if (node instanceof DaltetroDomText || node instanceof DaltetroDomStamp) {
            return getTextLayer();
        }
        return getAnnotationLayer();
    }

    @Override
    public void add(DaltetroDomNode node) {
        DaltetroDomLayer layer = getLayerFor(node);
        // With no matching layer, the node is dropped without any error.
        if (layer != null) {
            layer.getChildren().add(node);
        }
    }

    @Override
    public void remove(DaltetroDomNode node) {
        if (children == null) {
            return;
        }
        // Removes the node from every layer that has a child list, using the list's equals test,
        // so it also goes if it sits in a layer other than the one add would choose.
        for (DaltetroDomNode layer : children) {
            if (layer.getChildren() != null) {
                layer.getChildren().remove(node);
            }
        }
    }

    @Override
    public boolean containsNode(DaltetroDomNode node) {
        // A null node is reported as absent instead of being searched for.
        if (children == null || node == null) {
            return false;
        }
        for (DaltetroDomNode layer : children) {
            if (layer.getChildren() != null && layer.getChildren().contains(node)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean containsAnnotations() {
        // The background layer is ignored, so a page holding only bitmaps reports no annotations.
        return (getAnnotationLayer() != null && getAnnotationLayer().hasChildren())
                || (getTextLayer() != null && getTextLayer().hasChildren());
    }

    @Override
    public DaltetroDomLayer getAnnotationLayer() {
        return getLayer(DaltetroDomLayer.ANNOTATIONS);
    }

    @Override
    public DaltetroDomLayer getBackgroundLayer() {
        return getLayer(DaltetroDomLayer.BACKGROUND);
    }

    @Override
    public DaltetroDomLayer getTextLayer() {
        return getLayer(DaltetroDomLayer.TEXT);
    }

    @Override
    public Float getContentScaleFactor() {
        return contentScaleFactor;
    }

    @Override
    public void setContentScaleFactor(Float contentScaleFactor) {
        this.contentScaleFactor = contentScaleFactor;
    }

    @Override
    public Float getDeviceScale() {
        return deviceScale;
    }

    @Override
    public void setDeviceScale(Float deviceScale) {
        this.deviceScale = deviceScale;
    }

    @Override
    public DaltetroDomRect getFrame() {
        return frame;
    }

    @Override
    public void setFrame(DaltetroDomRect frame) {
        this.frame = frame;
    }

    @Override
    public PointF getLargestHeightWidthBackground() {
        // Width and height are maximised separately, so the result can pair one bitmap's width
        // with another's height: frames of 100x300 and 200x50 give (200, 300). With no framed
        // bitmap it stays (0, 0).
        PointF largest = new PointF();
        DaltetroDomLayer background = getBackgroundLayer();
        if (background == null) {
            return largest;
        }
        for (DaltetroDomNode node : background.getChildren()) {
            if (node instanceof DaltetroDomBitmap && ((DaltetroDomBitmap) node).getFrame() != null) {
                DaltetroDomRect bitmapFrame = ((DaltetroDomBitmap) node).getFrame();
                largest.x = Math.max(largest.x, bitmapFrame.getWidth());
                largest.y = Math.max(largest.y, bitmapFrame.getHeight());
            }
        }
        return largest;
    }

    @Override
    public Integer getPageNumber() {
        return pageNumber;
    }

    @Override
    public void setPageNumber(Integer pageNumber) {
        this.pageNumber = pageNumber;
    }

    @Override
    public boolean hasEmptyBackground() {
        // A missing background layer counts as empty.
        return getBackgroundLayer() == null || !getBackgroundLayer().hasChildren();
    }

    @Override
    public void addToUserAgentHistory(String userAgent) {
        // The list is created on the first append, so getUserAgentHistory returns null until then.
        if (userAgentHistory == null) {
            userAgentHistory = new java.util.ArrayList<>();
        }
        userAgentHistory.add(userAgent);
    }

    @Override
    public java.util.List<String> getUserAgentHistory() {
        return userAgentHistory;
    }

    @Override
    public boolean isSelectable() {
        return false;
    }
}
