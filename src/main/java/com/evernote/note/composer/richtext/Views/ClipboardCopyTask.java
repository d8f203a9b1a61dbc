/*
 * Runnable posted by sanitizeForPaste that puts the cleaned copy on the clipboard when it runs,
 * logging success, or any exception instead of throwing it.
 */
package com.evernote.note.composer.richtext.Views;

import android.text.SpannableStringBuilder;

import notes.ClipboardUtils;

class ClipboardCopyTask implements Runnable {
   final SpannableStringBuilder builder;

   ClipboardCopyTask(AbstractRichTextViewGroup group, SpannableStringBuilder builder) {
      this.builder = builder;
   }

   @Override
   public void run() {
      try {
         ClipboardUtils.copyToClipboard(this.builder, false);
         AbstractRichTextViewGroup.LOG.info("clipboard set", null);
      } catch (Exception e) {
         AbstractRichTextViewGroup.LOG.error("", e);
      }

   }
}
