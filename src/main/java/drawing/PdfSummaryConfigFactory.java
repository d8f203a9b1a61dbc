/*
 * Maps each StrokeSize to a tool size by looking it up in a five-entry table at the size's ordinal
 * and multiplying by getSizeScale. That scale is 1 here, and a subclass overrides it to scale
 * every size at once. The shadow style is a new ShadowParams on each call.
 */
package drawing;

import android.content.Context;
import android.content.res.Resources;

import com.evernote.skitchkit.models.DaltetroDomRect;

import shadow.ShadowParams;

/**
 * Tool sizes in density-independent units, as used on PDF pages and the PDF summary, and the
 * shadow drawn under annotations.
 */
public class PdfSummaryConfigFactory implements ResourceFactory {
    /**
     * Each table is indexed by StrokeSize.ordinal(), so its entries run in order from SMALL to
     * XXLARGE. A sixth constant without a sixth entry throws ArrayIndexOutOfBoundsException.
     * Example: lineWidth(LARGE) is 6 × getSizeScale(), which gives 12 under a scale of 2.
     */
    private static final float[] LINE_WIDTHS = {2f, 4f, 6f, 10f, 16f};
    private static final float[] FONT_SIZES = {12f, 16f, 22f, 32f, 48f};
    private static final float[] ARROW_SIZES = {5f, 8f, 12f, 18f, 26f};
    private static final float[] CORNER_RADII = {6f, 8f, 10f, 14f, 20f};
    private static final float STAMP_SIZE = 60f;

    private final Resources resources;

    public PdfSummaryConfigFactory(Context context) {
        resources = context.getResources();
    }

    public Resources getResources() {
        return resources;
    }

    /** Multiplies every size; 1 here. */
    protected float getSizeScale() {
        return 1f;
    }

    @Override
    public float lineWidth(StrokeSize size) {
        return LINE_WIDTHS[size.ordinal()] * getSizeScale();
    }

    @Override
    public float fontSize(StrokeSize size) {
        return FONT_SIZES[size.ordinal()] * getSizeScale();
    }

    @Override
    public float toolArrowSize(StrokeSize size) {
        return ARROW_SIZES[size.ordinal()] * getSizeScale();
    }

    public float cornerRadius(StrokeSize size) {
        return CORNER_RADII[size.ordinal()] * getSizeScale();
    }

    @Override
    public DaltetroDomRect stampSize() {
        // A square at the origin with sides of 60, or 120 at scale 2.
        float side = STAMP_SIZE * getSizeScale();
        return new DaltetroDomRect(0, 0, side, side);
    }

    /** A soft shadow below each annotation: 2 units of blur, 2 units down, 80% black. */
    public ShadowParams createShadowStyle() {
        ShadowParams shadow = new ShadowParams();
        shadow.setRadius(2f);
        shadow.setDy(2f);
        shadow.setColor(0xCC000000);
        return shadow;
    }

    public ShadowParams getShadow() {
        return createShadowStyle();
    }

    public ShadowParams getShadowParams() {
        return createShadowStyle();
    }
}
