/*
 * Worker-thread task started by ResourceViewGroup.setAttachment when the attachment has no cached
 * bitmap; it decodes a fitted bitmap and posts a BitmapApplier to the owner's main-looper handler,
 * because Android views are only touched on the UI thread.
 */
package com.evernote.note.composer.richtext.Views;

import android.graphics.Bitmap;

import com.evernote.util.ErrorReporter;

class BitmapLoader implements Runnable {

    final ResourceViewGroup owner;
    final boolean scroll;
    
    BitmapLoader(ResourceViewGroup owner, boolean scroll) {
        this.owner = owner;
        this.scroll = scroll;
        
    }
    
    @Override
    public void run() {
        try {
            Bitmap bitmap = null;
            if (owner.attachment.inkSignature != null) {
                bitmap = owner.attachment.getFitBitmap(true);
            } else {
                bitmap = owner.attachment.getFitBitmap(false);
            }
            
            // A null bitmap posts nothing, leaving the owner unloaded.
            if (bitmap != null) {
                owner.handler.post(new BitmapApplier(this, bitmap));
            }
        } catch (Exception e) {
            ResourceViewGroup.log.error("initWithRes", e);
            ErrorReporter.reportCrash(e);
        }
    }
}
