/*
 * Stamps the PDF in outputFile with iText on a background thread, drawing each page's Daltetro
 * markup and writing document metadata, then reports by broadcast. The stamped output goes to
 * tempFile, or to tmpSummaryFile when a summary is requested; in that case SummaryPageWriter
 * receives both files. tempFile is then copied to outputUri's path. The timer starts in
 * doInBackground and stops in onPostExecute, so the reported time covers the whole save, including
 * early failures.
 */
package com.evernote.markup.tasks;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import drawing.PdfSummaryConfigFactory;

import app.export.pdf.SummaryPageWriter;
import com.evernote.skitchkit.models.DaltetroMultipageDomDocument;
import com.evernote.util.FileUtils;
import com.itextpdf.text.Document;
import com.itextpdf.text.pdf.RandomAccessFileOrArray;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.internal.Util;

import app.fonts.RenderContext;
import app.fonts.PdfPageRenderer;
import app.fonts.DaltetroMetadataWriter;

import shadow.ShadowParams;

import tracking.ElapsedTimer;

import com.itextpdf.license.LicenseKey;

import android.utils.ContextExtensionsKt;

/**
 * Copies the PDF at outputFile into a temporary file, renders Daltetro markup onto each page, and
 * can add a summary page. The result is then copied to outputUri's path and a completion broadcast
 * is sent.
 */
public class CreateRichPDFTask extends AsyncTask<Void, Void, Boolean> {
    protected PdfPageRenderer pageRenderer;
    private Context context;
    protected Uri outputUri;
    protected DaltetroMultipageDomDocument document;
    private final File outputFile;
    protected Resources resources;
    /**
     * Started in doInBackground and stopped in onPostExecute; the elapsed time is sent as
     * timeToSave.
     */
    private ElapsedTimer timer = new ElapsedTimer();
    private String pdfTitle;
    protected boolean includeSummary;

    public CreateRichPDFTask(Context context, Uri outputUri, File outputFile, DaltetroMultipageDomDocument daltetroMultipageDomDocument, boolean includeSummaryPage, String pdfTitle) {
        this.context = context;
        this.outputUri = outputUri;
        this.document = daltetroMultipageDomDocument;
        this.outputFile = outputFile;
        resources = context.getResources();
        this.includeSummary = includeSummaryPage;
        this.pdfTitle = pdfTitle;
    }

    @Override
    public Boolean doInBackground(Void... params) {
        timer.start();
        // Returns false without touching any file; the timer is already running, so the broadcast
        // still carries a time.
        if (document == null || document.getChildren() == null) {
            return false;
        }
        InputStream inputFileReader = null;
        OutputStream outputStream = null;
        File tempFile = null;
        File tmpSummaryFile = null;
        try {

            // The license is loaded from assets on each run, before any reader or stamper is
            // created.
            LicenseKey.loadLicenseFile(context.getAssets().open("itextkey.xml"));

            context.getContentResolver();
            inputFileReader = new FileInputStream(outputFile);
            tempFile = File.createTempFile("pdf", "pdf");
            tmpSummaryFile = File.createTempFile("summarypdf",
                    "summarypdf");

            Document pdfDocument = new Document();

            // With a summary, the stamper writes to tmpSummaryFile so SummaryPageWriter can build
            // the final file from it; otherwise the stamper writes straight into tempFile.
            if (includeSummary) {
                outputStream = new FileOutputStream(tmpSummaryFile);
            } else
                outputStream = new FileOutputStream(tempFile);
            PdfReader copy = new PdfReader(new RandomAccessFileOrArray(inputFileReader), "".getBytes());

            PdfStamper writer = new PdfStamper(copy, outputStream,
                    '1', true);
            pdfDocument.open();

            RenderContext renderContext = new RenderContext(writer, copy, pdfDocument, context.getResources());

            pageRenderer = new PdfPageRenderer(renderContext);
            PdfSummaryConfigFactory summaryConfigFactory = new PdfSummaryConfigFactory(context);
            ShadowParams shadowStyle = summaryConfigFactory.createShadowStyle();
            pageRenderer.setShadowStyle(shadowStyle);
            DaltetroMetadataWriter dataTransmitter = new DaltetroMetadataWriter();
            dataTransmitter.write(document, writer);

            int numPagesInOriginal = copy.getNumberOfPages();
            // iText numbers pages from 1. For a 3-page original, renderPage runs for 1, 2 and 3,
            // and the same i fetches the markup page, so markup pages must line up with the PDF's
            // page numbers.
            for (int i = 1; i <= numPagesInOriginal; i++) {
                pageRenderer.renderPage(document.getPage(i), i);
            }

            // The stamper is closed before its stream so all output is flushed. The summary step
            // and the copy below need a complete file.
            pdfDocument.close();
            writer.close();
            outputStream.close();

            inputFileReader.close();

            if (includeSummary) {
                SummaryPageWriter summaryPageWriter = new SummaryPageWriter();
                summaryPageWriter.write(context, Uri.fromFile(tmpSummaryFile), document, tempFile, resources, pdfTitle);
            }
            // The destination is outputUri's path taken as a local file, so outputUri must name a
            // file path.
            FileUtils.copyFile(tempFile, new File(outputUri.getPath()));

            return true;
        } catch (Exception e) {
            Log.e("CreatePdfTask", e.toString(), e);
            return false;
        } finally {
            // Closes quietly whatever the success path left open. Both temp files are removed
            // whether the task succeeded or not.
            Util.closeQuietly(outputStream);
            Util.closeQuietly(inputFileReader);
            if (tempFile != null && tempFile.exists()) {
                tempFile.delete();
            }
            if (tmpSummaryFile != null && tmpSummaryFile.exists()) {
                tmpSummaryFile.delete();
            }
        }
    }

    private boolean shouldRenderSummaryPageBasedOnCriteria() {

        return false;
    }


    @Override
    protected void onPostExecute(Boolean result) {
        timer.stop();
        // Receivers get the output URI, the success flag, whether a summary was requested, and the
        // elapsed time.
        Intent broadcast = new Intent("com.evernote.markup.pdfDone");
        broadcast.putExtra("uri", outputUri);
        broadcast.putExtra("success", result);
        broadcast.putExtra("included_summary_page", includeSummary);
        broadcast.putExtra("timeToSave", timer.getElapsed());
        ContextExtensionsKt.sendEvernoteBroadcast(context, broadcast);
    }
}
