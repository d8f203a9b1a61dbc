package com.evernote.skitchkit.tasks;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.evernote.skitchkit.models.DaltetroDomBitmap;
import com.evernote.skitchkit.models.DaltetroDomDocument;
import com.evernote.skitchkit.models.DaltetroDomNodeImpl;
import com.evernote.skitchkit.models.DaltetroDomPoint;
import com.evernote.skitchkit.models.DaltetroDomRect;

import app.daltetro.render2.TransformMatrix;

import java.util.LinkedList;
import java.util.List;

/**
 * Merges each document's "Pixelation" bitmaps into its base bitmap in place, then drops the merged
 * nodes, and returns the same array it was given.
 */
public class EngrainPixelateTask extends AsyncTask<DaltetroDomDocument, Void, DaltetroDomDocument[]> {

  @Override
  public DaltetroDomDocument[] doInBackground(DaltetroDomDocument... daltetroDomDocuments) {
    for (DaltetroDomDocument daltetroDomDocument : daltetroDomDocuments) {

      if (daltetroDomDocument == null ||
          daltetroDomDocument.getBackgroundLayer() == null ||
          daltetroDomDocument.getBackgroundLayer().getChildren() == null ||
          daltetroDomDocument.getBackgroundLayer().getChildren().size() < 2) {
        //Skip documents without a base bitmap and at least one more element
        continue;
      }

      //This code assumes that there are two or more elements in the node, which are only Bitmaps and that the base layer node is a bitmap

      DaltetroDomNodeImpl node = daltetroDomDocument.getBackgroundLayer();
      DaltetroDomBitmap daltetroDomBitmapBase = (DaltetroDomBitmap) node.getChildren().get(0);
      TransformMatrix matrix = daltetroDomBitmapBase.getFrameToBitmapMatrix();

      Bitmap baseBitmap = daltetroDomBitmapBase.getBitmap();

      if (baseBitmap == null) {
        continue;
      }

      List bitmapElements = node.getChildren();
      List<DaltetroDomBitmap> pixelateRemoveList = new LinkedList<DaltetroDomBitmap>();
      // Starts at 1 because child 0 is the base bitmap; every later child is cast to
      // DaltetroDomBitmap, so any other node type throws ClassCastException.
      for (int i = 1; i < bitmapElements.size(); i++) {
        DaltetroDomBitmap daltetroDomBitmap = (DaltetroDomBitmap) bitmapElements.get(i);
        if (daltetroDomBitmap.getType().equals("Pixelation")) {
          Bitmap pixelationBitmap = daltetroDomBitmap.getBitmap();
          if (pixelationBitmap != null && daltetroDomBitmap.getFrame() != null) {
            DaltetroDomRect daltetroDomRect = daltetroDomBitmap.getFrame();
            TransformMatrix inverseMatrix = daltetroDomBitmap.getFrameToBitmapMatrix();

            //Call it the model frame
            DaltetroDomRect modelRect = new DaltetroDomRect(daltetroDomRect);
            // The rect is copied first so mapping into bitmap space leaves the node's own frame
            // unchanged.
            inverseMatrix.mapDomRect(modelRect); //Translate the model frame into a frame with respect to the bitmap

            float width = modelRect.getWidth();
            // Size is truncated width times height in bitmap space; a 10.7 by 4.2 rect gives a
            // 42-pixel buffer while the copy below uses 10 by 4.
            int[] arrayPixels = new int[(int) (modelRect.getHeight() * width)];
            pixelationBitmap.getPixels(arrayPixels, 0, (int) modelRect.getWidth(), 0, 0, (int) modelRect.getWidth(), (int) modelRect.getHeight());

            DaltetroDomPoint point = new DaltetroDomPoint(daltetroDomRect.getX(), daltetroDomRect.getY());
            // The destination corner comes from the unmapped frame origin pushed through the base
            // bitmap's matrix, so it lands in base-bitmap pixels.
            matrix.mapDomPoint(point);
            baseBitmap.setPixels(arrayPixels, 0, (int) modelRect.getWidth(), (int) point.getX(), (int) point.getY(), (int) modelRect.getWidth(), (int) modelRect.getHeight());
            pixelateRemoveList.add(daltetroDomBitmap);
          }
        }
      }

      // Removal happens after the loop so the index walk over the children is not disturbed; only
      // nodes actually merged are removed.
      daltetroDomDocument.getBackgroundLayer().getChildren().removeAll(pixelateRemoveList);
    }
    return daltetroDomDocuments;
  }
}
