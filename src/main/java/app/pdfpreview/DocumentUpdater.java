/*
 * Swaps a new document into a thumbnail adapter and makes it refresh; the adapter posts this task
 * to the main thread.
 */
package app.pdfpreview;

import com.evernote.skitchkit.models.DaltetroMultipageDomDocument;

class DocumentUpdater implements Runnable {
    final DaltetroMultipageDomDocument document;
    final PdfThumbnailAdapter owner;

    DocumentUpdater(PdfThumbnailAdapter owner, DaltetroMultipageDomDocument document) {
        this.owner = owner;
        this.document = document;
    }

    @Override
    public void run() {
        // The field is assigned before notifying so the refresh binds pages from the new document.
        this.owner.document = this.document;
        this.owner.notifyDataSetChanged();
    }
}
