/*
 * Draws the in-progress stroke on a transparent surface that sits above the page view, so new ink
 * appears before the page itself redraws. Page updates come in through invalidateRegion, which
 * merges changed areas into a dirty rectangle and posts at most one render at a time to the view's
 * message queue. renderOnSurface asks the stroke source for the current stroke path and keeps two
 * off-screen layers when SurfaceUtils reports support: the front layer builds up the real ink, and
 * the back layer is that ink plus a predicted extension from StrokePredictor. Only the changed
 * rectangle is locked and copied to the surface, after any rotation into buffer coordinates.
 * surfaceChanged must run first to create and size the layers; until then, or when unsupported,
 * strokes are drawn straight onto the surface.
 */
package com.evernote.eninkcontrol.surface.zerolatency;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.evernote.eninkcontrol.model.PURectF;
import com.evernote.eninkcontrol.pageview.PageCanvasRenderer;
import com.evernote.eninkcontrol.pageview.StrokeBuilder;

import logging.Logger2;

import java.util.ArrayList;
import java.util.List;

import latency.StrokePredictor;
import latency.SurfaceUtils;
import latency.TimedPoint;

/**
 * A SurfaceView that listens to its own holder's callbacks and draws ink over the page view.
 */
@SuppressLint("ViewConstructor")
@TargetApi(17)
public class LiveStrokesOverlayView extends SurfaceView implements SurfaceHolder.Callback
{
   /*** DEBUG ***/
   private static int debugLevel = 0;

   /*** TUNABLE ***/
   private static int predictionTarget = 25;

   /*** STATE ***/
   private PageCanvasRenderer strokeSource = null;
   /**
    * Set while a render Runnable is queued and cleared on every exit from renderOnSurface, so
    * repeated invalidations queue only one render.
    */
   private boolean renderPending = false;
   /**
    * Makes the next render wipe the surface and both layers instead of drawing a stroke.
    */
   private boolean clearPending = false;
   /**
    * Starts true so an invalidation with no region and no dirty area does nothing until real
    * drawing has begun.
    */
   private boolean fullRedrawPending = true;
   /**
    * Union of the page areas changed since the last render, in view coordinates.
    */
   private PURectF dirtyRect = new PURectF();
   /**
    * Reused integer rectangle for the area to copy to the surface; also reached through the alias
    * baseRect in renderOnSurface.
    */
   private Rect renderRect = new Rect();

   /*** STATE (RENDER LAYERS) ***/
   private RenderLayer frontLayer = null;
   /**
    * Holds the real ink plus the predicted extension, and is what gets shown while a prediction
    * exists.
    */
   private RenderLayer backLayer = null;

   /*** STATE (PREDICTION) ***/
   private StrokePredictor predictor = null;
   /**
    * Last target passed to the predictor; invalidateRegion compares it with the static
    * predictionTarget to pick up changes made by setNextPredictionLevel.
    */
   private int lastPredictionTarget;
   /**
    * Holds the interpolated input points of the latest render, whose last point is where the
    * prediction path starts.
    */
   private List<TimedPoint> predictedPoints = new ArrayList<>();
   /**
    * Bounds of the prediction currently on screen, kept so the next render can paint over it;
    * empty when no prediction is shown.
    */
   private Rect predictionRect = new Rect();

   /*** STATE (SURFACE BUFFER TRANSFORM) ***/
   private final boolean buffersTransformSupported;

   /**
    * Makes the surface translucent and puts it above the window so only ink pixels cover the page.
    */
   public LiveStrokesOverlayView(Context context, PageCanvasRenderer strokeSource)
   {
      super(context);
      predictor = new StrokePredictor(predictionTarget);
      lastPredictionTarget = predictionTarget;
      this.strokeSource = strokeSource;

      Paint clearPaint = new Paint();
      clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
      clearPaint.setColor(0);

      getHolder().addCallback(this);
      getHolder().setFormat(PixelFormat.TRANSLUCENT);
      setZOrderOnTop(true);

      // Buffer transforms are used only if SurfaceUtils supports this context and Surface exposes
      // both setBuffersTransform(int) and setBuffersDimensions(int, int), looked up by reflection
      // so a missing method just leaves the flag false.
      boolean setBuffersTransformSupported = false;
      if (SurfaceUtils.isSupported(context))
      {
         boolean setBuffersTransformFound = false;
         try
         {
            Surface.class.getMethod("setBuffersTransform", int.class);
            setBuffersTransformFound = true;

         }
         catch (NoSuchMethodException e)
         {
            // N/A
         }
         if (setBuffersTransformFound)
         {
            boolean setBuffersDimensionsFound = false;
            try
            {
               Surface.class.getMethod("setBuffersDimensions", int.class, int.class);
               setBuffersDimensionsFound = true;

            }
            catch (NoSuchMethodException e)
            {
               // N/A
            }
            if (setBuffersDimensionsFound)
            {
               setBuffersTransformSupported = true;
            }
         }
      }

      buffersTransformSupported = setBuffersTransformSupported;
   }

