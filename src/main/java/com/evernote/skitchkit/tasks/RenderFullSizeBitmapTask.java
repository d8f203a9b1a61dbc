/*
 * Renders a document offscreen, on a background thread, into an RGB_565 bitmap the size of the
 * document frame. A constructor captures the shadow parameters and the render theme.
 * doInBackground then builds a model-to-view transform and a ShapePaint from the frame and sets up
 * a CanvasHost around a Canvas that wraps the new bitmap. The host draws the document into that
 * bitmap, and only the first document passed to the task is rendered.
 */
package com.evernote.skitchkit.tasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.AsyncTask;

import drawing.PdfSummaryConfigFactory;
import drawing.ResourceFactory;

import com.evernote.skitchkit.models.DaltetroDomDocument;
import com.evernote.skitchkit.models.DaltetroDomRect;

import app.daltetro.render2.ShapePaint;
import app.daltetro.render2.TransformMatrix;

import elbetix.RenderTheme;

import app.util.bitmap.BitmapLoader;

import app.daltetro.render3.CanvasHost;

import shadow.ShadowParams;

/**
 * Renders the document as a full size bitmap.
 */
public class RenderFullSizeBitmapTask extends AsyncTask<DaltetroDomDocument, Void, Bitmap> {

  private final RenderTheme renderTheme;
  private ShadowParams shadowParams;

  public RenderFullSizeBitmapTask(Context context, RenderTheme theme) {
    this.shadowParams = new PdfSummaryConfigFactory(context).getShadowParams();
    renderTheme = theme;
  }

  /**
   * The factory is cast to PdfSummaryConfigFactory, so any other ResourceFactory implementation
   * throws ClassCastException here.
   */
  public RenderFullSizeBitmapTask(ResourceFactory resourceFactory, RenderTheme theme) {
    this.shadowParams = ((PdfSummaryConfigFactory) resourceFactory).getShadowParams();
    renderTheme = theme;
  }

  @Override
  public Bitmap doInBackground(DaltetroDomDocument... params) {
    // Render into a bitmap the size of the document frame
    if (params.length == 0 || params[0] == null) {
      // With no arguments or a null first document the task yields null, and any documents after
      // the first are ignored.
      return null;
    }

    DaltetroDomDocument document = params[0];
    DaltetroDomRect rect = document.getFrame();
    // Frame sizes are truncated to ints, so a 100.7 x 50.9 frame gives a 100 x 50 bitmap; RGB_565
    // stores no alpha channel.
    Bitmap bitmap = BitmapLoader.loadBitmap("RenderFullSizeBitmapTask", (int) rect.getWidth(), (int) rect.getHeight(), Bitmap.Config.RGB_565);
    Canvas backgroundCanvas = new Canvas(bitmap);

    // Height is passed before width here, the reverse of the order used for the bitmap above.
    TransformMatrix modelToViewTransform = new TransformMatrix((int) rect.getHeight(), (int) rect.getWidth(), document, false);

    ShapePaint shapePaint = new ShapePaint(modelToViewTransform);

    CanvasHost hostViewState = new CanvasHost();
    hostViewState.setShadowParams(shadowParams);
    hostViewState.setOffscreen(true);
    hostViewState.setBackgroundColor(Color.WHITE);
    hostViewState.setModelToViewTransform(modelToViewTransform);
    hostViewState.setShapePaint(shapePaint);
    hostViewState.setCanvas(backgroundCanvas);
    hostViewState.setRenderTheme(renderTheme);
    // Drawing goes into backgroundCanvas, so the bitmap returned below holds the rendered
    // document.
    hostViewState.render(document);

    return bitmap;
  }
}
