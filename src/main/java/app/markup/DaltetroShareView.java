/*
 * Scales this canvas's font size, line width, stamp size and tool arrow size by one factor for
 * shared output. The factor is the scale of the first page in the attached document view, or a
 * fixed fallback when no view is attached. A PdfSummaryConfigFactory is installed as the resource
 * factory both at construction and after each setupFromContext.
 */
package app.markup;

import android.content.Context;

import app.path.DocumentView;
import drawing.PdfSummaryConfigFactory;

import com.evernote.skitchkit.models.DaltetroDomRect;
import elbetix.RenderTheme;

public class DaltetroShareView extends DocumentCanvas {

    /**
     * May be null. In that case getScaleFactor uses its fixed fallback. Being transient, it is
     * skipped by Java serialization.
     */
    private transient DocumentView multiDaltetroView;

    public DaltetroShareView(Context context, DocumentView multiDaltetroView) {
        super(context);
        this.multiDaltetroView=multiDaltetroView;
        setResourceFactory(new PdfSummaryConfigFactory(context));
    }

    @Override
    public float getMatrixAdjustedFontSize() {
        return getScaleFactor() * super.getFontSize();
    }

    @Override
    public float getMatrixAdjustedLineWidth() {
        return getScaleFactor() * super.getLineWidth();
    }


    @Override
    public DaltetroDomRect getMatrixAdjustedStampSize(RenderTheme theme) {
        // The rect returned by super is changed in place and returned. For example, a 100 by 40
        // stamp at scale 0.5 becomes 50 by 20.
        DaltetroDomRect rect = super.getStampSize(theme);
        float newHeight = rect.getHeight() * getScaleFactor();
        float newWidth = rect.getWidth() * getScaleFactor();
        rect.setHeight(newHeight);
        rect.setWidth(newWidth);

        return rect;
    }

    @Override
    public float getMatrixAdjustedToolArrowSize() {
        return getScaleFactor() * super.getToolArrowSize();
    }

    public DocumentView getMultiDaltetroView() {
        return multiDaltetroView;
    }

    /**
     * Only page 0's scale is read. With a page scale of 2, a font size of 10 becomes 20.
     */
    @Override
    public float getScaleFactor() {
        if(multiDaltetroView!=null){
            return multiDaltetroView.getPageView(0).getScale();
        }
        // This fallback applies whenever no document view is attached, including after
        // setMultiDaltetroView(null).
        return 0.66f;
    }

    public void setMultiDaltetroView(DocumentView multiDaltetroView) {
        this.multiDaltetroView = multiDaltetroView;
    }

    @Override
    public void setupFromContext(Context context) {
        super.setupFromContext(context);
        // Re-applied after super so the resource factory is again a PdfSummaryConfigFactory on the given
        // context.
        setResourceFactory(new PdfSummaryConfigFactory(context));
    }
}
