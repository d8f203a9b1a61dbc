/*
 * Writes a markup document's background bitmaps back to storage, then exports the document and a
 * bitmap to the caller's URI and broadcasts the outcome. doInBackground pixelates when the
 * background has more than one child, applies crops and drops nodes whose crop is empty, detects
 * the output format from the first background file, and rewrites files that need it. It then fills
 * in scale and user-agent metadata, may re-render the bitmap, and exports it as JPEG or PNG.
 * onPostExecute reads the same formatHolder, so the broadcast extension matches the format used
 * for export.
 */
package com.evernote.markup.tasks;

import drawing.ContentScaleAdjuster;
import app.document.DocumentInfo;
import elbetix.RenderResourceProvider;
import app.stamp.ElbeTixFactory;
import app.daltetro.render2.TransformMatrix;
import crop.CropHelper;
import daltetro.export.FormatDetector;
import daltetro.export.FormatInfo;
import daltetro.export.JpegExporter;
import daltetro.export.PngExporter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import com.evernote.skitchkit.models.DaltetroDomBitmap;
import com.evernote.skitchkit.models.DaltetroDomDocument;
import com.evernote.skitchkit.models.DaltetroDomNode;
import com.evernote.skitchkit.models.DaltetroDomNodeImpl;
import com.evernote.skitchkit.tasks.EngrainPixelateTask;
import com.evernote.skitchkit.tasks.RenderFullSizeBitmapTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.List;

import android.utils.ContextExtensionsKt;

public class CreateArchiveImageTask extends AsyncTask<Void, Void, Uri> {
    private final Context context;
    private DaltetroDomDocument document;
    private DocumentInfo storageProvider;
    private final Uri originalUri;
    /**
     * Starts as the bitmap passed in; doInBackground may recycle it and replace it with a
     * full-size render before export.
     */
    private Bitmap bitmap;
    /**
     * Defaults to PNG until detection replaces it. writeBitmapToFileAgain, the exporter choice and
     * the broadcast extension all read it, so its value when each runs matters.
     */
    private FormatInfo formatHolder;
    private FormatDetector bitmapLoader;
    private EngrainPixelateTask pixelateTask;
    private ContentScaleAdjuster contentScaler;
    RenderResourceProvider resourceProvider;

    /**
     * Only builds collaborators; nothing is read or written until the task runs. The transform is
     * used only to set up the content scaler.
     */
    public CreateArchiveImageTask(Context context, Bitmap b, DaltetroDomDocument doc, DocumentInfo utilsFactory, TransformMatrix transform, Uri uri) {
        this.resourceProvider = new ElbeTixFactory(context.getResources());

        this.context = context;
        this.storageProvider = utilsFactory;
        this.document = doc;
        this.bitmap = b;
        this.pixelateTask = new EngrainPixelateTask();

        this.formatHolder = new FormatInfo(Bitmap.CompressFormat.PNG);

        this.bitmapLoader = new FormatDetector(context);
        originalUri = uri;
        contentScaler = new ContentScaleAdjuster(context.getResources(), transform);
    }

    /**
     * This looks through all of the annotation layer images and writes
     * any of them that aren't already stored.
     *
     * @return a list of file names of the annotation layer images.
     * @throws IOException
     */
    private List<String> addAnnotationBitmapResources() throws IOException {

        final DaltetroDomNodeImpl annotationLayer = document.getAnnotationLayer();
        final List<String> resourceFilenames = new LinkedList<String>();
        if (annotationLayer != null && annotationLayer.hasChildren()) {
            for (DaltetroDomNode node : annotationLayer.getChildren()) {
                if (!(node instanceof DaltetroDomBitmap)) {
                    continue;
                }
                DaltetroDomBitmap stamp = (DaltetroDomBitmap) node;
                String filename = Uri.parse(stamp.getUri()).getPath()
                                     .replace(File.separator, "");

                if (!resourceFilenames.contains(filename)) {
                    writeResourceIfNecessary(stamp, filename);
                    resourceFilenames.add(filename);
                }
            }
        }
        return resourceFilenames;
    }

    private void writeResourceIfNecessary(DaltetroDomBitmap bitmapNode, String filename) throws IOException {
        File finalFile = new File(storageProvider.getExternalStorageDirectory(), filename);
        boolean needsRewriting = !finalFile.exists();
        if (!needsRewriting) {
            return;
        }
        writeStampToFile(bitmapNode, finalFile);
    }

    private void writeStampToFile(DaltetroDomBitmap bitmapNode, File finalFile)
            throws IOException {
        FileOutputStream fileStream = new FileOutputStream(finalFile);
        bitmapNode.getBitmap().compress(Bitmap.CompressFormat.PNG, 85,
                fileStream);
        fileStream.close();
    }

    /**
     * Compresses in whatever format formatHolder holds at call time. Detection runs for the first
     * background child before that child's rewrite, so every rewrite uses the detected format.
     */
    private void writeBitmapToFileAgain(DaltetroDomBitmap bitmapNode, File file)
            throws IOException {
        FileOutputStream fileStream = new FileOutputStream(file);
        bitmapNode.getBitmap().compress(formatHolder.getFormat(), 85,
                fileStream);
        fileStream.close();
    }

