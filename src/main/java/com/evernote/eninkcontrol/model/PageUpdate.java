package com.evernote.eninkcontrol.model;

import android.graphics.Matrix;

import java.util.List;

/**
 * An undo or redo step of one page: the inverse changes of an edit, the page timestamp to restore,
 * and, for moves of a selection, the transform that was applied.
 */
public class PageUpdate implements UndoItem {
    public List<ContentItem> elements;
    public long lastModified;
    public String label;
    public boolean flag;
    public Matrix transform;
}
