/*
 * Mutable holder for an open editor session: the multipage document, its file, file name and Uri,
 * two CanvasPaint styles and a modified flag. It has no logic beyond plain getters and setters.
 */
package app.document;

import android.net.Uri;

import com.evernote.skitchkit.models.DaltetroMultipageDomDocument;

import java.io.File;

import producer.CanvasPaint;

public class EditorState {

  private File file;
  private String fileName;
  private CanvasPaint primaryStyle;
  private CanvasPaint secondaryStyle;
  /**
   * Held by reference, so every caller sharing this holder sees the same document object that
   * setDocument stored.
   */
  private DaltetroMultipageDomDocument document;
  private Uri uri;
  /**
   * Starts false and changes only through setModified; nothing here updates it when the document
   * changes.
   */
  private boolean modified;

  public DaltetroMultipageDomDocument getDocument() {
    return document;
  }

  public CanvasPaint getPrimaryStyle() {
    return primaryStyle;
  }

  public Uri getUri() {
    return uri;
  }

  public File getFile() {
    return file;
  }

  public CanvasPaint getSecondaryStyle() {
    return secondaryStyle;
  }

  public String getFileName() {
    return fileName;
  }

  public boolean isModified() {
    return modified;
  }

  public void setDocument(DaltetroMultipageDomDocument document) {
    this.document = document;
  }

  public void setPrimaryStyle(CanvasPaint primaryStyle) {
    this.primaryStyle = primaryStyle;
  }

  public void setUri(Uri uri) {
    this.uri = uri;
  }

  public void setFile(File file) {
    this.file = file;
  }

  public void setModified(boolean modified) {
    this.modified = modified;
  }

  public void setSecondaryStyle(CanvasPaint secondaryStyle) {
    this.secondaryStyle = secondaryStyle;
  }

  public void setFileName(String fileName) {
    this.fileName = fileName;
  }
}
