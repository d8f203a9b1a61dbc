/*
 * Builds a new TextBoundsMeasurer on each call, and every measurer shares the one transform given
 * at construction.
 */
package app.textmeasure;

import app.daltetro.render2.TransformMatrix;

public class TextMeasurerFactory  {

    private TransformMatrix transform;

    public TextMeasurerFactory(TransformMatrix transform) {
        this.transform = transform;
    }

    public TextBoundsMeasurer createMeasurer() {
        return new TextBoundsMeasurer(transform);
    }
}
