/*
 * Contract for an image node that pairs a bitmap with a URI, a frame rectangle, a crop rectangle,
 * a content mode and a rewrite flag. It also yields a matrix from frame coordinates to bitmap
 * pixels and is dispatched to visitors like other nodes.
 */
package com.evernote.skitchkit.models;

import android.graphics.Bitmap;

import com.evernote.skitchkit.models.traversal.DaltetroDomVisitor;

import app.daltetro.render2.TransformMatrix;

public interface DaltetroDomBitmap extends DaltetroDomNode {
  public enum ContentMode {
    TOP_LEFT, ASPECT_FIT, ASPECT_FILL, SCALE_TO_FILL
  }

  @Override
  void acceptVisitor(DaltetroDomVisitor visitor);

  Bitmap getBitmap();

  ContentMode getContentMode();

  DaltetroDomRect getCropRect();

  DaltetroDomRect getFrame();

  TransformMatrix getFrameToBitmapMatrix();

  String getUri();

  boolean isNeedingRewriting();

  void setBitmap(Bitmap bitmap);

  void setContentMode(ContentMode contentMode);

  void setCropRect(DaltetroDomRect cropRect);

  void setFrame(DaltetroDomRect frame);

  void setNeedingRewriting(boolean mNeedingRewriting);

  void setUri(String uri);

}