   /*** MANAGE INPUT FROM PAGE VIEW AND RENDER ON SURFACE ***/

   /**
    * Call this to handle update of the page view behind
    *
    * @param region the changed area, or null for the whole view
    */
   public void invalidateRegion(RectF region)
   {
      // Changes to the static prediction target take effect here, on the next invalidation.
      if (lastPredictionTarget != predictionTarget && predictor != null)
      {
         predictor.setPredictionTarget(predictionTarget);
         lastPredictionTarget = predictionTarget;
      }
      // Nothing has been drawn since the last clear and the whole view is being invalidated, so
      // there is nothing to erase.
      if (region == null && dirtyRect.isEmpty() && fullRedrawPending)
      {
         return;
      }

      if (!strokeSource.isMultiTouchActive())
      {
         /*
          * Without a simple stroke in progress no partial updates are done;
          * the whole overlay gets cleared instead.
          */
         dirtyRect.setEmpty();
         // The clear is scheduled only once; while fullRedrawPending stays true, later calls fall
         // through and start collecting dirty areas again.
         if (!fullRedrawPending)
         {
            fullRedrawPending = true;
            clearPending = true;
            scheduleRender();
            return;
         }
      }
      fullRedrawPending = false;

      if (region == null)
      {
         // A null region marks the whole view as dirty.
         dirtyRect.set(0, 0, getWidth(), getHeight());

      }
      else
      {
         if (dirtyRect.isEmpty())
         {
            dirtyRect.set(region);
         }
         else
         {
            dirtyRect.union(region);
         }
      }

      scheduleRender();
   }

   /**
    * Render requests are merged: while one is queued, more calls add nothing, and the queued
    * render reads whatever state exists when it runs.
    */
   private void scheduleRender()
   {
      if (renderPending)
      {
         // a render is already scheduled
         return;
      }

      renderPending = true;
      long startTime = System.nanoTime();
      // post runs the Runnable on the UI thread, so the render happens after the current input
      // handling returns.
      post(new Runnable()
      {
         @Override
         public void run()
         {
            renderOnSurface(LiveStrokesOverlayView.this);
         }
      });
   }

   /**
    * Counts renders since the last surfaceChanged; the buffer transform is applied when it reaches
    * 2.
    */
   private int renderCounter = 0;
   /**
    * Rotation applied to the surface buffer; stays ROTATION_0 until the transform is applied.
    */
   private int displayRotation = Surface.ROTATION_0;

