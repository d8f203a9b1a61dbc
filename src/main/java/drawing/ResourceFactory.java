package drawing;

import com.evernote.skitchkit.models.DaltetroDomRect;

/**
 * Sizes of the markup tools for each StrokeSize, in document units.
 */
public interface ResourceFactory {
    float lineWidth(StrokeSize size);

    float fontSize(StrokeSize size);

    float toolArrowSize(StrokeSize size);

    /** A new rect each call, so callers may scale it. */
    DaltetroDomRect stampSize();

    default float getStrokeWidth(StrokeSize size) {
        return lineWidth(size);
    }

    default float getTextSize(StrokeSize size) {
        return fontSize(size);
    }

    default float getArrowSize(StrokeSize size) {
        return toolArrowSize(size);
    }
}
