package app.daltetro.base;

import com.evernote.skitchkit.models.DaltetroDomStamp;
import com.evernote.skitchkit.views.active.ActiveText;

import app.daltetro.render2.TransformMatrix;
import app.daltetro.render3.ActiveRenderer;
import app.daltetro.render3.CanvasHost;

/**
 * A renderer that draws nodes, edited ones included, through a document transform of its own;
 * the base of off-screen renderers such as the hit detector.
 */
public class BaseRenderer extends ActiveRenderer {
    /** Maps document coordinates to this renderer's canvas. */
    protected TransformMatrix transform = new TransformMatrix();
    private boolean hitTestEnabled;

    public void setHitTestEnabled(boolean hitTestEnabled) {
        this.hitTestEnabled = hitTestEnabled;
    }

    public boolean isHitTestEnabled() {
        return hitTestEnabled;
    }

    /** The state drawing reads its transform from. */
    protected CanvasHost getRenderState() {
        return this;
    }

    /** Draws an edited text at the given canvas point. */
    protected void transformActive(ActiveText text, float[] origin) {
        if (text.getFont() != null) {
            getPaint().setScaledTextSize(text.getFont().getSize());
        }
        drawText(text, origin);
    }

    protected void renderStamp(DaltetroDomStamp stamp, boolean isCurrent) {
        drawStampWithBounds(stamp, isCurrent);
    }
}
