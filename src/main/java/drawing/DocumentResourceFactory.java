package drawing;

import android.content.Context;

import com.evernote.skitchkit.models.DaltetroDomDocument;

/**
 * Tool sizes for an image being marked up: once the document's content scale is set (see
 * ContentScaleAdjuster), every size is multiplied by it, so marks keep their size on screen
 * whatever the image's resolution.
 */
public class DocumentResourceFactory extends PdfSummaryConfigFactory {
    private DaltetroDomDocument document;

    public DocumentResourceFactory(Context context) {
        super(context);
    }

    public void setDocument(DaltetroDomDocument document) {
        this.document = document;
    }

    @Override
    protected float getSizeScale() {
        if (document != null && document.getContentScaleFactor() != null) {
            return document.getContentScaleFactor();
        }
        return 1f;
    }
}
