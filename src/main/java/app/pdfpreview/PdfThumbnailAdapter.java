/*
 * Extends a page adapter so each thumbnail also shows the matching page of a multipage document.
 * setDocument hands the document to a main-thread handler, which stores it on the adapter and
 * refreshes the list. bindThumbnail then reads that field each time it fills a thumbnail view.
 */
package app.pdfpreview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evernote.skitchkit.models.DaltetroMultipageDomDocument;
import com.evernote.skitchkit.views.pdf.SkitchedPDFThumbnailView;
import com.obnevio.oldEverTask.R;

import app.pdf.preview.PdfPageAdapter;

public class PdfThumbnailAdapter extends PdfPageAdapter {
  /**
   * Shared by all instances; posting through it keeps the document swap and the refresh on the
   * main looper.
   */
  private static final Handler mainHandler = new Handler(Looper.getMainLooper());
  DaltetroMultipageDomDocument document;

  public PdfThumbnailAdapter(Context context) {
    super(context);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View view;
    // Inflates the preview layout only when no recycled view is given, then lets the parent class
    // bind it.
    if (convertView == null) {
      view = LayoutInflater.from(getContext()).inflate(R.layout.skchk_pdf_doc_page_preview, parent, false);
    } else {
      view = convertView;
    }
    return super.getView(position, view, parent);
  }

  @Override
  public void bindThumbnail(View view, int pageNum) {
    super.bindThumbnail(view, pageNum);
    SkitchedPDFThumbnailView thumbnailView = view.findViewById(android.R.id.background);
    int pageIndex;
    // When a page list is in use, the display position is looked up in it to get the page index
    // instead of being used directly.
    if (this.getUseList()) {
      pageIndex = (Integer) this.getPageList().get(pageNum);
    } else {
      pageIndex = pageNum;
    }

    // document pages are numbered from 1
    if (this.document != null) {
      thumbnailView.setDocument(this.document.getPage(pageIndex + 1));
    } else {
      thumbnailView.setDocument(null);
    }
  }

  public void setDocument(DaltetroMultipageDomDocument document) {
    mainHandler.post(new DocumentUpdater(this, document));
  }
}