    @Override
    protected Uri doInBackground(Void... params) {
        final DaltetroDomNodeImpl backgroundLayer = document.getBackgroundLayer();
        OutputStream output = null;
        try {
            // pixelate
            boolean pixelated = false;
            // Pixelation runs only with at least two background children. When it runs, every
            // remaining child is rewritten below; with a single child, only nodes flagged by
            // isNeedingRewriting are rewritten.
            if (backgroundLayer != null && backgroundLayer.hasChildren() && backgroundLayer.getChildren().size() > 1) {
                pixelateTask.doInBackground(document);
                pixelated = true;
            }

            // write Background layer with pixelations taken in account
            if (backgroundLayer != null && backgroundLayer.hasChildren()) {
                for (DaltetroDomNode node : backgroundLayer.getChildren()) {
                    // Every background child is assumed to be a DaltetroDomBitmap. Any other node
                    // type throws ClassCastException, and the catch below turns that into a failed
                    // result.
                    DaltetroDomBitmap bitmapNode = (DaltetroDomBitmap) node;
                    CropHelper cropper = new CropHelper(bitmapNode);
                    if (cropper.hasCropRect()) {
                        if (cropper.isCropEmpty()) {
                            // A node whose crop rect is empty is dropped from the document, and
                            // its file is neither read nor rewritten.
                            document.remove(node);
                            continue;
                        }
                        // apply crop
                        cropper.applyCrop();
                    }
                    // this is duplicated in a few places, maybe it should be
                    // part of the BitmapNode?
                    String filename = Uri.parse(bitmapNode.getUri()).getPath()
                                         .replace(File.separator, "");
                    // The file name is the URI path with every separator removed, so a path
                    // /a/b.png becomes ab.png inside the storage directory.
                    File file = new File(
                            storageProvider.getExternalStorageDirectory(),
                            filename);
                    // The format is detected from the first child's file before any rewrite, so the
                    // detection sees the original bytes.
                    if (node == backgroundLayer.getChildren().get(0)) {
                        formatHolder = bitmapLoader.detectFormat(Uri
                                                                     .fromFile(file));
                    }

                    // Rewriting saves the cropped or pixelated pixels over the stored file in the
                    // detected format.
                    if (pixelated || bitmapNode.isNeedingRewriting()) {
                        writeBitmapToFileAgain(bitmapNode, file);
                    }
                }
            }

            // The content scale is computed only when the document has none, so an existing value
            // is kept.
            if (document.getContentScaleFactor() == null) {
                contentScaler.adjust(document);
            }
            // Device scale and user-agent history are recorded before export. A
            // NameNotFoundException from the version lookup ends up in the catch and yields a null
            // result.
            setDeviceScale();
            addThisToUserHistory();

            // The target stream is opened before any rendering, so an unwritable URI fails the
            // task early.
            output = context.getContentResolver().openOutputStream(originalUri);

            // Re-rendering happens only when both sides are at most 2048. For example, a 2000 by
            // 1500 frame is re-rendered, while 3000 by 1000 keeps the bitmap given to the
            // constructor. The old bitmap is recycled first and must not be used afterwards.
            if (document.getFrame().getHeight() <= 2048.0F
                    && document.getFrame().getWidth() <= 2048.0F) {
                // small enough, re-render the document at full size

                final RenderFullSizeBitmapTask renderFullSizeBitmapTask;
                bitmap.recycle();
                renderFullSizeBitmapTask = new RenderFullSizeBitmapTask(context, ((ElbeTixFactory) resourceProvider).createStampSet());
                bitmap = renderFullSizeBitmapTask.doInBackground(document);

            }
            (formatHolder.getFormat() == Bitmap.CompressFormat.JPEG ? new JpegExporter() : new PngExporter())
                    .export(storageProvider.getExternalStorageDirectory(), document, bitmap,
                    output);
            // The exporter was JpegExporter only for a detected JPEG and PngExporter for anything
            // else, including the PNG default.
            output.flush();
            output.close();
            return originalUri;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a non-bitmap background child, returns null, which
            // onPostExecute turns into success false.
            return null;
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    @Override
    protected void onPostExecute(Uri result) {
        super.onPostExecute(result);

        // The original URI goes out even on failure, so receivers can match the result to their
        // request.
        Intent broadcast = new Intent("com.evernote.markup.ARCHIVE_IMAGE_CREATED");
        broadcast.putExtra("com.evernote.markup.EXTRA_ORIGINAL_URI", originalUri);
        if (result == null) {
            broadcast.putExtra("success", false);
        } else {
            broadcast.putExtra("success", true);
        }
        broadcast.putExtra("compressionFormat", formatHolder.getExtension());
        ContextExtensionsKt.sendEvernoteBroadcast(context, broadcast);
    }

    /**
     * Appends "Daltetro Android " followed by the package's versionName to the document's
     * user-agent history.
     */
    private void addThisToUserHistory() throws PackageManager.NameNotFoundException {
        String version = context.getPackageManager().getPackageInfo(
                context.getPackageName(), 0).versionName;
        document.addToUserAgentHistory("Daltetro Android " + version);
    }

    /**
     * Uses the display density only when the document has no device scale yet.
     */
    private void setDeviceScale() {
        if (document.getDeviceScale() == null) {
            float density = context.getResources().getDisplayMetrics().density;
            document.setDeviceScale(density);
        }
    }


}
