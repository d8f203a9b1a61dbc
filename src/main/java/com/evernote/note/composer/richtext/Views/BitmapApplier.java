/*
 * Runs on the owner's main-looper handler after BitmapLoader decodes a bitmap off the UI thread,
 * showing it in the owner's image view and scrolling the composer there when requested.
 */
package com.evernote.note.composer.richtext.Views;

import android.graphics.Bitmap;

import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.util.ErrorReporter;

class BitmapApplier implements Runnable {


    final BitmapLoader loader;
    final Bitmap bitmap;
    
    BitmapApplier(BitmapLoader loader, Bitmap bitmap) {
        this.loader = loader;
        this.bitmap = bitmap;
    }
    
    
    @Override
    public void run() {
        try {
            loader.owner.imageView.setImageBitmap(bitmap);
            if (loader.scroll) {
                ((RichTextComposer) loader.owner.container).scrollViewToTop(loader.owner.imageView, false);
            }
            // Set only after the bitmap is shown, so a failure leaves the owner unloaded and a
            // repeated setAttachment with the same attachment goes through again.
            loader.owner.loaded = true;
        } catch (Exception e) {
            ResourceViewGroup.log.error("initWithRes :: setting bitmap failed", e);
            ErrorReporter.reportCrash(e);
        }
        
    }
    
}
