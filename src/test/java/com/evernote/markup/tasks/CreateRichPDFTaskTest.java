/*
 * Builds a one-paragraph PDF in the app's cache and runs CreateRichPDFTask on it with an empty
 * DaltetroMultiPageDomDocumentImpl. It then waits for the task's completion broadcast and checks
 * three things: the broadcast names the output Uri, it reports failure, and no output file was
 * created.
 */
package com.evernote.markup.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.evernote.AppTestRunner;
import com.evernote.skitchkit.models.DaltetroMultiPageDomDocumentImpl;
import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * Saving an annotated PDF as the PDF markup screen does: the rich export needs the iText licence, which is not
 * here, so the export reports a failed save (the screen then shows its error) and writes nothing.
 */
@RunWith(AppTestRunner.class)
public class CreateRichPDFTaskTest {

    @Test
    public void withoutTheLicenceTheRichExportFailsAndWritesNothing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File source = new File(app.getCacheDir(), "tempPdf");
        Document pdf = new Document();
        // The writer must be attached before open() so that the paragraph is written into source,
        // and close() finishes the file on disk.
        PdfWriter.getInstance(pdf, new FileOutputStream(source));
        pdf.open();
        pdf.add(new Paragraph("A page to annotate"));
        pdf.close();
        File output = new File(app.getCacheDir(), "annotated.pdf");

        new CreateRichPDFTask(app, Uri.fromFile(output), source, new DaltetroMultiPageDomDocumentImpl(), false, "tester").execute();
        // Polls up to 100 times, about 5 seconds at 50 ms each. Each round idles the main looper
        // so that work posted there, including the done broadcast, gets to run.
        for (int i = 0; i < 100 && shadowOf(app).getBroadcastIntents().stream().noneMatch(b -> "com.evernote.markup.pdfDone".equals(b.getAction())); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        List<Intent> done = shadowOf(app).getBroadcastIntents();
        // If the broadcast never arrived, get() throws here, so a timeout fails the test at this
        // step.
        Intent result = done.stream().filter(b -> "com.evernote.markup.pdfDone".equals(b.getAction())).findFirst().get();
        assertEquals(Uri.fromFile(output), result.getParcelableExtra("uri"));
        // The default is true, so a broadcast with no success extra also fails this check.
        assertFalse(result.getBooleanExtra("success", true));
        assertFalse(output.exists());
    }
}
