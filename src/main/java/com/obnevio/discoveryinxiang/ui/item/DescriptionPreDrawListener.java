/*
 * Defers sizing a search result's description until the title is laid out, so the title's real
 * line count, not an estimate, decides how many of the card's three text lines the description may
 * use.
 */
package com.obnevio.discoveryinxiang.ui.item;

import android.text.TextUtils;
import android.view.ViewTreeObserver;

import com.obnevio.discoveryinxiang.model.NoteFeedsItem;
import com.obnevio.discoveryinxiang.model.SearchResultNoteInfo;

// Sizes the description to the lines left over once the title has been laid out
class DescriptionPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
   final PublicNoteViewHolder holder;
   final NoteFeedsItem item;
   final SearchResultNoteInfo info;

   DescriptionPreDrawListener(PublicNoteViewHolder holder, NoteFeedsItem item, SearchResultNoteInfo info) {
      this.holder = holder;
      this.item = item;
      this.info = info;
   }

   @Override
   public boolean onPreDraw() {
      // Unregistered first so this runs only once for each bind; returning true lets the current
      // frame draw.
      this.holder.titleView.getViewTreeObserver().removeOnPreDrawListener(this);
      if (!TextUtils.isEmpty(this.item.description)) {
         // A title that wraps to two lines leaves 3 - 2 = 1 line for the description.
         this.holder.descView.setMaxLines(3 - this.holder.titleView.getLineCount());
         this.holder.descView.setText(this.info.getSpannedDescription());
      } else {
         this.holder.descView.setText("");
      }

      return true;
   }
}
