package drawing;

import android.content.res.Resources;

import com.evernote.skitchkit.models.DaltetroDomDocument;

import app.daltetro.render2.TransformMatrix;

/**
 * Fixes how large tool sizes are in a document's own units: the factor makes a size drawn at the
 * fitted zoom come out the multiplier times its base size on screen. For a fitted scale of 0.5 and
 * the multiplier 1.6, the factor is 3.2.
 */
public class ContentScaleAdjuster {
    private static final float DEFAULT_MULTIPLIER = 1.6f;

    private final Resources resources;
    private final float fittedScale;
    private final float multiplier;

    public ContentScaleAdjuster(Resources resources, float fittedScale, float multiplier) {
        this.resources = resources;
        this.fittedScale = fittedScale;
        this.multiplier = multiplier;
    }

    public ContentScaleAdjuster(Resources resources, TransformMatrix fittedTransform) {
        this(resources, fittedTransform == null ? 0f : fittedTransform.getScale(), DEFAULT_MULTIPLIER);
    }

    /** Sets the document's content scale factor; a fitted scale of 0 (no view yet) leaves it unset. */
    public void adjust(DaltetroDomDocument document) {
        if (document != null && fittedScale > 0) {
            document.setContentScaleFactor(multiplier / fittedScale);
        }
    }
}
