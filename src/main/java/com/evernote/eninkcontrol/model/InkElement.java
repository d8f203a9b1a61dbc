/*
 * Base type for elements on a page: subclasses supply scaling, hit testing against a rectangle,
 * selection, bounds and matrix transforms, and toSelectable wraps a stroke element in a new
 * InkStroke and gives null for anything else.
 */
package com.evernote.eninkcontrol.model;

import android.graphics.Matrix;

// Node of hierarchy of elements in one page
public abstract class InkElement {
    protected InkElement(int i) {
    }

    public abstract void scale(float ratio);

    public abstract boolean intersects(PURectF rectf);

    public abstract void setSelected(boolean selected);

    public abstract PURectF getBounds();

    public static InkElement toSelectable(InkElement element) {
        return element.isStroke() ? new InkStroke((Stroke) element, false) : null;
    }

    public boolean isStroke() {
        return false;
    }

    public abstract InkElement transform(Matrix matrix, float[] oid);
}