   /**
    * @param view The overlay to render
    */
   static void renderOnSurface(LiveStrokesOverlayView view)
   {
      // Locking on the view keeps a render from running at the same moment as surfaceChanged,
      // which is synchronized on the same object and resizes the layers.
      synchronized (view)
      {
         long tryRenderTime = System.nanoTime();

         Surface surface = view.getHolder().getSurface();
         // Without a valid surface or a stroke source the render is dropped, and renderPending is
         // reset so a later invalidation can schedule again.
         if (surface == null || !surface.isValid() || view.strokeSource == null)
         {
            view.renderPending = false;
            return;
         }

         view.renderCounter++;

         if (view.clearPending)
         {
            Canvas canvas = null;
            try
            {
               // A null dirty rectangle locks the whole surface, so the clear covers every pixel.
               canvas = surface.lockCanvas(null);
               long drawStartTime = System.nanoTime();
               view.clearPending = false;
               // SRC mode with colour 0 writes fully transparent pixels instead of blending, which
               // reveals the page view below.
               canvas.drawColor(0, PorterDuff.Mode.SRC);
               if (view.frontLayer != null)
               {
                  view.frontLayer.clear(null);
               }
               if (view.backLayer != null)
               {
                  view.backLayer.clear(null);
               }
               view.dirtyRect.setEmpty();
               long unlockStartTime = System.nanoTime();
            }
            catch (Surface.OutOfResourcesException oor)
            {
               Logger2.logException(oor, "Error:");
               // renderPending is cleared on this early return, so scheduleRender can post again.
               view.renderPending = false;
               return;
            }
            finally
            {
               if (canvas != null)
               {
                  surface.unlockCanvasAndPost(canvas);
               }
            }

            view.renderPending = false;
            return;
         }

         long drawStartTime = 0;
         long unlockStartTime = 0;
         long endTime = 0;
         Canvas canvas = null;
         try
         {
            // This rounded dirty area is replaced below by the stroke bounds whenever a stroke
            // path exists.
            view.dirtyRect.roundOut(view.renderRect);

            RectF strokeRect = new RectF();
            Paint strokePaint = new Paint();
            // Fills strokeRect with the stroke bounds and strokePaint with its style; the result
            // carries the path and, in meta, the latest input segment.
            PageCanvasRenderer.DrawResult drawResult = view.strokeSource.buildStrokePath(strokeRect, strokePaint);
            endTime = drawStartTime = System.nanoTime();
            Path strokePath = drawResult.path;

            // Opaque colour with inverted RGB, used in debug modes: for example 0xFF112233 becomes
            // 0xFFEEDDCC.
            int inverseStrokeColor = 0xFF000000 | (~strokePaint.getColor());

            if (strokePath == null || strokePath.isEmpty() || strokeRect.isEmpty())
            {
               // The front layer has no prediction on it, so copying it over the old prediction
               // area erases the predicted bubble.
               if (!view.predictionRect.isEmpty())
               {
                  // there is no live drawing, but we have a predicted bubble to clear
                  canvas = surface.lockCanvas(view.predictionRect);
                  drawStartTime = System.nanoTime();
                  view.frontLayer.drawTo(canvas, view.predictionRect);
                  view.predictionRect.setEmpty();
               }
            }
            else
            {
               strokeRect.round(view.renderRect);
               // Grows the rounded stroke bounds by one pixel per side to cover anti-aliased
               // edges.
               view.renderRect.inset(-1, -1);

               if (!view.predictionRect.isEmpty())
               {
                  // Includes the previous prediction area so the stale prediction is painted over
                  // in this pass.
                  view.renderRect.union(view.predictionRect);
                  view.predictionRect.setEmpty();
               }

               if (view.frontLayer == null)
               {
                  // No layers: draw the stroke straight onto the surface
                  canvas = surface.lockCanvas(view.renderRect);
                  drawStartTime = System.nanoTime();
                  canvas.drawPath(strokePath, strokePaint);
               }
               else
               {
                  // The stroke is added to the front layer, which keeps all real ink between
                  // renders.
                  view.frontLayer.canvas.drawPath(strokePath, strokePaint);

                  if (view.backLayer != null && drawResult.meta != null && !drawResult.meta.isEmpty())
                  {
                     // Input points get timestamps so the predictor can extrapolate motion;
                     // predictionRect is rebuilt from the new prediction's points.
                     List<TimedPoint> timedPoints = interpolatePoints(drawResult.meta);
                     if (timedPoints != null)
                     {
                        view.predictor.addPoints(timedPoints);
                        view.predictedPoints = timedPoints;
                        List<TimedPoint> predictedPoints = view.predictor.predict();
                        if (predictedPoints.size() > 0)
                        {
                           Path predictionPath = buildPredictionPath(predictedPoints, view.predictedPoints, view.predictionRect);
                           if (predictionPath != null)
                           {
                              // Grows the prediction bounds by half the stroke width plus one; a
                              // stroke width of 6 gives a radius of 4.
                              int strokeRadius = (Math.round(strokePaint.getStrokeWidth() / 2)) + 1;
                              view.predictionRect.inset(-strokeRadius, -strokeRadius);
                              view.renderRect.union(view.predictionRect);

                              if (debugLevel == 2)
                              {
                                 // show prediction on the front layer
                                 strokePaint.setColor(inverseStrokeColor);
                                 view.frontLayer.canvas.drawPath(predictionPath, strokePaint);
                              }

                              // copy the front layer into the back layer for the changed area
                              view.frontLayer.drawTo(view.backLayer.canvas, view.renderRect);

                              // put prediction on the back layer only
                              if (debugLevel == 1)
                              {
                                 // show prediction in inverse for testing
                                 strokePaint.setColor(inverseStrokeColor);
                              }
                              view.backLayer.canvas.drawPath(predictionPath, strokePaint);

                           }
                        }
                     }

                  }

                  // Fancy rect translation
                  Rect baseRect = view.renderRect;
                  // baseRect is the same object as renderRect, so this union also changes
                  // renderRect.
                  baseRect.union(view.predictionRect);

                  if (view.buffersTransformSupported)
                  {
                     // renderCounter restarts at zero in surfaceChanged, so this runs once for
                     // each new surface size.
                     if (view.renderCounter == 2)
                     {  // the buffer transform is applied once, on the second render
                        view.displayRotation = SurfaceUtils.getDisplayRotation(view);
                        SurfaceUtils.applyRotation(view, view.displayRotation);
                        SurfaceUtils.setDirectMode(surface, true);
                     }
                  }
                  else
                  {
                     SurfaceUtils.setDirectMode(surface, true);
                  }
                  // Maps the area to the rotated buffer's coordinates before locking; the canvas
                  // is then rotated so layer content lands in the right place.
                  Rect rotatedRect = SurfaceUtils.rotateRect(baseRect, view.displayRotation, view.getWidth(), view.getHeight());

                  // common final render bit
                  try
                  {
                     // If locking throws, a log is written and the render ends without drawing.
                     canvas = surface.lockCanvas(rotatedRect);
                  }
                  catch (Throwable t)
                  {

                     Logger2.logWithCause(String.format("========= renderedRect = {%d,%d,%d,%d} rotatedRect= = {%d,%d,%d,%d}, displayRotation=%d screen:{%d,%d} mDoRenderCounter=%d ",
                             baseRect.left, baseRect.top, baseRect.right, baseRect.bottom,
                             rotatedRect.left, rotatedRect.top, rotatedRect.right, rotatedRect.bottom,
                             view.displayRotation, view.getWidth(), view.getHeight(), view.renderCounter), t);
                     view.renderPending = false;
                     return;
                  }

                  SurfaceUtils.rotateCanvas(canvas, view.displayRotation, view.getWidth(), view.getHeight());

                  drawStartTime = System.nanoTime();
                  // The back layer is shown while a prediction exists; otherwise the front layer,
                  // which has only the real ink.
                  if (view.backLayer != null && !view.predictionRect.isEmpty())
                  {
                     view.backLayer.drawTo(canvas, baseRect);
                  }
                  else
                  {
                     view.frontLayer.drawTo(canvas, baseRect);
                  }

               }
            }
            unlockStartTime = System.nanoTime();
         }
         catch (Surface.OutOfResourcesException oor)
         {
            Logger2.logException(oor, "Error:");
            // Resets the pending flag here because this early return skips the reset at the end.
            view.renderPending = false;
            return;
         }
         finally
         {
            // Unlocks only if a canvas was obtained, so a failed lock never posts.
            if (canvas != null)
            {
               surface.unlockCanvasAndPost(canvas);
            }
         }

         view.renderPending = false;
      }
   }

