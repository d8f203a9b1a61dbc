/*
 * Two lookups for a text node: its transformed bounding box as a rectangle, and its transformed
 * size as a point.
 */
package app.textmeasure;

import android.graphics.RectF;

import com.evernote.skitchkit.models.DaltetroDomPoint;
import com.evernote.skitchkit.models.DaltetroDomText;

/**
 * Measures text nodes in document coordinates.
 */
public interface TextMeasurer {
    RectF getTransformedBox(DaltetroDomText text);

    DaltetroDomPoint getTransformedSize(DaltetroDomText text);
}
