/*
 * Abstract model of an ink document that other code works through without knowing the concrete
 * class. The only state kept here is an integer revision; adding, replacing, transforming,
 * finding, grouping and erasing ink, the load and save flags, and the backing file are all left to
 * subclasses. The setters for name, file, timestamp, dirty and saved state let callers drive the
 * document's lifecycle from outside.
 */
package com.evernote.eninkcontrol.model;

import android.graphics.Matrix;

import app.signature.PageSignature2;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.Set;

public abstract class Document2 {

    /**
     * Starts at 0; nothing in this class changes it except setRevision, which stores any value,
     * negative included, without a check.
     */
    private int revision = 0;

    public void setRevision(int value) {
        revision = value;
    }

    public int getRevision() {
        return revision;
    }

    public abstract void addElements(List<ContentItem> items);
    public abstract boolean replaceElement(InkElement originalItem, InkElement newItem);
    public abstract List<PageNode> transformGroup(LayerCollection items, Matrix m, 
            float[] scratchPoints, float minLineWidth);
    public abstract List<Stroke> findStrokes(PURectF rect, boolean stopEarly);
    public abstract int findNearestPoint(float x, float y, float deltaMax, int maxToFind, float[] resultPair);
    public abstract List<ContentItem> findByIds(Set<String> ids);
    
    public abstract List<PageNode> getElements();
    public abstract PURectF getBounds();
    public abstract PUSizeF getSize();
    public abstract String getName();
    public abstract long getTimestamp();
    public abstract PageSignature2 getStyle();

    public abstract boolean isReady();
    public abstract boolean isModified();
    public abstract boolean isLoaded();
    public abstract boolean isSaved();

    public abstract LayerCollection groupStrokes(List<Stroke> strokes);
    public abstract LayerCollection groupByIds(Collection<String> itemIds);
    public abstract PURectF toBounds(float x0, float y0, float x1, float y1);
    public abstract PURectF toBoundsWithWidth(float x0, float y0, float x1, float y1, float scaler, float offset, float lineWidth);
    public abstract LayerCollection eraseAlong(SegmentedPath path);

    public abstract void save();

    public abstract File getFile();
    public abstract void setLastModified(long timestamp);
    public abstract void setDirty(boolean dirty);
    public abstract void setName(String name);
    public abstract void setSaved(boolean saved);
    public abstract void setFile(File file);

    public abstract void reset();
    public abstract void close();
    public abstract void addStroke(Stroke pathNode, IntPoint offset);
}