   /*** PREDICTION ***/
   private static List<TimedPoint> interpolatePoints(StrokeBuilder.StrokeSegment segment)
   {
      // Returns null for a missing, empty or single-point segment, which skips prediction.
      List<TimedPoint> timedPoints = null;

      if (segment != null && !segment.isEmpty())
      {
         // The array holds x,y pairs, so at least 4 floats means two or more points.
         final float[] pointArray = segment.points;
         if (pointArray.length >= 4)
         {
            final int pointCount = pointArray.length / 2;
            timedPoints = new ArrayList<>();
            long time = segment.startTime;
            // Timestamps are spread evenly and the first point gets one step after startTime;
            // startTime 100, endTime 130 and 6 floats give 3 points at 110, 120 and 130. Integer
            // division drops any remainder.
            long timeStep = (segment.endTime - time) / pointCount;
            time += timeStep;
            for (int i = 0; i < pointArray.length - 1; i += 2)
            {
               // Each point gets a fixed pressure of 1.0.
               timedPoints.add(new TimedPoint(time, pointArray[i], pointArray[i + 1], 1.0f));
               time += timeStep;
            }
         }
      }
      return timedPoints;
   }

   private static Path buildPredictionPath(List<TimedPoint> predictedPoints, List<TimedPoint> realPoints, Rect incrementalRect)
   {
      // With no points on either side, the rectangle is emptied so callers see that no prediction
      // is drawn, and null is returned.
      if (realPoints == null || predictedPoints.isEmpty() || realPoints.isEmpty())
      {
         if (incrementalRect != null)
         {
            incrementalRect.setEmpty();
         }
         return null;
      }
      Path predictedPath = new Path();

      TimedPoint lastPoint = realPoints.get(realPoints.size() - 1);
      // The predicted path starts at the last real point so it joins the drawn stroke.
      predictedPath.moveTo(lastPoint.x, lastPoint.y);
      if (incrementalRect != null)
      {
         int minX = Math.round(lastPoint.x);
         int minY = Math.round(lastPoint.y);
         // Starts as a 1x1 rectangle at the last real point and grows to hold each predicted
         // point.
         incrementalRect.set(minX, minY, minX + 1, minY + 1);
      }
      for (TimedPoint pt : predictedPoints)
      {
         predictedPath.lineTo(pt.x, pt.y);
         if (incrementalRect != null)
         {
            incrementalRect.union(Math.round(pt.x), Math.round(pt.y));
         }
      }
      return predictedPath;
   }

