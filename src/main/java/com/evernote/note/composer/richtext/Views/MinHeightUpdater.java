/*
 * Runnable that applies one minimum height to each non-null view in a list and requests its
 * layout; a failure on one view is logged and the loop goes on to the next.
 */
package com.evernote.note.composer.richtext.Views;

import android.view.View;

import java.util.ArrayList;

class MinHeightUpdater implements Runnable {
   final ArrayList views;
   final int minHeight;

   MinHeightUpdater(TableViewGroup.TableCellListener helper, ArrayList views, int minHeight) {
      this.views = views;
      this.minHeight = minHeight;
   }

   @Override
   public void run() {
      for (View view : (ArrayList<View>) this.views) {
         if (view != null) {
            try {
               view.setMinimumHeight(this.minHeight);
               view.requestLayout();
            } catch (Throwable e) {
               TableViewGroup.LOG.error("", e);
            }
         }
      }

   }
}
