/*
 * Receives a finished thumbnail request and stores its image stream as the page's .data file,
 * which InkStore.listPages later exports. It looks up the pad and page, records the mime type and
 * blank flag on the page, and then copies the stream.
 */
package app.notebook2;

import android.util.Log;
import app.log2.LogRouter;
import app.signature.IoUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class PageImageWriter implements ThumbnailQueue.RequestCallback {
    final InkStore store;

    PageImageWriter(InkStore store) {
        this.store = store;
    }

    @Override // app.notebook2.ThumbnailQueue.RequestCallback
    public void writePageImage(long padId, String pageName, boolean write_if_ok, boolean isBlank, InputStream dataStream) {
        // An unknown pad or page drops the image without writing anything.
        Notebook notebook = (Notebook) this.store.getPad(padId);
        if (notebook == null) {
            return;
        }
        NotebookPage page = notebook.getPageByName(pageName);
        if (page == null) {
            return;
        }
        // write_if_ok picks the format: true records image/png and false records image/jpeg.
        page.mime = write_if_ok ? "image/png" : "image/jpeg";
        page.blank = isBlank;
        File target = this.store.getPageDataFile(padId, pageName);
        try {
            OutputStream out = new BufferedOutputStream(new FileOutputStream(target), 16384);
            try {
                byte[] buf = new byte[2048];
                IoUtils.copyStream(dataStream, out, -1, buf);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            LogRouter.log(Log.VERBOSE, null, e, null);
        }
    }
}