   /*** MANAGE RENDER + PREDICTION STATE ***/

   public static void setNextDebugLevel(Context context)
   {
      // Cycles 0, 1, 2, 0. At 1 the prediction is drawn in inverse colour on the back layer only;
      // at 2 it is also drawn on the front layer, so it stays in the ink.
      debugLevel  = (debugLevel + 1) % 3;
      switch (debugLevel)
      {
         case 0:
            Toast.makeText(context, "DEBUG_LEVEL = 0 (OFF)", Toast.LENGTH_SHORT).show();
            break;
         case 1:
            Toast.makeText(context, "DEBUG_LEVEL = 1 (SHOW PREDICTIONS)", Toast.LENGTH_SHORT).show();
            break;
         case 2:
            Toast.makeText(context, "DEBUG_LEVEL = 1 (SHOW AND PERSIST PREDICTIONS)", Toast.LENGTH_SHORT).show();
            break;
      }
   }
   public static void setNextPredictionLevel(Context context)
   {
      // Steps the target by 5 and wraps at 60: 25, 30 … 55, 0, 5. The value is static, so it
      // affects every overlay, and each overlay applies it on its next invalidateRegion.
      predictionTarget  = (predictionTarget + 5) % 60;
      Toast.makeText(context, "PREDICTION_TARGET = " + predictionTarget, Toast.LENGTH_SHORT).show();
   }

   /*** BOILERPLATE TO HANDLE SURFACES ***/

   @Override
   protected void onConfigurationChanged(Configuration newConfig)
   {
      super.onConfigurationChanged(newConfig);
   }

   @Override
   public void surfaceCreated(SurfaceHolder holder)
   {
      // Setup happens in surfaceChanged
   }

   @Override
   public synchronized void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
   {
      Surface surface = holder.getSurface();
      if (surface == null || width <= 0 || height <= 0)
      {
         return;
      }
      // Resetting the counter and rotation makes a new or resized surface get its buffer transform
      // again on its second render.
      renderCounter = 0;
      displayRotation = Surface.ROTATION_0;

      if (SurfaceUtils.isSupported(getContext()))
      {
         // Direct mode is switched off during resizing; renderOnSurface switches it on again when
         // it draws a stroke through the layers.
         SurfaceUtils.setDirectMode(surface, false);

         // Layers exist only when SurfaceUtils supports this context; otherwise frontLayer stays
         // null and renders draw strokes straight onto the surface.
         if (frontLayer == null)
         {
            frontLayer = new RenderLayer();
         }
         frontLayer.resize(width, height);
         if (backLayer == null)
         {
            backLayer = new RenderLayer();
         }
         backLayer.resize(width, height);
      }

      scheduleRender();
   }

   @Override
   public void surfaceDestroyed(SurfaceHolder holder)
   {
   }
}
