/*
 * A task that loads a scaled bitmap for a ResourceViewGroup's attachment. run() fetches the bitmap
 * and then posts a second Runnable to the group's handler, so setImageBitmap runs on that
 * handler's thread. Errors in either step are logged and reported, not rethrown.
 */
package com.evernote.note.composer.richtext.Views;

import android.graphics.Bitmap;

import com.evernote.note.composer.Attachment;
import com.evernote.util.ErrorReporter;

class ResourceBitmapLoader implements Runnable {

  final ResourceViewGroup group;

  ResourceBitmapLoader(ResourceViewGroup group) {
    this.group = group;
  }

  @Override
  public void run() {
    try {
      final Attachment attachment = group.attachment;
      // The argument is true only when the attachment has a fitSource.
      final Bitmap bitmap = attachment.getFitBitmap(attachment.fitSource != null);
      // A null bitmap posts nothing, leaving the image view unchanged.
      if (bitmap != null) {
        group.handler.post(new Runnable() {
          @Override
          public void run() {
            try {
              group.imageView.setImageBitmap(bitmap);
            } catch (Exception e) {
              ResourceViewGroup.log.error("initWithRes :: setting bitmap failed", e);
              ErrorReporter.reportCrash(e);
            }
          }
        });
      }
    } catch (Exception e) {
      ResourceViewGroup.log.error("initWithRes", e);
      ErrorReporter.reportCrash(e);
    }
  }
}
