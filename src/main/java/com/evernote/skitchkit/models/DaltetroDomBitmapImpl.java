/*
 * Implements an image node that keeps a bitmap in memory together with data on where it sits: a
 * URI built from a UUID, a frame rectangle in drawing coordinates, and a crop rectangle and
 * content mode that are only stored here. Building it from a bitmap sizes the frame to the
 * bitmap's pixels at the origin. getFrameToBitmapMatrix maps frame coordinates into bitmap pixels,
 * and visitors are dispatched to the bitmap overload of execute.
 */
package com.evernote.skitchkit.models;

import android.graphics.Bitmap;
import android.net.Uri;

import drawing.CanvasColor;
import com.evernote.skitchkit.models.traversal.DaltetroDomVisitor;

import app.daltetro.render2.TransformMatrix;

import java.util.UUID;

public class DaltetroDomBitmapImpl extends DaltetroDomNodeImpl implements
    DaltetroDomBitmap {
  public static final String URI_SCHEME = "daltetro+uuid";

  private ContentMode contentMode;
  private DaltetroDomRect cropRect;
  /**
   * transient keeps the pixels and the rewrite flag out of Java serialization, so a deserialized
   * node has no bitmap and a false flag until they are set again.
   */
  private transient Bitmap bitmap;
  private DaltetroDomRect frame;
  private transient boolean mNeedsRewriting;
  private String uri;

  @Override
  public void acceptVisitor(DaltetroDomVisitor visitor) {
    visitor.execute(this);
  }

  public DaltetroDomBitmapImpl() {
    super();
    this.type = "Bitmap";
  }

  public DaltetroDomBitmapImpl(UUID uuid) {
    this();
    // The URI has scheme URI_SCHEME, an empty authority and the UUID text as its only path
    // segment.
    uri = new Uri.Builder().scheme(URI_SCHEME).authority("")
        .appendPath(uuid.toString()).build().toString();
  }

  public DaltetroDomBitmapImpl(Bitmap bm) {
    // Each call draws a fresh random UUID, so two nodes built from the same bitmap get different
    // URIs.
    this(UUID.randomUUID(), bm);
  }

  public DaltetroDomBitmapImpl(UUID uuid, Bitmap bm) {
    this(uuid);
    this.bitmap = bm;
    DaltetroDomRect frame = new DaltetroDomRect();
    // bm must not be null. Because the frame starts at (0,0) with the bitmap's pixel size,
    // getFrameToBitmapMatrix starts as the identity.
    frame.setHeight(bm.getHeight());
    frame.setWidth(bm.getWidth());
    frame.setX(0f);
    frame.setY(0f);
    this.frame = frame;
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.evernote.skitchkit.models.DaltetroDomBitmap#getBitmap()
   */
  @Override
  public Bitmap getBitmap() {
    return bitmap;
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.evernote.skitchkit.models.DaltetroDomBitmap#
   * getContentMode()
   */
  @Override
  public ContentMode getContentMode() {
    return contentMode;
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.evernote.skitchkit.models.DaltetroDomBitmap#getCropRect
   * ()
   */
  @Override
  public DaltetroDomRect getCropRect() {
    return cropRect;
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.evernote.skitchkit.models.DaltetroDomBitmap#getFrame()
   */
  @Override
  public DaltetroDomRect getFrame() {
    return frame;
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.evernote.skitchkit.models.DaltetroDomBitmap#
   * getFrameToBitmapMatrix()
   */
  @Override
  public TransformMatrix getFrameToBitmapMatrix() {
    // Subtracts the frame origin, then scales by bitmap size over frame size. For a frame at
    // (10,20) sized 50x100 and a 100x200 bitmap, the point (35,70) becomes (25,50) and then
    // (50,100). Without a bitmap the identity matrix is returned.
    TransformMatrix matrix = new TransformMatrix();
    if (bitmap == null) {
      return matrix;
    }
    matrix.postTranslate(-getFrame().getX(), -getFrame().getY());
    matrix.postScale(bitmap.getWidth() / getFrame().getWidth(), bitmap.getHeight() / getFrame().getHeight());
    return matrix;
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.evernote.skitchkit.models.DaltetroDomBitmap#getUri()
   */
  @Override
  public String getUri() {
    return uri;
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.evernote.skitchkit.models.DaltetroDomBitmap#
   * isNeedingRewriting()
   */
  @Override
  public boolean isNeedingRewriting() {
    return mNeedsRewriting;
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.evernote.skitchkit.models.DaltetroDomBitmap#setBitmap
   * (android.graphics.Bitmap)
   */
  @Override
  public void setBitmap(Bitmap bitmap) {
    this.bitmap = bitmap;
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.evernote.skitchkit.models.DaltetroDomBitmap#
   * setContentMode
   * (com.evernote.skitchkit.models.DaltetroDomBitmap.ContentMode
   * )
   */
  @Override
  public void setContentMode(ContentMode contentMode) {
    this.contentMode = contentMode;
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.evernote.skitchkit.models.DaltetroDomBitmap#setCropRect
   * (com.evernote.skitchkit.models.DaltetroDomRect)
   */
  @Override
  public void setCropRect(DaltetroDomRect cropRect) {
    this.cropRect = cropRect;
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.evernote.skitchkit.models.DaltetroDomBitmap#setFrame(com
   * .evernote.skitchkit.models.DaltetroDomRect)
   */
  @Override
  public void setFrame(DaltetroDomRect frame) {
    this.frame = frame;
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.evernote.skitchkit.models.DaltetroDomBitmap#
   * setNeedingRewriting(boolean)
   */
  @Override
  public void setNeedingRewriting(boolean mNeedingRewriting) {
    this.mNeedsRewriting = mNeedingRewriting;
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.evernote.skitchkit.models.DaltetroDomBitmap#setUri(java
   * .lang.String)
   */
  @Override
  public void setUri(String uri) {
    this.uri = uri;
  }

  /**
   * Bitmap nodes cannot be selected and carry no color.
   */
  @Override
  public boolean isSelectable() {
    return false;
  }

  @Override
  public CanvasColor getColor() {
    return null;
  }
}
