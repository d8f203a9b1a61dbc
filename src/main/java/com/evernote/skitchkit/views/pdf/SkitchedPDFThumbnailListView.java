/*
 * Shows PDF page thumbnails in a list whose adapter draws pages from a producer and markup from a
 * multipage document. setMultipageDoc and setPdfProducer can be called in either order. The
 * document is stored and handed to any adapter that already exists. Each new producer builds a
 * fresh adapter that receives the stored document.
 */
package com.evernote.skitchkit.views.pdf;

import android.content.Context;
import android.util.AttributeSet;

import java.util.List;

import com.evernote.skitchkit.models.DaltetroMultipageDomDocument;
import com.evernote.pdf.views.PDFThumbnailListView;

import app.pdfpreview.PdfThumbnailAdapter;

import producer.CanvasPaint;

public class SkitchedPDFThumbnailListView extends PDFThumbnailListView {

    private DaltetroMultipageDomDocument multipageDoc;
    private List<Integer> annotatedPages;

    public SkitchedPDFThumbnailListView(Context context) {
        super(context);
    }

    public SkitchedPDFThumbnailListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SkitchedPDFThumbnailListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setMultipageDoc(DaltetroMultipageDomDocument doc) {
        // Stored first, so an adapter that setPdfProducer creates later still receives it.
        multipageDoc = doc;
        PdfThumbnailAdapter adapter = (PdfThumbnailAdapter) getAdapter();
        if (adapter != null) {
            adapter.setDocument(multipageDoc);
        }
    }

    @Override
    public void setPdfProducer(CanvasPaint pdfProducer) throws Exception {
        // Each call installs a new adapter rather than updating the current one, and the stored
        // document is applied before setAdapter.
        PdfThumbnailAdapter adapter = new PdfThumbnailAdapter(getContext());
        adapter.setDataSource(pdfProducer);
        if (multipageDoc != null) {
            adapter.setDocument(multipageDoc);
        }
        setAdapter(adapter);
    }

    /** The pages that carry markup; their thumbnails are drawn again. */
    public void setAnnotatedPageList(List<Integer> annotatedPages) {
        // The list is kept by reference, so later changes the caller makes to it are seen here as
        // well.
        this.annotatedPages = annotatedPages;
        invalidateViews();
    }
}
